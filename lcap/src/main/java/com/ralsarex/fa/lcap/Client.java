/*
 * Carries the client fields of an LCAP message as plain strings with no checks: the client's
 * address, host name, type, type version and comment. AuthMessageParserTest writes all five and
 * reads them back.
 */
package com.ralsarex.fa.lcap;

/**
 * @className:Client
 * @classDescription:this class defines the context of the ClientLocation, ClientType and ClientComment elements
 */
public class Client {
	private String ipAddr;
	private String hostName;
	private String clientType;
	/**
	 * AuthMessageParserTest expects this to be written and read back even when clientType is null.
	 */
	private String typeVersion;
	private String comment;
	
	public String getIpAddr() {
		return ipAddr;
	}
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public String getTypeVersion() {
		return typeVersion;
	}
	public void setTypeVersion(String typeVersion) {
		this.typeVersion = typeVersion;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
