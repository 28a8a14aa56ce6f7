package com.ralsarex.fa.lcap;

/**
 * @className:DynamicPwdResponse
 * @classDescription:this class defines the context of the DynamicPwdResponse extend the Response
 */
public class DynamicPwdResponse extends Response {
	private String type;
	private String challenge;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getChallenge() {
		return challenge;
	}
	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
}
