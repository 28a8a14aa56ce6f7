package com.ralsarex.fa.ssoserver.lsso;

/**
 * The SSOResult element: its result and resultCode attributes and its message text.
 */
public class Result {

  private String result;

  /**
   * The result code as decimal text.
   */
  private String code;

  private String resultMsg;

  /**
   * @return the result
   */
  public String getResult() {
    return result;
  }

  /**
   * @param result
   *          the result to set
   */
  public void setResult(String result) {
    this.result = result;
  }

  /**
   * @return the code
   */
  public String getCode() {
    return code;
  }

  /**
   * @param code
   *          the code to set
   */
  public void setCode(String code) {
    this.code = code;
  }

  /**
   * @return the resultMsg
   */
  public String getResultMsg() {
    return resultMsg;
  }

  /**
   * @param resultMsg
   *          the resultMsg to set
   */
  public void setResultMsg(String resultMsg) {
    this.resultMsg = resultMsg;
  }
}
