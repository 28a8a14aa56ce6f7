/*
 * Reads one authentication message from an XML byte stream with StAX events and builds a request,
 * challenge, response or result object from it. parserAuthenMsg scans for a start tag whose local
 * name is one of the four message names and hands the same reader to the matching private parser.
 * That parser consumes events up to the message's own closing tag and fills its object from
 * attributes of child elements, matched by local name at any depth. Any failure is logged and
 * rethrown as MalformedRequestException.
 */
package com.ralsarex.fa.lcap;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

public class AuthMessageParser
{

	private static final Logger logger = Logger.getLogger(AuthMessageParser.class.getName());

	/**
	 * Returns the parsed message, or null when the stream has no element named AuthenRequestMsg,
	 * AuthenChallengeMsg, AuthenResponseMsg or AuthenResultMsg. After a sub-parser returns, the
	 * outer loop reads on to the end of the stream. If several message elements appear, for
	 * example nested inside a wrapper element, the last one parsed is returned.
	 */
	public static final XMLMessage parserAuthenMsg(InputStream input) throws MalformedRequestException
	{
		AuthenMessage authenMsg = null;
		try
		{
			// A new factory is made on every call, so the DTD and entity settings below apply only
			// to this reader.
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// 禁止DTD与外部实体
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// The stream is read as UTF-8 and is not closed here; the caller keeps ownership of
			// it.
			XMLEventReader xmleReader = factory.createXMLEventReader(input, "UTF-8");
			while (xmleReader.hasNext() == true)
			{
				XMLEvent event = xmleReader.nextEvent();
				if (event.isStartElement())
				{
					StartElement element = event.asStartElement();
					if (element.getName().getLocalPart().equals("AuthenRequestMsg"))
					{ 
						// 请求消息
						authenMsg = parserRequestMsg(xmleReader);
					}
					else if (element.getName().getLocalPart().equals("AuthenChallengeMsg"))
					{ 
						// 应战消息
						authenMsg = parserAuthenChallengeMsg(xmleReader);
					}
					else if (element.getName().getLocalPart().equals("AuthenResponseMsg"))
					{ 
						// 响应消息
						authenMsg = parserAuthenResponseMsg(xmleReader);
					}
					else if (element.getName().getLocalPart().equals("AuthenResultMsg"))
					{ 
						// 结果消息
						authenMsg = parserAuthenResultMsg(xmleReader);
						// This overwrites any value read from a MessageType element, so a result
						// message always reports AUTHEN_RESULT (3).
						authenMsg.setMessageType(AuthenMessage.AUTHEN_RESULT);
					}
				}
			}
		}
		catch (FactoryConfigurationError fce)
		{
			logger.error("AuthenMessage parser Exception :", fce);
			throw new MalformedRequestException("LCAP AuthenMessage incorrect:" + fce.toString());
		}
		catch (XMLStreamException xse)
		{
			logger.error("AuthenMessage parser Exception :", xse);
			throw new MalformedRequestException("LCAP AuthenMessage incorrect:" + xse.toString());
		}
		catch (Exception ex)
		{
			// This catch-all covers NullPointerException from a required attribute that is absent
			// and NumberFormatException from a non-numeric type, port or count. The message text
			// says "illegal" here instead of "incorrect".
			logger.error("AuthenMessage parser Exception :", ex);
			throw new MalformedRequestException("LCAP AuthenMessage illegal: " + ex.toString());
		}
		return authenMsg;
	}

	/**
	 * Fills an AuthenRequest from the elements up to the closing AuthenRequestMsg, or to the end
	 * of the stream if that tag never comes. The client is built across ClientLocation, ClientType
	 * and ClientComment, and it is attached only after the loop ends.
	 */
	private static AuthenRequest parserRequestMsg(XMLEventReader reader) throws Exception
	{
		AuthenRequest request = new AuthenRequest();
		Client client = null;
		// One ID instance is reused, so a second ID element overwrites the fields set by the
		// first.
		ID id = new ID();
		boolean isComment = false;
		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement())
			{
				StartElement element = event.asStartElement();
				//消息类型
				if (element.getName().getLocalPart().equals("MessageType"))
				{
					// A missing type attribute makes getAttributeByName return null and throws
					// here. An empty value falls back to 0, the same code as AUTHEN_REQUEST.
					String type = element.getAttributeByName(new QName("type")).getValue();
					if (type != null && !"".equals(type))
					{
						// For example, type="12" sets 12, and type="abc" throws
						// NumberFormatException, which fails the whole parse.
						request.setMessageType(Integer.valueOf(type));
					}
					else
					{
						request.setMessageType(0);
					}
				}
				// This chain is separate from the MessageType test above, but the names differ, so
				// at most one branch handles each element.
				if (element.getName().getLocalPart().equals("Protocol"))
				{
					request.protocol = element.getAttributeByName(new QName("version")).getValue();
				}
				else if (element.getName().getLocalPart().equals("ID"))
				{
					// All six attributes are required, and a missing one aborts the parse. Each
					// value is passed through transSpecialSymbol before it is stored.
					id.setName(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("name")).getValue()));
					id.setPassword(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("password")).getValue()));
					id.setKeyOpCode(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("keyOpCode")).getValue()));
					id.setKeyDataCode(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("keyDataCode")).getValue()));
					id.setAccountType(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("accountType")).getValue()));
					id.setAuthenMode(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("authenMode")).getValue()));
					request.setId(id);
				}
				else if (element.getName().getLocalPart().equals("DeviceTarget"))
				{
					DeviceTarget device = new DeviceTarget();
					device.setIpAddr(element.getAttributeByName(new QName("ipaddress")).getValue());
					device.setHostName(element.getAttributeByName(new QName("hostname")).getValue());
					// The port must be a decimal int. port="8080" gives 8080, while a missing or
					// non-numeric port fails the whole message.
					device.setPort(Integer.parseInt(element.getAttributeByName(new QName("port")).getValue()));
					request.setTarget(device);
				}
				else if (element.getName().getLocalPart().equals("HostTarget"))
				{
					HostTarget host = new HostTarget();
					host.setIpAddr(element.getAttributeByName(new QName("ipaddress")).getValue());
					host.setHostName(element.getAttributeByName(new QName("hostname")).getValue());
					host.setProtocol(element.getAttributeByName(new QName("protocol")).getValue());
					host.setType(element.getAttributeByName(new QName("type")).getValue());
					request.setTarget(host);
				}
				else if (element.getName().getLocalPart().equals("AppTarget"))
				{
					AppTarget application = new AppTarget();
					application.setIpAddr(element.getAttributeByName(new QName("ipaddress")).getValue());
					application.setHostName(element.getAttributeByName(new QName("hostname")).getValue());
					application.setPort(Integer.parseInt(element.getAttributeByName(new QName("port")).getValue()));
					application.setProtocol(element.getAttributeByName(new QName("protocol")).getValue());
					request.setTarget(application);
				}
				else if (element.getName().getLocalPart().equals("ClientLocation"))
				{
					// A later ClientLocation replaces this object, which drops any type or comment
					// already set on the earlier one.
					client = new Client();
					client.setIpAddr(element.getAttributeByName(new QName("ipaddress")).getValue());
					// Here hostname is optional, while ipaddress is required.
					Attribute attr = element.getAttributeByName(new QName("hostname"));
					if (attr != null)
					{
						client.setHostName(attr.getValue());
					}
				}
				else if (element.getName().getLocalPart().equals("ClientType") && client != null)
				{
					// Reached only once a ClientLocation has been seen. A ClientType before that
					// matches none of the later branches and is silently ignored.
					client.setClientType(element.getAttributeByName(new QName("name")).getValue());
					Attribute attr = element.getAttributeByName(new QName("version"));
					if (attr != null)
					{
						client.setTypeVersion(attr.getValue());
					}
				}
				else if (element.getName().getLocalPart().equals("ClientComment"))
				{
					// The text may come as several character events, which are joined up to the
					// closing tag. If no ClientLocation came first, client is null and this throws.
					client.setComment("");
					isComment = true;
				}
				else if (element.getName().getLocalPart().equals("UserLocation"))
				{
					UserLocation uLoc = new UserLocation();
					uLoc.setIpAddr(element.getAttributeByName(new QName("ipaddress")).getValue());
					Attribute attr = element.getAttributeByName(new QName("hostname"));
					if (attr != null)
					{
						uLoc.setHostName(attr.getValue());
					}
					request.setLocation(uLoc);
				}
			}
			else if (event.isCharacters())
			{
				// Character data outside a ClientComment, such as whitespace between elements, is
				// dropped.
				if (isComment)
				{
					client.setComment(client.getComment() + event.asCharacters().getData());
				}
			}
			else if (event.isEndElement())
			{
				// The comment text ends at the first closing tag.
				isComment = false;
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("AuthenRequestMsg"))
				{
					break;
				}
			}
		}
		// Without a ClientLocation, setClient is never called and the request keeps whatever
		// client it was constructed with.
		if (client != null)
		{
			request.setClient(client);
		}
		return request;
	}

	/**
	 * Reads a challenge message up to its closing AuthenChallengeMsg tag. Only the name is taken
	 * from ID here, and each password challenge element is appended in document order. The
	 * Challenges wrapper that AuthenChallenge.toXMLString writes matches no branch, but its
	 * children still match because names are compared at any depth.
	 */
	private static AuthenChallenge parserAuthenChallengeMsg(XMLEventReader reader) throws Exception
	{
		AuthenChallenge challenge = new AuthenChallenge();
		ID id = new ID();

		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement())
			{
				StartElement element = event.asStartElement();
				//消息类型
				if (element.getName().getLocalPart().equals("MessageType"))
				{
					String type = element.getAttributeByName(new QName("type")).getValue();
					if (type != null && !"".equals(type))
					{
						challenge.setMessageType(Integer.valueOf(type));
					}
					else
					{
						challenge.setMessageType(0);
					}
				}

				if (element.getName().getLocalPart().equals("Protocol"))
				{
					challenge.protocol = element.getAttributeByName(new QName("version")).getValue();
				}
				else if (element.getName().getLocalPart().equals("ID"))
				{
					id.setName(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("name")).getValue()));
					challenge.setId(id);
				}
				else if (element.getName().getLocalPart().equals("SessionID"))
				{
					challenge.setSessionId(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("sessionid")).getValue()));
				}
				else if (element.getName().getLocalPart().equals("DynamicPwdChallenge"))
				{
					DynamicPwdChallenge dChallenge = new DynamicPwdChallenge();
					// authenNumber and minPwdSize must both be decimal ints, and type and
					// challenge must be present.
					dChallenge.setAuthNumber(Integer.parseInt(element.getAttributeByName(new QName("authenNumber")).getValue()));
					dChallenge.setMinPwdSize(Integer.parseInt(element.getAttributeByName(new QName("minPwdSize")).getValue()));
					dChallenge.setType(element.getAttributeByName(new QName("type")).getValue());
					dChallenge.setChallenge(element.getAttributeByName(new QName("challenge")).getValue());
					challenge.addChallenge(dChallenge);
				}
				else if (element.getName().getLocalPart().equals("FixedPwdChallenge"))
				{
					// A fixed-password challenge carries only the count and the minimum size, with
					// no type or challenge text.
					FixedPwdChallenge fixChallenge = new FixedPwdChallenge();
					fixChallenge.setAuthNumber(Integer.parseInt(element.getAttributeByName(new QName("authenNumber")).getValue()));
					fixChallenge.setMinPwdSize(Integer.parseInt(element.getAttributeByName(new QName("minPwdSize")).getValue()));
					challenge.addChallenge(fixChallenge);
				}
			}
			else if (event.isEndElement())
			{
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("AuthenChallengeMsg"))
				{
					break;
				}
			}
		}
		return challenge;
	}

	/**
	 * Handles a response message the same way the request parser does, including the client and
	 * user location. The differences are that ID carries only a name and that a session ID and a
	 * list of password responses are added.
	 */
	private static AuthenResponse parserAuthenResponseMsg(XMLEventReader reader) throws Exception
	{
		AuthenResponse response = new AuthenResponse();
		ID id = new ID();
		Client client = null;
		boolean isComment = false;

		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement())
			{
				StartElement element = event.asStartElement();
				//消息类型
				if (element.getName().getLocalPart().equals("MessageType"))
				{
					String type = element.getAttributeByName(new QName("type")).getValue();
					if (type != null && !"".equals(type))
					{
						response.setMessageType(Integer.valueOf(type));
					}
					else
					{
						response.setMessageType(0);
					}
				}
				if (element.getName().getLocalPart().equals("Protocol"))
				{
					response.protocol = element.getAttributeByName(new QName("version")).getValue();
				}
				else if (element.getName().getLocalPart().equals("ID"))
				{
					id.setName(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("name")).getValue()));
					response.setId(id);
				}
				else if (element.getName().getLocalPart().equals("SessionID"))
				{
					response.setSessionId(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("sessionid")).getValue()));
				}
				else if (element.getName().getLocalPart().equals("DynamicPwdResponse"))
				{
					DynamicPwdResponse dResponse = new DynamicPwdResponse();
					dResponse.setAuthNumber(Integer.parseInt(element.getAttributeByName(new QName("authenNumber")).getValue()));
					// The pwd value is stored as read, without the transSpecialSymbol step applied
					// to ID and session values.
					dResponse.setPassword(element.getAttributeByName(new QName("pwd")).getValue());
					dResponse.setType(element.getAttributeByName(new QName("type")).getValue());
					dResponse.setChallenge(element.getAttributeByName(new QName("challenge")).getValue());
					response.addResponse(dResponse);
				}
				else if (element.getName().getLocalPart().equals("FixedPwdResponse"))
				{
					FixedPwdResponse fixResponse = new FixedPwdResponse();
					fixResponse.setAuthNumber(Integer.parseInt(element.getAttributeByName(new QName("authenNumber")).getValue()));
					fixResponse.setPassword(element.getAttributeByName(new QName("pwd")).getValue());
					// Responses are appended in document order, so dynamic and fixed entries can
					// be mixed in one message.
					response.addResponse(fixResponse);
				}
				else if (element.getName().getLocalPart().equals("ClientLocation"))
				{
					client = new Client();
					client.setIpAddr(element.getAttributeByName(new QName("ipaddress")).getValue());
					Attribute attr = element.getAttributeByName(new QName("hostname"));
					if (attr != null)
					{
						client.setHostName(attr.getValue());
					}
				}
				else if (element.getName().getLocalPart().equals("ClientType") && client != null)
				{
					client.setClientType(element.getAttributeByName(new QName("name")).getValue());
					Attribute attr = element.getAttributeByName(new QName("version"));
					if (attr != null)
					{
						client.setTypeVersion(attr.getValue());
					}
				}
				else if (element.getName().getLocalPart().equals("ClientComment"))
				{
					// As in the request parser, the text is joined up to the closing tag, and a
					// ClientComment before any ClientLocation throws here.
					client.setComment("");
					isComment = true;
				}
				else if (element.getName().getLocalPart().equals("UserLocation"))
				{
					UserLocation uLoc = new UserLocation();
					uLoc.setIpAddr(element.getAttributeByName(new QName("ipaddress")).getValue());
					Attribute attr = element.getAttributeByName(new QName("hostname"));
					if (attr != null)
					{
						uLoc.setHostName(attr.getValue());
					}
					response.setLocation(uLoc);
				}

			}
			else if (event.isCharacters())
			{
				if (isComment)
				{
					client.setComment(client.getComment() + event.asCharacters().getData());
				}
			}
			else if (event.isEndElement())
			{
				// The comment text ends at the first closing tag.
				isComment = false;
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("AuthenResponseMsg"))
				{
					break;
				}
			}
		}
		if (client != null)
		{
			response.setClient(client);
		}
		return response;
	}

	/**
	 * Reads a result message up to its closing AuthenResultMsg tag. The details from AuthenMode,
	 * AuthenResult and StatusMsg are gathered into a single Result object.
	 */
	private static AuthenResult parserAuthenResultMsg(XMLEventReader reader) throws Exception
	{
		AuthenResult result = new AuthenResult();
		ID id = new ID();
		// This Result is attached to the message only when a StatusMsg element is seen. Without
		// one, the mode and outcome read from the other elements are not returned.
		Result oResult = new Result();

		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement())
			{
				StartElement element = event.asStartElement();
				//消息类型
				if (element.getName().getLocalPart().equals("MessageType"))
				{
					String type = element.getAttributeByName(new QName("type")).getValue();
					if (type != null && !"".equals(type))
					{
						result.setMessageType(Integer.valueOf(type));
					}
					else
					{
						result.setMessageType(0);
					}
				}
				if (element.getName().getLocalPart().equals("Protocol"))
				{
					result.protocol = element.getAttributeByName(new QName("version")).getValue();
				}
				else if (element.getName().getLocalPart().equals("ID"))
				{
					id.setName(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("name")).getValue()));

					result.setId(id);
				}
				else if (element.getName().getLocalPart().equals("AuthenMode"))
				{
					oResult.setAuthenMode(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("mode")).getValue()));
				}
				else if (element.getName().getLocalPart().equals("AuthenResult"))
				{
					// result and resultCode are kept as strings, and both are required.
					oResult.setResult(element.getAttributeByName(new QName("result")).getValue());
					oResult.setCode(element.getAttributeByName(new QName("resultCode")).getValue());
				}
				else if (element.getName().getLocalPart().equals("StatusMsg"))
				{
					oResult.setStateMsg(AuthenMessage.transSpecialSymbol(element.getAttributeByName(new QName("statusmsg")).getValue()));
					// Because the same object is attached, an AuthenMode or AuthenResult that
					// follows StatusMsg still ends up in the returned result.
					result.setResult(oResult);
				}
			}
			else if (event.isEndElement())
			{
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("AuthenResultMsg"))
				{
					break;
				}
			}
		}
		return result;
	}
}
