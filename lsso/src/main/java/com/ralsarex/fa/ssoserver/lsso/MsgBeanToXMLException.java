/*
 * Checked exception the message classes throw from toXML when turning a message into XML fails.
 */
package com.ralsarex.fa.ssoserver.lsso;

public class MsgBeanToXMLException extends Exception {

  private static final long serialVersionUID = -1761130111232792857L;
  
  public MsgBeanToXMLException(String msg) {
    super(msg);
 }

  public MsgBeanToXMLException(Exception ex) {
    super(ex);
 }
  
}
