package com.ralsarex.fa.lcap;

/**
 * @className:Target
 * @classDescription:this class defines the context of the Target element; AuthenRequest writes
 * only its exact subclasses AppTarget, HostTarget and DeviceTarget
 */
public class Target {
	private String ipAddr;
	private String hostName;
	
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
}
