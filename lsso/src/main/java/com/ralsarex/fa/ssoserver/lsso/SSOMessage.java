package com.ralsarex.fa.ssoserver.lsso;

/**
 * Fields shared by the four SSO messages. messageType is set by SSOMessageParser: 0 portal, 1
 * login, 2 logout, 3 result.
 */
public abstract class SSOMessage implements XMLMessage {

  /**
   * Written out by toXML unless a parsed Protocol element replaces it.
   */
  public String protocol = "1.0";

  private ID id;

  private int messageType;

  /**
   * @return the id
   */
  public ID getId() {
    return id;
  }

  /**
   * @param id
   *          the id to set
   */
  public void setId(ID id) {
    this.id = id;
  }

  /**
   * @return the messageType
   */
  public int getMessageType() {
    return messageType;
  }

  /**
   * @param messageType
   *          the messageType to set
   */
  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }
}
