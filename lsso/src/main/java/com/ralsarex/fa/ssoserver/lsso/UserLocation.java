package com.ralsarex.fa.ssoserver.lsso;

/**
 * The UserLocation element.
 */
public class UserLocation {

  private String ipAddress;

  /**
   * @return the ipAddress
   */
  public String getIpAddress() {
    return ipAddress;
  }

  /**
   * @param ipAddress
   *          the ipAddress to set
   */
  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }
}
