/*
 * Loads a license key file through KeyFile and copies its product, customer, serial, seat count,
 * target, content and expiry into static fields, so all instances share one set of values and each
 * construction overwrites them. The constructor also records the current time once and stretches
 * the expiry to the end of its day. isExpired and getDaysLeft compare those two stored instants,
 * so they measure from construction, not from the call. The product name is the part of the
 * product ID before the first underscore.
 */
package com.dormelio.postinstall.utility;

import com.dormelio.lm.ExpiryDate;
import com.dormelio.lm.LMLicenseException;
import com.dormelio.lm.LMTarget;
import com.dormelio.lm.prodkeygen.KeyFile;

import java.io.File;
import java.util.Calendar;

/**
 * Stores the license key, application / key ID, expiry date, etc.
 */
public class AboutLicenseKey {
	private static KeyFile keyFile = null;
	private static Calendar expiryTimeEndOfDay = null;
	private static Calendar currentTime = null;

	static public String productName = null;
	static public String productKeyID = null;
	static public String licenseContent = null;
	static public String product = null;
	static public ExpiryDate expiryDate = null;
	static public String productVersion = null;
	static public String customer = null;
	static public int serialNumber;
	static public int seatCount;
	static public LMTarget keyTarget;
	static public long timeToExpire;

	static public final String TIME_TO_EXPIRE = "time to expire";
	static public final String EXPIRY_DATE = "date of expiry";
	static public final String PRODUCT_NAME = "product name";
	static public final String LICENSE_CONTENT = "license block";
	static public final String DAYS_LEFT = "days to expiry";
	static public final String LICENSE_IS_EXPIRED = "license is expired: True or False?";

	/**
	 * Create a new License key based on the file provided.
	 * 
	 * @param licenseKeyFile
	 * @throws LMLicenseException
	 */
	public AboutLicenseKey(File licenseKeyFile) throws LMLicenseException {
		// KeyFile parsing comes first; if it throws LMLicenseException, nothing below is assigned
		// and the values from any earlier instance remain.
		keyFile = new KeyFile(licenseKeyFile);
		timeToExpire = keyFile.getExpiryTime();
		licenseContent = keyFile.getKeyString();
		product = keyFile.getProduct();
		expiryDate = keyFile.getExpiry();
		// The clock is read only here, before the expiry checks; isExpired and getDaysLeft reuse
		// this instant rather than reading the time again.
		currentTime = Calendar.getInstance();
		expiryTimeEndOfDay = calculateExpiryTimeEndOfDay();
		customer = keyFile.getCustomer();
		serialNumber = keyFile.getSerial();
		seatCount = keyFile.getSeatCount();
		keyTarget = keyFile.getTarget();
		// Called for its side effect: it sets productKeyID and productName, which checkProductName
		// later reads.
		getProductName();
	}

	public boolean isExpired() {
		boolean expired = true;
		getExpiryDate();
		// The key counts as expired unless its end-of-day instant lies strictly after the
		// construction time; equal instants count as expired.
		if (expiryTimeEndOfDay.after(currentTime))
			expired = false;
		return expired;
	}

	public String getLicenseContent() {
		return licenseContent;
	}

	public String getProductName() {
		productKeyID = getProductKeyID();
		// A product ID such as "Live_Pro" gives the name "Live"; an ID with no underscore gives
		// the whole string.
		String[] keyStrings = productKeyID.split("_");
		productName = keyStrings[0];
		return productName;
	}

	public String getProductKeyID() {
		return product;
	}

	public boolean checkProductKeyID(String keyIDFromApplication) {
		return getProductKeyID().equalsIgnoreCase(keyIDFromApplication);
	}

	public boolean checkProductName(String productNameFromApplication) {
		return productName.equalsIgnoreCase(productNameFromApplication);
	}

	public long getTimeToExpire() {
		return timeToExpire;
	}

	/**
	 * Returns the expiration date of the key.
	 */
	public ExpiryDate getExpiryDate() {
		return expiryDate;
	}

	public int getProductSerial() {
		return serialNumber;
	}

	public int getSeatCount() {
		return seatCount;
	}

	public LMTarget getKeyTarget() {
		return keyTarget;
	}

	public long getDaysLeft() {
		long timeRemaining = expiryTimeEndOfDay.getTimeInMillis()
				- currentTime.getTimeInMillis();
		// Integer division drops partial days: 2 days 23 hours remaining gives 2, less than a full
		// day gives 0, and an expiry more than a day past gives a negative count.
		long daysLeft = timeRemaining / (1000 * 60 * 60 * 24);
		daysLeft = Math.round(daysLeft);
		return daysLeft;
	}

	public byte getKeyType() {
		return keyFile.getLicenseType();
	}

	public String getCustomer() {
		return customer;
	}

	public void isKeyValid() {
	}

	/**
	 * Changes expiration time to the last millisecond of such date
	 */
	private Calendar calculateExpiryTimeEndOfDay() {
		Calendar expiryTime = Calendar.getInstance();
		expiryTime.setTimeInMillis(timeToExpire);
		// Adding a day, zeroing the time to that midnight and then subtracting one millisecond
		// lands on 23:59:59.999 of the expiry day in the default time zone, whatever hour the
		// stored expiry had.
		expiryTime.add(Calendar.DATE, 1);
		expiryTime.set(Calendar.MILLISECOND, 0);
		expiryTime.set(Calendar.HOUR_OF_DAY, 0);
		expiryTime.set(Calendar.MINUTE, 0);
		expiryTime.set(Calendar.SECOND, 0);
		expiryTime.add(Calendar.MILLISECOND, -1);
		return expiryTime;
	}
}
