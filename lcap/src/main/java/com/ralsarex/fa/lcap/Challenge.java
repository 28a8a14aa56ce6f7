package com.ralsarex.fa.lcap;

/**
 * @className:Challenge
 * @classDescription:this class defines the context of the challenge elements
 */
public class Challenge {
	/**
	 * Holds a challenge's authentication number and minimum password size; both are 0 until set.
	 */
	private int authNumber;
	private int minPwdSize;
	
	public int getAuthNumber() {
		return authNumber;
	}
	public void setAuthNumber(int authNumber) {
		this.authNumber = authNumber;
	}
	public int getMinPwdSize() {
		return minPwdSize;
	}
	public void setMinPwdSize(int minPwdSize) {
		this.minPwdSize = minPwdSize;
	}
}
