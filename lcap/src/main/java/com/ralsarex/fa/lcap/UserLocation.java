package com.ralsarex.fa.lcap;

/**
 * @className:UserLocation
 * @classDescription:this class defines the context of the UserLocation element
 */
public class UserLocation {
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
