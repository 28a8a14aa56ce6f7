/*
 * Builds the XML text of an authentication response from the inherited type, protocol and id, a
 * session id, one element per collected Response, and an optional client and user location.
 * Responses are gathered with addResponse or setResponses before toXMLString streams the elements
 * with StAX into an in-memory StringWriter and returns its buffer. The id and a response
 * collection must be present, because a missing one ends in a MalformedRequestException. Stream
 * and factory errors are only logged, and the text written so far is returned.
 */
package com.ralsarex.fa.lcap;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * @className:AuthenResponse
 * @classDescription:this class defines the context of the Authentication Response message 
 */
public class AuthenResponse extends AuthenMessage{
	private static Logger LOGGER = Logger.getLogger(AuthenResponse.class);
	private String sessionId;
	/**
	 * Stays null until a response is added or a collection is set.
	 */
	private Collection<Response>	responses;
	private Client    client;
	private UserLocation location;
	
	public AuthenResponse() {
		super();
	}
	public Client getClient() {
		return client;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public UserLocation getLocation() {
		return location;
	}
	public void setLocation(UserLocation location) {
		this.location = location;
	}
	
	public Collection<Response> getResponses() {
		return responses;
	}
	/**
	 * Stores the given collection itself, so later addResponse calls add to the caller's
	 * collection.
	 */
	public void setResponses(Collection<Response> resps) {
		this.responses = resps;
	}
	
	public void addResponse(Response response){
		// Creates an ArrayList on first use when no collection is set yet, so callers need no
		// setup.
		if(responses==null)responses=new ArrayList<Response>();
		responses.add(response);
	}
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public StringBuffer toXMLString() throws MalformedRequestException 
	{
		StringWriter out=new StringWriter();
        try {
        	XMLOutputFactory	factory = XMLOutputFactory.newInstance();
        	XMLStreamWriter 	writer  = factory.createXMLStreamWriter(out);
        	writer.writeStartDocument("UTF-8","1.0");
        	writer.writeComment("Linkage Common Authtication Protocol");
        	//write <AuthenResponseMsg> element
        	writer.writeStartElement("AuthenResponseMsg");
        	
        	//write <MessageType> element
        	writer.writeStartElement("MessageType");
        	writer.writeAttribute("type", String.valueOf(getMessageType()));
        	writer.writeEndElement();
        	
        	//write <Protocol> element
        	writer.writeStartElement("Protocol");
        	writer.writeAttribute("version", protocol);
        	writer.writeEndElement();
        	
        	//write <ID> element
        	writer.writeStartElement("ID");
        	// Only the name of the ID is written here; password, key codes, account type and mode
        	// are left out.
        	writer.writeAttribute("name", id.getName()==null?"":specialSymbolTrans(id.getName()));
        	writer.writeEndElement();
        	
        	//write <SessionID> element
        	writer.writeStartElement("SessionID");
        	// A null session id becomes an empty attribute.
        	writer.writeAttribute("sessionid", sessionId==null?"":specialSymbolTrans(getSessionId()));
        	writer.writeEndElement();
        	
        	//write <Responses> element
        	writer.writeStartElement("Responses");
        	// Iterates in the collection's own order; a null collection fails here and ends in
        	// MalformedRequestException.
        	for(Iterator<Response> it = responses.iterator();it.hasNext();){
        		Response resp = it.next();
        		// Exact class match: only a DynamicPwdResponse gets type and challenge attributes,
        		// and every other Response, including a subclass of DynamicPwdResponse, is written
        		// as FixedPwdResponse.
        		if(resp.getClass()==DynamicPwdResponse.class){
        			writer.writeStartElement("DynamicPwdResponse");
        			writer.writeAttribute("authenNumber",String.valueOf(resp.getAuthNumber()));
                	// String.valueOf on a null password writes the text "null", not an empty
                	// value; authenNumber is the int in decimal, so 3 gives "3".
                	writer.writeAttribute("pwd", String.valueOf(resp.getPassword()));
                	writer.writeAttribute("type", ((DynamicPwdResponse)resp).getType());
                	writer.writeAttribute("challenge", ((DynamicPwdResponse)resp).getChallenge());
                	writer.writeEndElement();
        		}else{
        			writer.writeStartElement("FixedPwdResponse");
        			writer.writeAttribute("authenNumber",String.valueOf(resp.getAuthNumber()));
                	writer.writeAttribute("pwd", String.valueOf(resp.getPassword()));
                	writer.writeEndElement();
        		}
        	}
        	writer.writeEndElement();
        	
        	//write <ClientLocation>
        	if(null != client){
        		writer.writeStartElement("ClientLocation");
        		// Client values here are written as is, without specialSymbolTrans.
        		writer.writeAttribute("ipaddress",client.getIpAddr());
        		if(client.getHostName()!=null){   
        			writer.writeAttribute("hostname",client.getHostName());
        		}
        		writer.writeEndElement();
        		
        		//write <ClientType>
        		if((client.getClientType()!=null)||(client.getTypeVersion()!=null)){
				writer.writeStartElement("ClientType");
				writer.writeAttribute("name",client.getClientType()==null?"":client.getClientType());
				if(client.getTypeVersion()!=null){
					writer.writeAttribute("version",client.getTypeVersion());
				}
				writer.writeEndElement();
			}
			//write <ClientComment>
			if(client.getComment()!=null){
				writer.writeStartElement("ClientComment");
				writer.writeCharacters(client.getComment());
				writer.writeEndElement();
			}
        	}
        	
        	if(location!=null){
        		writer.writeStartElement("UserLocation");
        		// A missing user IP is written as the loopback address.
        		writer.writeAttribute("ipaddress",location.getIpAddr()==null?"127.0.0.1":specialSymbolTrans(location.getIpAddr()));
        		if(location.getHostName()!=null){
                    writer.writeAttribute("hostname",location.getHostName());
        		}
        		writer.writeEndElement();
        	}
        	writer.writeEndElement();
        	writer.writeEndDocument();
        	writer.close();
        }catch(XMLStreamException xse){
        	 // Logged only, so the caller receives the partly written document.
        	 LOGGER.error(xse.getMessage(),xse);
        }catch(FactoryConfigurationError fce){
        	LOGGER.error(fce.getMessage(), fce);
        }catch(Exception ex){
        	// Other failures are both logged and rethrown as MalformedRequestException carrying
        	// the cause's text.
        	LOGGER.error(ex.getMessage(),ex);
        	throw new MalformedRequestException("LCAP AuthenMessage illegal: "+ex.toString());
        }
        return out.getBuffer();
        
	}
}
