package com.ralsarex.fa.lcap;

/**
 * @className:DeviceTarget
 * @classDescription:this class defines the context of the DeviceTarget extend the Target
 */
public class DeviceTarget extends Target {
	private int port;
	
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
}
