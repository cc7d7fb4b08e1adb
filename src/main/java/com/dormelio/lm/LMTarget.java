package com.dormelio.lm;

/**
 * The target of a license: the product it authorizes, the customer it was
 * issued to and the customer transaction serial number.
 */
public class LMTarget
{
  private String product;
  private String customer;
  private int serial;

  /**
   * Create a new <code>LMTarget</code>.
   *
   * @param product the product name authorized
   * @param customer the customer organization name
   * @param serial the customer transaction serial number
   */
  public LMTarget(String product, String customer, int serial)
  {
    this.product = product;
    this.customer = customer;
    this.serial = serial;
  }

  /**
   * Return the product name authorized.
   *
   * @return the product name
   */
  public String getProduct()
  {
    return product;
  }

  /**
   * Return the customer organization name.
   *
   * @return the customer name
   */
  public String getCustomer()
  {
    return customer;
  }

  /**
   * Return the customer transaction serial number.
   *
   * @return the serial number
   */
  public int getSerial()
  {
    return serial;
  }
}
