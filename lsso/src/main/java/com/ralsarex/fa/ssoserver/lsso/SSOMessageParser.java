/*
 * Reads one SSO message from a byte stream with a StAX cursor and returns the matching SSOMessage
 * subclass. parserSSOMsg picks a sub-parser from the name of the first element, and that
 * sub-parser then consumes the rest of the stream, filling the object from the child elements it
 * knows. The reader is shared and only moves forward, so once a sub-parser returns the outer loop
 * finds no more events and ends. Every failure, whether bad XML, a non-numeric port or an unknown
 * root, reaches the caller as MalformedMsgException.
 */
package com.ralsarex.fa.ssoserver.lsso;

import java.io.InputStream;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SSOMessageParser {
  
  /**
   * Returns null when the stream holds no start element at all. The message type numbers set here
   * are 0 for portal, 1 for login, 2 for logout and 3 for result.
   */
  public static final SSOMessage parserSSOMsg(InputStream is) throws MalformedMsgException{

    try{
      SSOMessage ssoMsg = null;      
      XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
      // no DTDs or external entities in incoming messages
      xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      
      /* trying to create stream parser using UTF-8 */
      XMLStreamReader reader  = 
            xmlInputFactory.createXMLStreamReader(is, "UTF-8");
      while(reader.hasNext()){
        int type = reader.next();
        // Only the first start element decides the message kind; any other root name is rejected.
        if(XMLStreamConstants.START_ELEMENT == type){
          if("SSOPortalRequestMsg".equals(reader.getLocalName())){
            ssoMsg = parserPortalReqMsg(reader);
            ssoMsg.setMessageType(0);
            continue;
          }else if("SSOLoginRequestMsg".equals(reader.getLocalName())){
            ssoMsg = parserLoginReqMsg(reader);
            ssoMsg.setMessageType(1);
            continue;
          }else if("SSOLogoutRequestMsg".equals(reader.getLocalName())){
            ssoMsg = parserLogoutReqMsg(reader);
            ssoMsg.setMessageType(2);
            continue;
          }else if("SSOResultMsg".equals(reader.getLocalName())){
            ssoMsg = parserResultMsg(reader);
            ssoMsg.setMessageType(3);
            continue;
          }
          else{
            // This throw is caught by the last catch below and wrapped once more with the same
            // text, so the caller sees it as the cause.
            throw new MalformedMsgException("content in the stream is not a valid xml");
          }
        }
      }
      return ssoMsg;
    }catch (NumberFormatException nfe){
      // Integer.parseInt on a non-numeric port attribute lands here.
      throw new MalformedMsgException("content in the stream is not a valid xml",nfe);
    }catch (FactoryConfigurationError fce){
      // Wraps the exception held inside the FactoryConfigurationError, since the error itself is
      // not an Exception.
      throw new MalformedMsgException("content in the stream is not a valid xml",fce.getException());
    }catch (XMLStreamException xse){
      throw new MalformedMsgException("content in the stream is not a valid xml",xse);
    }
    catch(MalformedMsgException mme){
      throw new MalformedMsgException("content in the stream is not a valid xml",mme);
    }

  }

  /**
   * Walks every later element, not just the root's children, and skips names it does not know,
   * including Ticket, which a portal request has no field for. When an element appears twice, the
   * later value overwrites the earlier one.
   */
  private static SSOPortalRequest parserPortalReqMsg(XMLStreamReader reader) throws
      NumberFormatException, 
      XMLStreamException
      {
    SSOPortalRequest portal = new SSOPortalRequest();
    while(reader.hasNext()){
      int type = reader.next();
      if(XMLStreamConstants.START_ELEMENT == type){
        if("Protocol".equals(reader.getLocalName())){
          portal.protocol = reader.getAttributeValue(null,"version");
          continue;
        }else if("ID".equals(reader.getLocalName())){
          ID id = new ID();
          id.setType(reader.getAttributeValue(null,"type"));
          // getElementText returns the text, CDATA included, and leaves the reader on the ID end
          // tag; it fails with XMLStreamException if ID holds child elements.
          id.setIdValue(reader.getElementText());                  
          portal.setId(id);
          continue;
        }else if("ClientLocation".equals(reader.getLocalName())){
          Client client = new Client();
          client.setIpAddress(reader.getAttributeValue(null,"ipaddress"));
          // the port attribute is omitted when it is 0
          String port = reader.getAttributeValue(null,"port");
          // Without a port attribute setPort is never called, so the Client keeps whatever port it
          // was created with.
          if(port != null)
            client.setPort(Integer.parseInt(port));
          
          portal.setClient(client);
          continue;
        }else if("UserLocation".equals(reader.getLocalName())){   
          UserLocation loc = new UserLocation();
          loc.setIpAddress(reader.getAttributeValue(null,"ipaddress"));
          portal.setUserLocation(loc);
          continue;
        }   
       }
     }
    return portal;
  }
  
  /**
   * Works like the portal parser but also reads Ticket. No element is checked for presence, so a
   * message without ClientLocation or Ticket gives a request whose client or ticket is null.
   */
  private static SSOLoginRequest parserLoginReqMsg(XMLStreamReader reader) throws
      NumberFormatException, 
      XMLStreamException{
    SSOLoginRequest login = new SSOLoginRequest();
    while(reader.hasNext()){
      int type = reader.next();
      if(XMLStreamConstants.START_ELEMENT == type){
        if("Protocol".equals(reader.getLocalName())){
          login.protocol = reader.getAttributeValue(null,"version");
        }else if("ID".equals(reader.getLocalName())){
          ID id = new ID();
          id.setType(reader.getAttributeValue(null,"type"));
          id.setIdValue(reader.getElementText());                  
          login.setId(id);
        }else if("Ticket".equals(reader.getLocalName())){
          login.setTicket(reader.getElementText());
        }else if("ClientLocation".equals(reader.getLocalName())){
          Client client = new Client();
          client.setIpAddress(reader.getAttributeValue(null,"ipaddress"));
          // the port attribute is omitted when it is 0
          String port = reader.getAttributeValue(null,"port");
          if(port != null)
            client.setPort(Integer.parseInt(port));
          
          login.setClient(client);
        }else if("UserLocation".equals(reader.getLocalName())){   
          UserLocation loc = new UserLocation();
          loc.setIpAddress(reader.getAttributeValue(null,"ipaddress"));
          login.setUserLocation(loc);
        }
       }
     }
    return login;
  }
  
  /**
   * Handles elements the same way as the login parser; the request it returns may lack any of its
   * parts, and SSOLogoutRequest.toXML accepts a missing client.
   */
  private static SSOLogoutRequest parserLogoutReqMsg(XMLStreamReader reader) throws
      NumberFormatException, 
      XMLStreamException{
    SSOLogoutRequest logout = new SSOLogoutRequest();
    while(reader.hasNext()){
      int type = reader.next();
      if(XMLStreamConstants.START_ELEMENT == type){
        if("Protocol".equals(reader.getLocalName())){
          logout.protocol = reader.getAttributeValue(null,"version");
        }else if("ID".equals(reader.getLocalName())){
          ID id = new ID();
          id.setType(reader.getAttributeValue(null,"type"));
          id.setIdValue(reader.getElementText());                  
          logout.setId(id);
        }else if("Ticket".equals(reader.getLocalName())){
          logout.setTicket(reader.getElementText());
        }else if("ClientLocation".equals(reader.getLocalName())){
          Client client = new Client();
          client.setIpAddress(reader.getAttributeValue(null,"ipaddress"));
          // the port attribute is omitted when it is 0
          String port = reader.getAttributeValue(null,"port");
          if(port != null)
            client.setPort(Integer.parseInt(port));
          
          logout.setClient(client);
        }else if("UserLocation".equals(reader.getLocalName())){   
          UserLocation loc = new UserLocation();
          loc.setIpAddress(reader.getAttributeValue(null,"ipaddress"));
          logout.setUserLocation(loc);
        }
        
       }
     }
    return logout;
  }
  
  /**
   * Reads the SSOResult element into a Result, taking the result and resultCode attributes as
   * strings and its text as the message; an absent attribute gives null, and the code is not
   * matched against ResultCode.
   */
  private static SSOResult parserResultMsg(XMLStreamReader reader) throws
      XMLStreamException{
    SSOResult result = new SSOResult();
    while(reader.hasNext()){
      int type = reader.next();
      if(XMLStreamConstants.START_ELEMENT == type){
        if("Protocol".equals(reader.getLocalName())){
          result.protocol = reader.getAttributeValue(null,"version");
        }else if("ID".equals(reader.getLocalName())){
          ID id = new ID();
          id.setType(reader.getAttributeValue(null,"type"));
          id.setIdValue(reader.getElementText());                  
          result.setId(id);
        }else if("Ticket".equals(reader.getLocalName())){
          result.setTicket(reader.getElementText());
        }else if("SSOResult".equals(reader.getLocalName())){   
          Result rst = new Result();
          rst.setResult(reader.getAttributeValue(null, "result"));
          rst.setCode(reader.getAttributeValue(null, "resultCode"));
          rst.setResultMsg(reader.getElementText());
          result.setResult(rst);
        }
      }
    }
    return result;
  }
  
}
