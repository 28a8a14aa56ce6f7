package com.ralsarex.fa.lcap;

/**
 * @className:Response
 * @classDescription:this class defines the context of the response element
 */
public class Response {
	/**
	 * authNumber is 0 until set. A null password is written by AuthenResponse as the text "null".
	 */
	private int authNumber;
	private String password;
	
	public int getAuthNumber() {
		return authNumber;
	}
	public void setAuthNumber(int authNumber) {
		this.authNumber = authNumber;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
