package com.ralsarex.fa.lcap;

/**
 * @className:AppTarget
 * @classDescription:this class defines the context of the AppTarget extend the Target
 */
public class AppTarget extends Target {
	private int port;
	private String protocol;
	
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
