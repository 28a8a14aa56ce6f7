/*
 * Holds a login request, made of the client address, an optional user address and a ticket, and
 * writes it out as a SSOLoginRequestMsg XML document. SSOMessageParser builds the same class from
 * that document, so the element and attribute names here must match the ones it reads. Protocol
 * and ID come from the inherited SSOMessage state.
 */
package com.ralsarex.fa.ssoserver.lsso;

import java.io.StringWriter;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SSOLoginRequest extends SSOMessage {

  private Client client;

  private UserLocation userLocation;

  private String ticket;

  /**
   * @return the client
   */
  public Client getClient() {
    return client;
  }

  /**
   * @param client
   *          the client to set
   */
  public void setClient(Client client) {
    this.client = client;
  }

  /**
   * @return the userLocation
   */
  public UserLocation getUserLocation() {
    return userLocation;
  }

  /**
   * @param userLocation
   *          the userLocation to set
   */
  public void setUserLocation(UserLocation userLocation) {
    this.userLocation = userLocation;
  }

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
   * Writes the document into an in-memory StringWriter and returns that writer's own buffer.
   * Client and ID must be set first: a null one raises a NullPointerException that the last catch
   * turns into MsgBeanToXMLException.
   */
  @Override
  public StringBuffer toXML() throws MsgBeanToXMLException {
    XMLOutputFactory xmlof;
    XMLStreamWriter xmlsw;
    StringWriter out = new StringWriter();
    try {
      xmlof = XMLOutputFactory.newInstance();
      xmlsw = xmlof.createXMLStreamWriter(out);
      xmlsw.writeStartDocument("UTF-8", "1.0");
      xmlsw.writeComment("Linkage Common SSO Protocol");
      xmlsw.writeStartElement("SSOLoginRequestMsg");
      xmlsw.writeStartElement("Protocol");
      xmlsw.writeAttribute("version", protocol);
      xmlsw.writeEndElement();
      xmlsw.writeStartElement("ID");
      xmlsw.writeAttribute("type", super.getId().getType());
      xmlsw.writeCData(getId().getIdValue());
      xmlsw.writeEndElement();
      xmlsw.writeStartElement("ClientLocation");
      xmlsw.writeAttribute("ipaddress", client.getIpAddress());
      // When the port is 0 the attribute is left out, and the parser then never sets a port on the
      // Client it rebuilds.
      if (client.getPort() != 0)
        xmlsw.writeAttribute("port", String.valueOf(client.getPort()));
      xmlsw.writeEndElement();
      // UserLocation is optional and is written only when set.
      if (userLocation != null) {
        xmlsw.writeStartElement("UserLocation");
        xmlsw.writeAttribute("ipaddress", userLocation.getIpAddress());
        xmlsw.writeEndElement();
      }
      xmlsw.writeStartElement("Ticket");
      xmlsw.writeCData(this.getTicket());
      xmlsw.writeEndElement();
      xmlsw.writeEndDocument();
      xmlsw.close();
    }
    catch (XMLStreamException xse) {
      throw new MsgBeanToXMLException(xse);
    }
    catch (FactoryConfigurationError fce) {
      // FactoryConfigurationError is an Error, not an Exception, so it needs its own catch to be
      // wrapped.
      throw new MsgBeanToXMLException("LSSO SSOMessage illegal: " + fce.toString());
    }
    catch (Exception ex) {
      throw new MsgBeanToXMLException("LSSO SSOMessage illegal: " + ex.toString());
    }

    return out.getBuffer();
  }
}
