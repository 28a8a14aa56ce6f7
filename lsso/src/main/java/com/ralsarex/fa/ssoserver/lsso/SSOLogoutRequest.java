/*
 * Holds a logout request, a ticket plus an optional client and user address, and writes it out as
 * a SSOLogoutRequestMsg XML document that SSOMessageParser reads back into this same class. Unlike
 * the login request, neither address is required.
 */
package com.ralsarex.fa.ssoserver.lsso;

import java.io.StringWriter;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SSOLogoutRequest extends SSOMessage {

  private String ticket;

  private Client client;

  private UserLocation userLocation;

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
   * Builds the document in a StringWriter and returns the writer's own buffer. The ID must be set
   * beforehand; a missing one surfaces as MsgBeanToXMLException through the generic catch. The
   * Ticket element is written without any check, so set a ticket before calling.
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
      xmlsw.writeStartElement("SSOLogoutRequestMsg");
      xmlsw.writeStartElement("Protocol");
      xmlsw.writeAttribute("version", protocol);
      xmlsw.writeEndElement();
      xmlsw.writeStartElement("ID");
      xmlsw.writeAttribute("type", super.getId().getType());
      xmlsw.writeCData(this.getId().getIdValue());
      xmlsw.writeEndElement();
      // ClientLocation is skipped entirely when no client is set, and its port attribute is
      // skipped when the port is 0.
      if (client != null) {
        xmlsw.writeStartElement("ClientLocation");
        xmlsw.writeAttribute("ipaddress", client.getIpAddress());
        if (client.getPort() != 0)
          xmlsw.writeAttribute("port", String.valueOf(client.getPort()));
        xmlsw.writeEndElement();
      }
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
      // XMLStreamException is kept as the cause, while the two catches below pass on only the
      // problem's text in the message.
      throw new MsgBeanToXMLException(xse);
    }
    catch (FactoryConfigurationError fce) {
      throw new MsgBeanToXMLException("LSSO SSOMessage illegal: " + fce.toString());
    }
    catch (Exception ex) {
      throw new MsgBeanToXMLException("LSSO SSOMessage illegal: " + ex.toString());
    }

    return out.getBuffer();
  }

  /**
   * @return the ticket
   */
  public String getTicket() {
    return ticket;
  }

  /**
   * @param ticket
   *          the ticket to set
   */
  public void setTicket(String ticket) {
    this.ticket = ticket;
  }

}
