/*
 * Builds the XML text of an authentication request from the inherited message fields and three
 * parts set through the setters: the target, the client and the user location. toXMLString streams
 * elements with StAX into an in-memory StringWriter in a fixed order and returns its buffer. The
 * order is MessageType, Protocol, ID and Target; then ClientLocation, ClientType and ClientComment
 * when a client is set; then UserLocation when a location is set. The id and target must be set
 * before the call, because a null one ends in a MalformedRequestException. A stream or factory
 * error is only logged, and the text written so far is returned.
 */
package com.ralsarex.fa.lcap;

import java.io.StringWriter;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * @className:AuthenRequest
 * @classDescription:this class defines the context of the Authentication Request message
 */
public class AuthenRequest extends AuthenMessage{
	/**
	 * Shared by every instance and used by toXMLString for stream and factory errors and by main.
	 */
	private static Logger LOGGER = Logger.getLogger(AuthenRequest.class);
	/**
	 * Optional; when null, the ClientLocation, ClientType and ClientComment elements are all left
	 * out.
	 */
	private Client client;
	/**
	 * Optional; when null, no UserLocation element is written.
	 */
	private UserLocation location;
	/**
	 * Required by toXMLString; its exact runtime class picks the element written inside Target,
	 * and a null target ends in MalformedRequestException.
	 */
	private Target target;
	
	public AuthenRequest() {
		super();
	}
	
	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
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
	
	public StringBuffer toXMLString()throws MalformedRequestException 
	{
		// The whole document collects here, and the returned StringBuffer is this writer's own
		// buffer, not a copy.
		StringWriter out = new StringWriter();
		try {
			XMLOutputFactory	factory = XMLOutputFactory.newInstance();
			XMLStreamWriter 	writer = factory.createXMLStreamWriter(out);
			
			// Only writes the declaration; the text stays as Java characters in the StringWriter,
			// so real encoding happens wherever the caller later writes the buffer out.
			writer.writeStartDocument("UTF-8","1.0");
			writer.writeComment("Linkage Common Authtication Protocol");
			writer.writeStartElement("AuthenRequestMsg");
			
			//Message Type element
			writer.writeStartElement("MessageType");
			writer.writeAttribute("type",String.valueOf(getMessageType()));
			writer.writeEndElement();
			
			//Protocol element
			writer.writeStartElement("Protocol");
			writer.writeAttribute("version",protocol);
			writer.writeEndElement();
			
			//ID element
			writer.writeStartElement("ID");
			// Each null ID field becomes an empty attribute, so all six attributes are always
			// present; a non-null value goes through specialSymbolTrans first.
			writer.writeAttribute("name",id.getName()==null?"":specialSymbolTrans(id.getName()));
			writer.writeAttribute("password",id.getPassword()==null?"":specialSymbolTrans(id.getPassword()));
			writer.writeAttribute("keyOpCode",id.getKeyOpCode()==null?"":specialSymbolTrans(id.getKeyOpCode()));
			writer.writeAttribute("keyDataCode",id.getKeyDataCode()==null?"":specialSymbolTrans(id.getKeyDataCode()));
			writer.writeAttribute("accountType",id.getAccountType()==null?"":specialSymbolTrans(id.getAccountType()));
			writer.writeAttribute("authenMode",id.getAuthenMode()==null?"":specialSymbolTrans(id.getAuthenMode()));
			writer.writeEndElement();
			
			//target element
			writer.writeStartElement("Target");
			// Matched by exact class, not instanceof, so a subclass of these three or any other
			// Target type leaves the Target element empty.
			if(target.getClass()==DeviceTarget.class){
				writer.writeStartElement("DeviceTarget");
				DeviceTarget device=(DeviceTarget)target;
				writer.writeAttribute("ipaddress",device.getIpAddr());
				writer.writeAttribute("hostname",device.getHostName());
				writer.writeAttribute("port",String.valueOf(device.getPort()));
				writer.writeEndElement();
			}else if(target.getClass()==HostTarget.class){
				writer.writeStartElement("HostTarget");
				HostTarget host=(HostTarget)target;
				writer.writeAttribute("ipaddress",host.getIpAddr());
				writer.writeAttribute("hostname",host.getHostName());
				writer.writeAttribute("protocol",host.getProtocol());
				writer.writeAttribute("type",host.getType());
				writer.writeEndElement();
				
			}else if(target.getClass()==AppTarget.class){
				writer.writeStartElement("AppTarget");
				AppTarget application=(AppTarget)target;
				writer.writeAttribute("ipaddress",application.getIpAddr()==null?"":specialSymbolTrans(application.getIpAddr()));
				writer.writeAttribute("hostname",application.getHostName()==null?"":specialSymbolTrans(application.getHostName()));
				writer.writeAttribute("protocol",application.getProtocol()==null?"":specialSymbolTrans(application.getProtocol()));
				// The int port is written as decimal text; for example, port 443 becomes "443".
				writer.writeAttribute("port",(String.valueOf(application.getPort())==null?"":specialSymbolTrans(String.valueOf(application.getPort()))));
				writer.writeEndElement();
			}
			writer.writeEndElement();
			
			//Client Location message element
			if(client!=null)
			{
				writer.writeStartElement("ClientLocation");
				// A null client IP becomes an empty attribute, while hostname is written only when
				// set and without specialSymbolTrans.
				writer.writeAttribute("ipaddress",client.getIpAddr()==null?"":specialSymbolTrans(client.getIpAddr()));
				if(client.getHostName()!=null)
				{
					writer.writeAttribute("hostname",client.getHostName());
				}
				writer.writeEndElement();
				
				//Client type element
				if((client.getClientType()!=null)||(client.getTypeVersion()!=null)){
					writer.writeStartElement("ClientType");
					writer.writeAttribute("name",client.getClientType()==null?"":client.getClientType());
					if(client.getTypeVersion()!=null){
						writer.writeAttribute("version",client.getTypeVersion());
					}
					writer.writeEndElement();
				}
				
				//Client comment element
				if(client.getComment()!=null)
				{
					writer.writeStartElement("ClientComment");
					// Written as element text, so the stream writer escapes markup characters
					// itself.
					writer.writeCharacters(client.getComment());
					writer.writeEndElement();
				}
			}
			if(location!=null)
			{
				writer.writeStartElement("UserLocation");
				// A missing user IP is written as the loopback address instead of being left
				// empty.
				writer.writeAttribute("ipaddress",location.getIpAddr()==null?"127.0.0.1":specialSymbolTrans(location.getIpAddr()));
				if(location.getHostName()!=null)
					writer.writeAttribute("hostname", (location.getHostName()==null?"":specialSymbolTrans(location.getHostName())));
				writer.writeEndElement();
			}
			//End AuthenRequest message
			writer.writeEndElement();
			//End document
			writer.writeEndDocument();
			// Ends this writer only; the underlying StringWriter stays open and its buffer is
			// still readable below.
			writer.close();
		} catch (XMLStreamException xse) {
			// Stream and factory errors are logged and not rethrown, so the caller receives
			// whatever part of the document was already written.
			LOGGER.error(xse.getMessage(),xse);
		}catch (FactoryConfigurationError fce) {
			LOGGER.error(fce.getMessage(),fce);
		}catch(Exception ex){
			// Any other failure, such as a null id or target, is wrapped with its text in
			// MalformedRequestException.
			throw new MalformedRequestException("LCAP AuthenMessage illegal: "+ex.toString());
		}
		return out.getBuffer();
	}
	/**
	 * Sample run: builds a request with an ID, target, client and user location and prints its XML.
	 */
	public static void main(String[] argv){
		// Only the name is set on the ID, so the other five ID attributes come out empty in the
		// printed XML.
		AuthenRequest request = new AuthenRequest();
		ID id=new ID();
		id.setName("testuser");
		
		request.setId(id);
		
		AppTarget target = new AppTarget();
		target.setIpAddr("10.2.32.10");
		target.setHostName("application");
		target.setPort(443);
		target.setProtocol("ssl");
		request.setTarget(target);
		
		Client client = new Client();
		client.setIpAddr("10.2.32.1");
		client.setTypeVersion("2.0");
		client.setClientType("api-java");
		client.setComment("boss auth-server");
		request.setClient(client);
		
		UserLocation loc=new UserLocation();
		loc.setHostName("demo-host.example");
		loc.setIpAddr("192.168.32.1");
		request.setLocation(loc);
		try{
			System.out.println("AuthenRequestMsg XML Formation:\n"+request.toXMLString().toString());
		}catch (MalformedRequestException mre) {
			LOGGER.error(mre.getMessage(),mre);
		}
	}
}
