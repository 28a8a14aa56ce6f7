package com.ralsarex.fa.authenclient;

import java.io.Serializable;

/**
 * 
 * 服务端配置相关类
 * 
 */
public class ClientConfig implements Serializable
{

	private static final long	serialVersionUID	= -4478884995321572145L;

	/**
	 * 服务端IP
	 */
	private String				host;

	/**
	 * 服务端端口
	 */
	private String				port;

	/**
	 * 证书文件:地址
	 */
	private String				certFile;
	
	/**
	 * 证书唯一密钥
	 */
	private String certKey;
	
	/**
	 * 证书密码
	 */
	private String certPasswd;

	/**
	 * @return host
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * @param host
	 *            要设置的 host
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * @return port
	 */
	public String getPort()
	{
		return port;
	}

	/**
	 * @param port
	 *            要设置的 port
	 */
	public void setPort(String port)
	{
		this.port = port;
	}

	/**
	 * @return certFile
	 */
	public String getCertFile()
	{
		return certFile;
	}

	/**
	 * @param certFile
	 *            要设置的 certFile
	 */
	public void setCertFile(String certFile)
	{
		this.certFile = certFile;
	}

	/**
	 * @return certKey
	 */
	public String getCertKey()
	{
		return certKey;
	}

	/**
	 * @param certKey
	 *            要设置的 certKey
	 */
	public void setCertKey(String certKey)
	{
		this.certKey = certKey;
	}

	/**
	 * @return certPasswd
	 */
	public String getCertPasswd()
	{
		return certPasswd;
	}

	/**
	 * @param certPasswd
	 *            要设置的 certPasswd
	 */
	public void setCertPasswd(String certPasswd)
	{
		this.certPasswd = certPasswd;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer("ClientConfig[");
		sb.append("Host=");
		sb.append(host);
		if (port != null) {
			sb.append(", Port=");
			sb.append(port);
		}
		if (this.certFile != null) {
			sb.append(", certFile=");
			sb.append(certFile);
		}
		if (this.certKey != null) {
			sb.append(", certKey=******");
		}
		if (this.certPasswd != null) {
			sb.append(", certPasswd=******");
		}
		sb.append("]");
		return sb.toString();
	}
}
