/*
 * Contract for message types that render themselves as an XML document.
 */
package com.ralsarex.fa.ssoserver.lsso;

public interface XMLMessage {
  
  public StringBuffer toXML()throws MsgBeanToXMLException;

}
