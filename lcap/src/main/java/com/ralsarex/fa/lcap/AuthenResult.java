/*
 * Builds the XML text of an authentication result from the inherited type, protocol and id, plus a
 * Result holding the mode, outcome, code and an optional status message. toXMLString streams these
 * with StAX into an in-memory StringWriter and returns its buffer. The result must be set first,
 * or the call ends in a MalformedRequestException.
 */
package com.ralsarex.fa.lcap;

import java.io.StringWriter;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * @className:AuthenResult
 * @classDescription:this class defines the context of the Authentication Result message 
 */
public class AuthenResult extends AuthenMessage{
	private static Logger LOGGER = Logger.getLogger(AuthenResult.class);
	private Result result;
	
	public AuthenResult() {
		super();
	}
	
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	
	public StringBuffer toXMLString() throws MalformedRequestException 
	{
		StringWriter out = new StringWriter();
		try {
			XMLOutputFactory 	factory = XMLOutputFactory.newInstance();
			XMLStreamWriter 	writer = factory.createXMLStreamWriter(out);
			// Declares GB18030 in the prolog, unlike the request and response; the text is still
			// held as Java characters, so the declared encoding only matters where the caller
			// later encodes the buffer.
			writer.writeStartDocument("GB18030","1.0");
			writer.writeComment("Linkage Common Authtication Protocol");
			
			//Write AuthenResultMessage
			writer.writeStartElement("AuthenResultMsg");
			
			//Write MessageType
			writer.writeStartElement("MessageType");
			writer.writeAttribute("type",String.valueOf(getMessageType()));
			writer.writeEndElement();
			
			//Write Protocol
			writer.writeStartElement("Protocol");
			writer.writeAttribute("version",protocol);
			writer.writeEndElement();
			
			//Write ID
			writer.writeStartElement("ID");
			writer.writeAttribute("name",id.getName()==null?"":specialSymbolTrans(id.getName()));
			writer.writeEndElement();
			
			//Write AuthenMode
			writer.writeStartElement("AuthenMode");
			// A null mode becomes an empty attribute.
			writer.writeAttribute("mode",result.getAuthenMode()==null?"":specialSymbolTrans(result.getAuthenMode()));
			writer.writeEndElement();
			
			//Write AuthenResult
			writer.writeStartElement("AuthenResult");
			// The result and code are written as returned, with no specialSymbolTrans and no
			// empty-string default.
			writer.writeAttribute("result",result.getResult());
			writer.writeAttribute("resultCode",result.getCode());
			writer.writeEndElement();
			
			//Write StatusMsg
			if(result.getStateMsg()!=null){
				writer.writeStartElement("StatusMsg");
				writer.writeAttribute("statusmsg",result.getStateMsg()==null?"":specialSymbolTrans(result.getStateMsg()));
				writer.writeEndElement();
			}
			
			writer.writeEndElement();
			
			writer.writeEndDocument();
			writer.close();
		}catch(XMLStreamException xse){
			// Stream and factory errors are logged only, and the partly written text is still
			// returned.
			LOGGER.error(xse.getMessage(),xse);
		}catch(FactoryConfigurationError fce){
			LOGGER.error(fce.getMessage(),fce);
		}catch(Exception ex){
			throw new MalformedRequestException("LCAP AuthenMessage illegal: "+ex.toString());
		}
		
		return out.getBuffer();
	}
}
