package com.ralsarex.fa.lcap;

/**
 * @className:ID
 * @classDescription:include the information of the AuthenReqeust element
 */
public class ID {
	/**
	 * AuthenRequest writes every field, turning null into an empty attribute. AuthenResponse and
	 * AuthenResult write only name.
	 */
	private String name;
	private String password;
	private String keyOpCode;
	private String keyDataCode;
	private String accountType;
	private String authenMode;
	/**
	 * @return return the account type
	 */
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	/**
	 * @return return keyDataCode representing the location
	 */
	public String getKeyDataCode() {
		return keyDataCode;
	}
	public void setKeyDataCode(String keyDataCode) {
		this.keyDataCode = keyDataCode;
	}
	
	/**
	 * @return return keyOpCode representing service id
	 */
	public String getKeyOpCode() {
		return keyOpCode;
	}
	public void setKeyOpCode(String keyOpCode) {
		this.keyOpCode = keyOpCode;
	}
	/**
	 * @return return password for authen
	 */
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return return account name
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return return authenMode representing all or some of authen way
	 */
	public String getAuthenMode() {
		return authenMode;
	}
	public void setAuthenMode(String authenMode) {
		this.authenMode = authenMode;
	}
}
