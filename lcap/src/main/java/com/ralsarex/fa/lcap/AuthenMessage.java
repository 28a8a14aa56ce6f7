/*
 * Base type for the four message kinds. It holds the numeric message type, the protocol version
 * and the ID that both the parser and the XML writers read and set. It also defines the message
 * type codes and two static string helpers that are applied to ID names, session IDs and status
 * text on their way in and out.
 */
package com.ralsarex.fa.lcap;

public abstract class AuthenMessage implements XMLMessage
{

	// 请求消息
	public static final int AUTHEN_REQUEST = 0;
	// 响应消息
	public static final int AUTHEN_RESPONSE = 1;
	// 应战消息
	public static final int AUTHEN_CHALLENGE = 2;
	// Cashbox认证请求
	public static final int AUTHEN_CASHBOX_REQUEST = 4;
	// Cashbox认证响应
	public static final int AUTHEN_CASHBOX_RESPONSE = 5;
	// 结果消息
	public static final int AUTHEN_RESULT = 3;
	public static final int AUTHEN_CASHBOX_CHALLENGE = 7; // Cashbox认证应战
	public static final int AUTHEN_LOCALCASHBOX_CHALLENGE = 8; // Cashbox认证应战(本地模式)
	public static final int AUTHEN_SMSCASHBOX_CHALLENGE = 9; // Cashbox认证应战(短信模式)
	public static final int AUTHEN_SMSLOCALCASHBOX_CHALLENGE = 10; // Cashbox认证应战(本地短信模式)
	public static final int AUTHTYPE_LOCALCBPASSWORD = 11; // 使用本地保存的Cashbox动态密码对前端设备进行认证
	// 消息类别
	private int messageType = 0;

	/**
	 * Messages built in code write this default. Parsed messages replace it with the version
	 * attribute of the Protocol element.
	 */
	public String protocol = "2.1";

	/**
	 * This is public and is read directly by toXMLString, so a message without an ID cannot be
	 * written.
	 */
	public ID id;

	public ID getId()
	{
		return id;
	}

	/**
	 * The default of 0 equals AUTHEN_REQUEST, and the parser also falls back to 0 when the type
	 * attribute is empty.
	 */
	public int getMessageType()
	{
		return messageType;
	}

	public void setMessageType(int type)
	{
		this.messageType = type;
	}

	public void setId(ID id)
	{
		this.id = id;
	}
	/**
	 * Used by AuthenChallenge.toXMLString on the ID name and session ID. A null value throws at
	 * the first indexOf, so callers write "" for null themselves.
	 */
	public static String specialSymbolTrans(String value)
	{
		String formatValue = value;
		if(formatValue.indexOf("<")>0)
		{
			formatValue.replaceAll("<","&lt;");
		}
		if(formatValue.indexOf(">")>0)
		{
			formatValue.replaceAll(">","&gt;");
		}
		if(formatValue.indexOf("&")>0)
		{
			formatValue.replaceAll("&","&amp;");
		}
		if(formatValue.indexOf("'")>0)
		{
			formatValue.replaceAll("'","&apos;");
		}
		if(formatValue.indexOf("\"")>0)
		{
			formatValue.replaceAll("\"","&quot;");
		}		
		return formatValue;
	}
	/**
	 * Used by AuthMessageParser on attribute values as they are read, such as ID fields, session
	 * IDs, the authentication mode and the status message.
	 */
	public static String transSpecialSymbol(String value)
	{
		String formatValue = value;
		if(formatValue.indexOf("&lt;")>0)
		{
			formatValue.replaceAll("&lt;","<");
		}
		if(formatValue.indexOf("&gt;")>0)
		{
			formatValue.replaceAll("&gt;",">");
		}
		if(formatValue.indexOf("&amp;")>0)
		{
			formatValue.replaceAll("&amp;","&");
		}
		if(formatValue.indexOf("&apos;")>0)
		{
			formatValue.replaceAll("&apos;","'");
		}
		if(formatValue.indexOf("&quot;")>0)
		{
			formatValue.replaceAll("&quot;","\"");
		}		
		return formatValue;
	}
}
