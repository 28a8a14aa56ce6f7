/*
 * Models a challenge message, made of a session ID and an ordered list of password challenges, on
 * top of the shared type, protocol and ID fields. Parsed messages are filled through addChallenge
 * and setSessionId. toXMLString writes the same element layout that AuthMessageParser reads back,
 * adding a Challenges element around the list.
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

public class AuthenChallenge extends AuthenMessage
{

	private static Logger LOGGER = Logger.getLogger(AuthenChallenge.class);

	/** 会话ID */
	private String SessionId;

	/** 应战信息 */
	// 类型均为DynamicPwdChallenge或FixedPwdChallenge类型，DynamicPwdChallenge表示该认证方式为动态密码,FixedPwdChallenge表示该认证方式为固定密码。
	private Collection<Challenge> challenges;

	/**
	 * Returns the field itself, not a copy, so changes by callers affect what toXMLString writes.
	 */
	public Collection getChallenges() {
		return challenges;
	}

	public void setChallenges(Collection<Challenge> challenges) {
		this.challenges = challenges;
	}

	public String getSessionId()
	{
		return SessionId;
	}

	public void setSessionId(String sessionId)
	{
		SessionId = sessionId;
	}

	/**
	 * The list is created on first use, so a message built only through addChallenge never holds a
	 * null list.
	 */
	public void addChallenge(Challenge ch)
	{
		if (challenges == null)
		{
			challenges = new ArrayList<Challenge>();
		}
		challenges.add(ch);

	}

	/**
	 * Builds the XML in memory and returns the writer's buffer. Writer and factory errors are
	 * logged, and whatever was written so far is returned. Other failures, such as a null
	 * challenges list or a null id, become MalformedRequestException.
	 */
	public StringBuffer toXMLString() throws MalformedRequestException
	{
		StringWriter out = new StringWriter();
		try
		{
			// 创建输出工厂
			XMLOutputFactory factory = XMLOutputFactory.newInstance();

			// 创建流写类
			XMLStreamWriter writer = factory.createXMLStreamWriter(out);

			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeComment("Linkage Common Authtication Protocol");

			writer.writeStartElement("AuthenChallengeMsg");
			// 消息类型
			writer.writeStartElement("MessageType");
			writer.writeAttribute("type", String.valueOf(this.getMessageType()));
			writer.writeEndElement();

			// 版本
			writer.writeStartElement("Protocol");
			writer.writeAttribute("version", this.protocol);
			writer.writeEndElement();

			// ID
			writer.writeStartElement("ID");
			// A null name is written as an empty attribute. A non-null one goes through
			// specialSymbolTrans first, which throws on null.
			writer.writeAttribute("name", this.id.getName() == null ? "" : AuthenMessage.specialSymbolTrans(this.id.getName()));
			writer.writeEndElement();

			// Session

			writer.writeStartElement("SessionID");
			// A null session ID is written as sessionid="" instead of failing.
			writer.writeAttribute("sessionid", this.getSessionId() == null ? "" : AuthenMessage.specialSymbolTrans(this.getSessionId()));
			writer.writeEndElement();

			writer.writeStartElement("Challenges");

			Challenge challenge;
			for (Iterator it = challenges.iterator(); it.hasNext(); )
			{
				challenge = (Challenge) it.next();
				// The test is exact class equality. Any other Challenge, including a subclass of
				// DynamicPwdChallenge, is written as FixedPwdChallenge with only the two shared
				// attributes.
				if (challenge.getClass() == DynamicPwdChallenge.class)
				{
					writer.writeStartElement("DynamicPwdChallenge");
					writer.writeAttribute("authenNumber", String.valueOf(challenge.getAuthNumber()));
					writer.writeAttribute("minPwdSize", String.valueOf(challenge.getMinPwdSize()));
					writer.writeAttribute("type", ((DynamicPwdChallenge) challenge).getType());
					writer.writeAttribute("challenge", ((DynamicPwdChallenge) challenge).getChallenge());
					writer.writeEndElement();
				}
				else
				{
					writer.writeStartElement("FixedPwdChallenge");
					writer.writeAttribute("authenNumber", String.valueOf(challenge.getAuthNumber()));
					writer.writeAttribute("minPwdSize", String.valueOf(challenge.getMinPwdSize()));
					writer.writeEndElement();
				}
			}

			// This closes Challenges, and the next call closes AuthenChallengeMsg. Removing either
			// one leaves the document unbalanced.
			writer.writeEndElement();

			writer.writeEndElement();
			writer.writeEndDocument();
			writer.close();
		}
		catch (XMLStreamException xse)
		{
			LOGGER.error(xse.getMessage(), xse);
		}
		catch (FactoryConfigurationError fce)
		{
			LOGGER.error(fce.getMessage(), fce);
		}
		catch (Exception ex)
		{
			throw new MalformedRequestException("LCAP AuthenMessage illegal: " + ex.toString());
		}
		return out.getBuffer();
	}

}
