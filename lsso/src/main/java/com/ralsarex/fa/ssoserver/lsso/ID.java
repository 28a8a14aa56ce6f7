package com.ralsarex.fa.ssoserver.lsso;

/**
 * The ID element: its type attribute and its text, written as CDATA.
 */
public class ID {

  private String type;

  private String idValue;

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * @return the idValue
   */
  public String getIdValue() {
    return idValue;
  }

  /**
   * @param idValue
   *          the idValue to set
   */
  public void setIdValue(String idValue) {
    this.idValue = idValue;
  }
}
