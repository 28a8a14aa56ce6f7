package com.ralsarex.fa.lcap;

/**
 * @className:Result
 * @classDescription:this class defines the context of the AuthenMode, AuthenResult and StatusMsg elements
 */
public class Result {
	private String authenMode;
	private String result;
	/**
	 * The result code as decimal text, e.g. ResultCode.RST_PASSED.getCode().
	 */
	private String code;
	private String stateMsg;
	
	public String getAuthenMode() {
		return authenMode;
	}
	public void setAuthenMode(String authenMode) {
		this.authenMode = authenMode;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getStateMsg() {
		return stateMsg;
	}
	public void setStateMsg(String stateMsg) {
		this.stateMsg = stateMsg;
	}
}
