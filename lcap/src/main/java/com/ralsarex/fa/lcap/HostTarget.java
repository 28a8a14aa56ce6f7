package com.ralsarex.fa.lcap;

/**
 * @className:HostTarget
 * @classDescription:this class defines the context of the HostTarget extend the Target
 */
public class HostTarget extends Target {
	private String protocol;
	private String type;
	
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
