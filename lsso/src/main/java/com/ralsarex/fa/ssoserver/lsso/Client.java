package com.ralsarex.fa.ssoserver.lsso;

/**
 * The ClientLocation element. A port of 0 means unset and is not written.
 */
public class Client {

  private String ipAddress;

  private int port;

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

  /**
   * @return the port
   */
  public int getPort() {
    return port;
  }

  /**
   * @param port
   *          the port to set
   */
  public void setPort(int port) {
    this.port = port;
  }
}
