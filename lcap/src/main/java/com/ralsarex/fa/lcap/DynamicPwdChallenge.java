package com.ralsarex.fa.lcap;

/**
 * @className:DynamicPwdChallenge
 * @classDescription:this class defines the context of the dynamicPwdChallenge extend the challenge
 */
public class DynamicPwdChallenge extends Challenge {
	/**
	 * type names the kind of dynamic password, e.g. "smscha" or "cashbox".
	 */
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
