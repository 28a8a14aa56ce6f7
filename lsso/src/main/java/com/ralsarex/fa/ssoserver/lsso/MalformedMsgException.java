/*
 * Checked exception SSOMessageParser throws when an input stream cannot be read as a known SSO
 * message.
 */
package com.ralsarex.fa.ssoserver.lsso;

public class MalformedMsgException extends Exception {

  private static final long serialVersionUID = -1761130111232772857L;
  
  public MalformedMsgException(String msg) {
    super(msg);
 }

  public MalformedMsgException(Exception ex) {
    super(ex);
 }
  
  public MalformedMsgException(String msg,Exception ex) {
    super(msg,ex);
 }
}
