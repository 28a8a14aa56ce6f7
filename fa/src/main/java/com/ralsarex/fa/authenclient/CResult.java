/*
 * Holds what one call to the authentication server produced: the result code and its text, and the
 * reply's message type. When a challenge came back, it also holds the session id, the challenge
 * type and the flag for a second round. It is a plain bean with no checks, so fields stay null, 0
 * or false until a setter fills them.
 */
package com.ralsarex.fa.authenclient;

/**
 * 
 * 认证结果类，Client、SingleAuthClient和AuthClient的每个认证调用都返回它
 * 
 */
public class CResult
{

	/**
	 * 用户名(金匣子应战时为应战值)
	 */
	private String	username;

	/**
	 * 结果码，含义见CResultCode
	 */
	private int		resultCode;

	/**
	 * 结果描述
	 */
	private String	resultMsg;

	/**
	 * 服务器回复的消息类型
	 */
	private int		resultType;

	/**
	 * 会话ID
	 */
	private String	sessionId;

	/**
	 * 应战类型
	 */
	private String	chaType;

	/**
	 * 是否需要再次认证(短信应战)
	 */
	private boolean	again;

	/**
	 * 认证方式
	 */
	private String	authenMode;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	public String getResultMsg()
	{
		return resultMsg;
	}

	public void setResultMsg(String resultMsg)
	{
		this.resultMsg = resultMsg;
	}

	public int getResultType()
	{
		return resultType;
	}

	public void setResultType(int resultType)
	{
		this.resultType = resultType;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getChaType()
	{
		return chaType;
	}

	public void setChaType(String chaType)
	{
		this.chaType = chaType;
	}

	/**
	 * True tells the caller to collect a code and pass it, together with getSessionId(), to a
	 * second-round call such as Client.doAgainChallenge.
	 */
	public boolean isAgain()
	{
		return again;
	}

	public void setAgain(boolean again)
	{
		this.again = again;
	}

	public String getAuthenMode()
	{
		return authenMode;
	}

	public void setAuthenMode(String authenMode)
	{
		this.authenMode = authenMode;
	}
}
