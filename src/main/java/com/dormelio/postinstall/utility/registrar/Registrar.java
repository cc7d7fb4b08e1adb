package com.dormelio.postinstall.utility.registrar;

import com.dormelio.lm.LMLicenseException;
import com.dormelio.lm.prodkeygen.KeyFile;
import com.dormelio.postinstall.utility.AboutApplication;
import com.dormelio.postinstall.utility.AboutLicenseKey;
import com.dormelio.postinstall.utility.SystemPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Licensing and registration of a product on this machine.
 * <p>
 * The license key of a product is kept in the file that
 * <code>SystemPreferences</code> names for it (reg.ekey) and the registration
 * profile beside it (reg.prfl). A key counts only when it decodes with the
 * public key embedded in <code>KeyFile</code> and names the product.
 */
public class Registrar {
	/** A valid license without expiry. */
	private static final int LICENSE_VALID = 1;

	/** A valid license that expires. */
	private static final int LICENSE_TIME_LIMITED = 2;

	/** The license has expired. */
	private static final int LICENSE_EXPIRED = 3;

	/** The installed key file cannot be decoded. */
	private static final int LICENSE_CORRUPTED = 4;

	/** No key is installed. */
	private static final int NO_LICENSE = 5;

	/** The key licenses another product. */
	private static final int LICENSE_OTHER_PRODUCT = 6;

	/** Fields that a registration must fill in. */
	private static final String[] REQUIRED_FIELDS = { RegistrationProfile.FIRST_NAME,
			RegistrationProfile.LAST_NAME, RegistrationProfile.EMAIL_ADDRESS, RegistrationProfile.CITY,
			RegistrationProfile.PROVINCE, RegistrationProfile.COUNTRY };

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private Registrar() {
	}

	public static String getUtilityName() {
		return "registrar";
	}

	public static String getUtilityVersion() {
		return "1.5.3";
	}

	/**
	 * Return the status of the installed license of a product: 1 valid, 2 valid
	 * and time-limited, 3 expired, 4 corrupted, 5 no license, 6 not for this
	 * product.
	 *
	 * @param productKey the product identification token
	 * @return the license status
	 */
	public static int getLicenseStatus(String productKey) {
		File file = new File(new SystemPreferences(productKey).getDefaultLicenseName());
		if (!file.isFile()) {
			return NO_LICENSE;
		}
		try {
			return getStatus(new AboutLicenseKey(file), productKey);
		} catch (LMLicenseException ex) {
			return LICENSE_CORRUPTED;
		}
	}

	/**
	 * Return the days left of the installed license, or -1 if it does not
	 * expire.
	 *
	 * @param productKey the product identification token
	 * @return the days left
	 * @throws InvalidLicenseException if no valid key of the product is installed
	 */
	public static long getDaysLeft(String productKey) throws InvalidLicenseException {
		AboutLicenseKey key = getInstalledKey(productKey);
		if (key.getTimeToExpire() == KeyFile.NO_EXPIRY) {
			return -1;
		}
		return key.getDaysLeft();
	}

	/**
	 * Return the seat count of the installed license.
	 *
	 * @param productKey the product identification token
	 * @return the number of seats
	 * @throws InvalidLicenseException if no valid key of the product is installed
	 */
	public static int getSeatCount(String productKey) throws InvalidLicenseException {
		return getInstalledKey(productKey).getSeatCount();
	}

	/**
	 * Check whether a key file is a valid, unexpired license of the product.
	 *
	 * @param productKey the product identification token
	 * @param licenseFilePath the key file path
	 * @return <code>true</code> if the key licenses the product now
	 */
	public static boolean isLicenseValid(String productKey, String licenseFilePath) {
		File file = new File(licenseFilePath);
		if (!file.isFile()) {
			return false;
		}
		try {
			int status = getStatus(new AboutLicenseKey(file), productKey);
			return status == LICENSE_VALID || status == LICENSE_TIME_LIMITED;
		} catch (LMLicenseException ex) {
			return false;
		}
	}

	/**
	 * Install a key file as the license of the product.
	 *
	 * @param productKey the product identification token
	 * @param licenseFilePath the key file path
	 * @throws InvalidLicenseException if the key does not license the product
	 * @throws IOException if the key cannot be stored
	 */
	public static void licenseProduct(String productKey, String licenseFilePath)
			throws InvalidLicenseException, IOException {
		if (!isLicenseValid(productKey, licenseFilePath)) {
			throw new InvalidLicenseException("Not a valid license for " + productKey + ": " + licenseFilePath);
		}
		File target = new File(new SystemPreferences(productKey).getDefaultLicenseName());
		target.getParentFile().mkdirs();
		Files.copy(new File(licenseFilePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Check whether a valid registration of this product version is saved.
	 *
	 * @param productKey the product identification token
	 * @param applicationVersion the application version
	 * @return <code>true</code> if registered
	 */
	public static boolean isProductRegistered(String productKey, String applicationVersion) {
		RegistrationProfile profile = getSavedProfile(productKey);
		return profile != null && isRegistrationValid(profile)
				&& applicationVersion.equals(profile.getFieldValue(RegistrationProfile.PRODUCT_VERSION));
	}

	/**
	 * Load the saved registration profile of the product.
	 *
	 * @param productKey the product identification token
	 * @return the profile, or <code>null</code> if none is saved or it cannot be read
	 */
	public static RegistrationProfile getSavedProfile(String productKey) {
		File file = new File(new SystemPreferences(productKey).getDefaultProfileName());
		if (!file.isFile()) {
			return null;
		}
		Properties saved = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				saved.load(in);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			return null;
		}
		RegistrationProfile profile = new RegistrationProfile();
		for (Iterator i = saved.stringPropertyNames().iterator(); i.hasNext();) {
			String field = (String) i.next();
			profile.setFieldValue(field, saved.getProperty(field));
		}
		return profile;
	}

	/**
	 * Validate a registration profile, marking each invalid field in it.
	 *
	 * @param profile the profile
	 * @return <code>true</code> if no field is invalid
	 */
	public static boolean isRegistrationValid(RegistrationProfile profile) {
		profile.clearInvalidFields();
		for (int i = 0; i < REQUIRED_FIELDS.length; i++) {
			String value = profile.getFieldValue(REQUIRED_FIELDS[i]);
			if (value == null || value.trim().length() == 0) {
				profile.markFieldInvalid(REQUIRED_FIELDS[i]);
			}
		}
		String email = profile.getFieldValue(RegistrationProfile.EMAIL_ADDRESS);
		if (email != null && email.trim().length() != 0 && !EMAIL.matcher(email.trim()).matches()) {
			profile.markFieldInvalid(RegistrationProfile.EMAIL_ADDRESS);
		}
		return profile.getInvalidFields().length == 0;
	}

	/**
	 * Register the product with the given profile, saving it on this machine.
	 *
	 * @param productKey the product identification token
	 * @param profile the registration profile
	 * @param applicationVersion the application version
	 * @throws InvalidRegistrationException if the profile has invalid fields
	 * @throws IOException if the profile cannot be saved
	 */
	public static void registerProduct(String productKey, RegistrationProfile profile, String applicationVersion)
			throws InvalidRegistrationException, IOException {
		if (!isRegistrationValid(profile)) {
			throw new InvalidRegistrationException("Invalid registration fields: "
					+ Arrays.asList(profile.getInvalidFields()));
		}
		SystemPreferences prefs = new SystemPreferences(productKey);
		profile.setFieldValue(RegistrationProfile.PRODUCT, AboutApplication.getApplicationName());
		profile.setFieldValue(RegistrationProfile.PRODUCT_VERSION, applicationVersion);
		File file = new File(prefs.getDefaultProfileName());
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			profile.getFieldValues().store(out, "Registration profile");
		} finally {
			out.close();
		}
	}

	/**
	 * Return the status of a decoded key for the product.
	 */
	private static int getStatus(AboutLicenseKey key, String productKey) {
		if (!key.checkProductKeyID(productKey)) {
			return LICENSE_OTHER_PRODUCT;
		}
		if (key.getTimeToExpire() == KeyFile.NO_EXPIRY) {
			return LICENSE_VALID;
		}
		return key.isExpired() ? LICENSE_EXPIRED : LICENSE_TIME_LIMITED;
	}

	/**
	 * Return the installed key of the product if it is a valid license of it.
	 */
	private static AboutLicenseKey getInstalledKey(String productKey) throws InvalidLicenseException {
		File file = new File(new SystemPreferences(productKey).getDefaultLicenseName());
		int status = getLicenseStatus(productKey);
		if (status != LICENSE_VALID && status != LICENSE_TIME_LIMITED) {
			throw new InvalidLicenseException("No valid license installed for " + productKey);
		}
		try {
			return new AboutLicenseKey(file);
		} catch (LMLicenseException ex) {
			throw new InvalidLicenseException(ex.getMessage());
		}
	}
}
