/*
 * Defines a fixed set of shared result constants, each pairing a numeric code with an English
 * description, for reporting SSO outcomes. Callers read the code as a decimal string through
 * getCode and the text through getRstMsg.
 */
package com.ralsarex.fa.ssoserver.lsso;

public class ResultCode {

  /**
   * Codes are not assigned in declaration order: request outcomes use 0 to 18, account and
   * credential states use 41 to 51, and system-level failures use 99 to 101. No two constants
   * share a code, so keep a new value clear of these when adding a constant.
   */
  public static final ResultCode RST_PASSED = new ResultCode(0, "the user passed authentication");

  public static final ResultCode RST_NO_ACCESS = new ResultCode(6,
      "the user has not access priviileges ");

  public static final ResultCode RST_ACCESS_LIMITED = new ResultCode(1,
      "the request has been limited ");

  public static final ResultCode RST_TICKET_CREATE = new ResultCode(2,
      "the sso ticket has been created successfully");

  public static final ResultCode RST_TICKET_IVALID = new ResultCode(3,
      "the sso ticket is ivalid , it's overdue");

  public static final ResultCode RST_QUIT_SUCCESS = new ResultCode(4,
      "the quit request has been accepted ");

  public static final ResultCode RST_QUIT_FAILURE = new ResultCode(5,
      "the quit request has not been accepted ");

  public static final ResultCode RST_USER_ILLEGAL = new ResultCode(10, "the user is illegal ");

  public static final ResultCode RST_PASSWORD_OVERDUE = new ResultCode(7,
      "password of the user is overdue");

  public static final ResultCode RST_USER_OVERDUE = new ResultCode(8, "the user is overdue");

  public static final ResultCode RST_USER_FORBIDDEN = new ResultCode(42,
      "the user has bean forbid");

  public static final ResultCode RST_TARGET_ILLEGAL = new ResultCode(9,
      "the authen target  is illegal ");

  public static final ResultCode RST_TARGET_FORBIDDEN = new ResultCode(43,
      "the target has been forbid");

  public static final ResultCode RST_FIXEDPWD_ERROR = new ResultCode(11,
      "static password of the user do not match");

  public static final ResultCode RST_TOKENPWD_ERROR = new ResultCode(12,
      "token password of the user do not match");

  public static final ResultCode RST_SMSPWD_ERROR = new ResultCode(13,
      "sms password of the user do not match");

  public static final ResultCode RST_CHLGPWD_ERROR = new ResultCode(14,
      "challenge password of the user do not match");

  public static final ResultCode RST_CHAPPWD_ERROR = new ResultCode(15,
      "chap password of the user do not match");

  public static final ResultCode RST_UKEYDYPWD_ERROR = new ResultCode(16,
      "usb-key dynamic password of the user do not match");

  public static final ResultCode RST_SSOPROP_ERROR = new ResultCode(17,
      "resource sso interface not found");

  public static final ResultCode RST_PASAR_ERROR = new ResultCode(18,
      "no pracct_slacct_r record");

  public static final ResultCode RST_TOKEN_REVOKE = new ResultCode(41,
  "a token of the user has been revoked");

  public static final ResultCode RST_TOKEN_FORBIDDEN = new ResultCode(44,
  "a token of the user has been forbid");

  public static final ResultCode RST_UKEY_FORBIDDEN = new ResultCode(45,
  "a usb-key of the user has been forbid");

  public static final ResultCode RST_USER_NO_CREDENTIAL = new ResultCode(46,
  "the user has not associate with a appropriate credential");

  public static final ResultCode RST_UKEY_NO_SESSION = new ResultCode(47,
  "the user has no authen session");

  public static final ResultCode RST_UKEY_REVOKE = new ResultCode(48,
  "a usb-key of the user has been revoked");

  public static final ResultCode RST_USER_LOCKED = new ResultCode(49,
  "the user has been locked");
  
  public static final ResultCode RST_SLAVEACCT_LOCKED = new ResultCode(50,
  "the user in target has been locked");
  
  public static final ResultCode RST_TOKEN_NO_SYN = new ResultCode(51,
  "the token of user is not synchronous");

  /**
   * Code 99 is the general failure for processing exceptions, while 100 covers errors the system
   * cannot classify and 101 a credential type it does not support.
   */
  public static final ResultCode RST_SYSTEM_ERROR = new ResultCode(99,
      "the system process exception,please after retry, connection with system man!");
  
  public static final ResultCode RST_NOT_SUPP_CREDENTIAL_TYPE = new ResultCode(101,
      "the credential type don't been spported by the system");

  public static final ResultCode RST_OTHER_ERROR = new ResultCode(100, "the error don't know by system");

      
  /**
   * Stored as an int but handed out as a String by getCode.
   */
  private int code;

  private String rstMsg;

  /**
   * Any int is accepted; nothing checks that the code is unique among the constants.
   */
  public ResultCode(int pcode, String pmsg) {
    code = pcode;
    rstMsg = pmsg;
  }

  /**
   * Converts the int to its decimal form, so RST_USER_FORBIDDEN yields "42" and RST_PASSED yields
   * "0".
   */
  public String getCode() {
    return String.valueOf(code);
  }

  /**
   * The public constants are single shared instances, so calling this or setRstMsg on one of them
   * changes the value every other user of that constant sees.
   */
  public void setCode(int pcode) {
    code = pcode;
  }

  public String getRstMsg() {
    return rstMsg;
  }

  public void setRstMsg(String prstMsg) {
    rstMsg = prstMsg;
  }
}
