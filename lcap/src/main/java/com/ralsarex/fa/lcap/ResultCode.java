/*
 * Defines a fixed catalogue of result codes as public static constants, each pairing an int code
 * with a readable message. The constants fall into groups: authentication outcomes from 0 to 17
 * and 19, credential and account states from 41 to 51, approval and co-operator outcomes from 61
 * to 77, and system and limit errors from 99 to 105. The numbers are not contiguous, so nothing
 * may assume that a code equals a position or a count. getCode hands the number back as decimal
 * text; for example, RST_USER_LOCKED gives "49".
 */
package com.ralsarex.fa.lcap;

/**
 * @className:ResultCode
 * @classDescription:include the information of the ResultCode Element
 */
public class ResultCode {
	/////////Core codes of Auth Result///////////
	public static final ResultCode RST_PASSED = new ResultCode(0, "the user passed authentication");
	/**
	 * Codes 0 to 5 cover pass, limit, ticket and quit outcomes.
	 */
	public static final ResultCode RST_ACCESS_LIMITED = new ResultCode(1, "the request has been limited ");
	public static final ResultCode RST_TICKET_CREATE = new ResultCode(2,"the sso ticket has been created successfully");
	public static final ResultCode RST_TICKET_IVALID = new ResultCode(3, "the sso ticket is invalid , it's overdue");
	public static final ResultCode RST_QUIT_SUCCESS = new ResultCode(4, "the quit request has been accepted ");
	public static final ResultCode RST_QUIT_FAILURE = new ResultCode(5, "the quit request has not been accepted ");
	
	/**
	 * Codes 6 to 10 reject the request for missing access, expiry, or an illegal target or user.
	 */
	public static final ResultCode RST_NO_ACCESS = new ResultCode(6, "the user has not access privileges ");
	public static final ResultCode RST_PASSWORD_OVERDUE = new ResultCode(7, "password of the user is overdue");
	public static final ResultCode RST_USER_OVERDUE = new ResultCode(8,"the user is overdue");
	public static final ResultCode RST_TARGET_ILLEGAL = new ResultCode(9,"the authen target  is illegal ");
	public static final ResultCode RST_USER_ILLEGAL = new ResultCode(10,"the user is illegal ");
	
	/**
	 * Codes 11 to 16 each name which kind of password failed to match, so a caller can tell the
	 * failing method apart by code alone.
	 */
	public static final ResultCode RST_FIXEDPWD_ERROR = new ResultCode(11,"static password of the user do not match");
	public static final ResultCode RST_TOKENPWD_ERROR = new ResultCode(12,"token password of the user do not match");
	public static final ResultCode RST_SMSPWD_ERROR = new ResultCode(13,"sms password of the user do not match");
	public static final ResultCode RST_CHLGPWD_ERROR = new ResultCode(14, "challenge password of the user do not match");
	public static final ResultCode RST_CHAPPWD_ERROR = new ResultCode(15, "chap password of the user do not match");
	public static final ResultCode RST_UKEYDYPWD_ERROR = new ResultCode(16, "usb-key dynamic password of the user do not match");
	public static final ResultCode RST_AUTHPOLICY_LIMITED = new ResultCode(17,"the userip to using res authen policy has been limited ");
	
	/**
	 * Code 18 is not assigned, and 20 to 40 are unused, so the next code after 19 is 41.
	 */
	public static final ResultCode RST_OTHER_MORE = new ResultCode(19, "the error is more resources");
	/**
	 * Codes 41 to 51 describe a revoked, forbidden, locked or unsynchronised credential, user or
	 * target, or a missing credential or session.
	 */
	public static final ResultCode RST_TOKEN_REVOKE = new ResultCode(41,"a token of the user has been revoked");
	public static final ResultCode RST_USER_FORBIDDEN = new ResultCode(42,"the user has bean forbid");
	
	public static final ResultCode RST_TARGET_FORBIDDEN = new ResultCode(43,"the target has been forbid");
	public static final ResultCode RST_TOKEN_FORBIDDEN = new ResultCode(44,"a token of the user has been forbid");
	public static final ResultCode RST_UKEY_FORBIDDEN = new ResultCode(45,"a usb-key of the user has been forbid");
	public static final ResultCode RST_USER_NO_CREDENTIAL = new ResultCode(46,"the user has not associate with a appropriate credential");
	public static final ResultCode RST_UKEY_NO_SESSION = new ResultCode(47,"the user has no authen session");
	public static final ResultCode RST_UKEY_REVOKE = new ResultCode(48,"a usb-key of the user has been revoked");
	public static final ResultCode RST_USER_LOCKED = new ResultCode(49,"the user has been locked");
	
	public static final ResultCode RST_SLAVEACCT_LOCKED = new ResultCode(50,"the user in target has been locked");
	public static final ResultCode RST_TOKEN_NO_SYN = new ResultCode(51,"the token of user is not synchronous");
	
	///////////Co-Operarot Result Code/////////
	public static final ResultCode RST_CB_APPROVER =new ResultCode(61,"authenserver return the list of approver");
	public static final ResultCode RST_CB_KEYOP_NO_ACCESS =new ResultCode(62,"the keyOperation not authorization");
	public static final ResultCode RST_CB_FAILED_APPROVER =new ResultCode(63,"failed to getting the list of approver");
	public static final ResultCode RST_CB_FAILED_SENDMSG =new ResultCode(64,"failed to sending message");
	public static final ResultCode RST_CB_FAILED_RECMSG =new ResultCode(65,"failed to receiving message");
	
	public static final ResultCode RST_CB_WAIT_REPLY =new ResultCode(66,"wait for approver reply");
	public static final ResultCode RST_CB_AGREE =new ResultCode(67,"agree");
	public static final ResultCode RST_CB_DISAGREE =new ResultCode(68,"disagree");
	public static final ResultCode RST_CB_MORERELATION =new ResultCode(69,"can not get primaryAccount,cause by more relation");
	public static final ResultCode RST_CB_NORELATION =new ResultCode(70,"can not find primaryAccount,cause by no relation");
	
	
	public static final ResultCode RST_CB_PRACCTERROR =new ResultCode(71,"can not get primaryAccount by relation");
	public static final ResultCode RST_CB_OP_INPUT_SMS_CODE =new ResultCode(72,"operator inputs sms code");
	public static final ResultCode RST_CB_COOP_INPUT_SMS_CODE =new ResultCode(73,"operator inputs sms coden");
	public static final ResultCode RST_CB_COOP_AUTHORIZE_LOCALLY =new ResultCode(74,"co-operator authorize locally");
	public static final ResultCode RST_CB_KEYDATA_NO_ACCESS =new ResultCode(75,"the keyData not authorization");
	public static final ResultCode RST_NO_SCENE =new ResultCode(76,"can not find the scene");
	public static final ResultCode RST_NO_CASHBOX_AUTHEN_POLICY =new ResultCode(77,"can not find the cashbox authen policy");
	
	///////////////SYSTEM ERROR/////////////////
	public static final ResultCode RST_SYSTEM_ERROR = new ResultCode(99,"系统出现异常");
	public static final ResultCode RST_NOT_SUPP_CREDENTIAL_TYPE = new ResultCode(101,"the credential type is not been spported by the system");
	/**
	 * Declared after 101 but numbered 100, so declaration order does not follow code order.
	 */
	public static final ResultCode RST_OTHER_ERROR = new ResultCode(100, "the error is not know by system");
	
	public static final ResultCode RST_USER_LIMIT = new ResultCode(102, "the user has been limit");
	public static final ResultCode RST_PWD_LIMIT = new ResultCode(103, "the password has been limit");

	public static final ResultCode GROUP_USER_TYPE = new ResultCode(104, "the user is group_user, the authen way must be sms.");
	public static final ResultCode RST_USER_NOT_EFFECT = new ResultCode(105, "the user is not effect.");
	
	//////////私有变量/////////////////////////
	private int code;
	/**
	 * The code is kept as an int and turned into text only when read.
	 */
	private String rstMsg;
	
	/**
	 * Stores the values as given; no equals is defined, so two ResultCode objects with the same
	 * code are still unequal under equals.
	 */
	public ResultCode(int code,String codeMsg){
		this.code=code;
		this.rstMsg=codeMsg;
	}
	
	/**
	 * Converts on each call, so a later setCode shows up at once.
	 */
	public String getCode() {
		return String.valueOf(this.code);
	}
	/**
	 * The constants are public and shared, so calling this or setRstMsg on one of them changes it
	 * for every holder of that constant.
	 */
	public void setCode(int code) {
		this.code = code;
	}
	public String getRstMsg() {
		return rstMsg;
	}
	public void setRstMsg(String rstMsg) {
		this.rstMsg = rstMsg;
	}
}
