/*
 * Holds the server's answer to a request, an optional ticket plus a Result with outcome, code and
 * message, and writes it out as a SSOResultMsg XML document that SSOMessageParser reads back with
 * message type 3.
 */
package com.ralsarex.fa.ssoserver.lsso;

import java.io.StringWriter;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SSOResult extends SSOMessage {

  private String ticket;
  
  private Result result;
  
  /**
   * @return the ticket
   */
  public String getTicket() {
    return ticket;
  }

  /**
   * @param ticket the ticket to set
   */
  public void setTicket(String ticket) {
    this.ticket = ticket;
  }
  
  /**
   * @return the result
   */
  public Result getResult() {
    return result;
  }

  /**
   * @param result the result to set
   */
  public void setResult(Result result) {
    this.result = result;
  }

  /**
   * Result and ID must be set before calling; if either is missing, the NullPointerException is
   * wrapped in MsgBeanToXMLException by the generic catch. Output goes to a StringWriter whose own
   * buffer is returned.
   */
  public StringBuffer toXML()throws MsgBeanToXMLException{
    XMLOutputFactory xmlof;
    XMLStreamWriter xmlsw;
    StringWriter out = new StringWriter();
    try{
    xmlof = XMLOutputFactory.newInstance();
    xmlsw = xmlof.createXMLStreamWriter(out);
    xmlsw.writeStartDocument("UTF-8", "1.0");
    xmlsw.writeComment("Linkage Common SSO Protocol");
    xmlsw.writeStartElement("SSOResultMsg");
    xmlsw.writeStartElement("Protocol");
    xmlsw.writeAttribute("version", protocol);
    xmlsw.writeEndElement();
    xmlsw.writeStartElement("ID");
    xmlsw.writeAttribute("type",super.getId().getType());
    xmlsw.writeCData(super.getId().getIdValue());
    xmlsw.writeEndElement();
    // The ticket is optional here and the element is left out when it is null, so a parsed result
    // then has a null ticket.
    if(ticket != null){
      xmlsw.writeStartElement("Ticket");
      xmlsw.writeCData(this.getTicket());
      xmlsw.writeEndElement();
    }
    xmlsw.writeStartElement("SSOResult");
    // The parser reads these two attributes and the CDATA text back into a new Result.
    xmlsw.writeAttribute("result",this.result.getResult());
    xmlsw.writeAttribute("resultCode",String.valueOf(this.result.getCode()));
    xmlsw.writeCData(this.result.getResultMsg());
    xmlsw.writeEndElement();
    xmlsw.writeEndDocument();
    xmlsw.close();
    }
    catch (XMLStreamException xse) {
      throw new MsgBeanToXMLException(xse);
    }
    catch (FactoryConfigurationError fce) {
      throw new MsgBeanToXMLException("LSSO SSOMessage illegal: "+fce.toString());
    }
    catch (Exception ex) {
      throw new MsgBeanToXMLException("LSSO SSOMessage illegal: "+ex.toString());
    }

    return  out.getBuffer();
  }

  
}
