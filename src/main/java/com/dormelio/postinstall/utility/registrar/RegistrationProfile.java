package com.dormelio.postinstall.utility.registrar;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Collects user information such as contact information, personal/company
 * information, and promotional/advertisement information. The profile does
 * not validate the information that was contained within the fields.
 */
public class RegistrationProfile {
    /** Key for registration profile field. */
    public static final String PRODUCT = "productName";

    /** Key for registration profile field. */
    public static final String PRODUCT_VERSION = "productVersion";

    /** Key for registration profile field. */
    public static final String FIRST_NAME = "firstName";

    /** Key for registration profile field. */
    public static final String LAST_NAME = "lastName";

    /** Key for registration profile field. */
    public static final String EMAIL_ADDRESS = "email";

    /** Key for registration profile field. */
    public static final String OLD_EMAIL_ADDRESS = "old_email";

    /** Key for registration profile field. */
    public static final String ORGANIZATION = "company";

    /** Key for registration profile field. */
    public static final String JOB_TITLE = "role";

    /** Key for registration profile field. */
    public static final String PHONE_NUMBER = "phone";

    /** Key for registration profile field. */
    public static final String STREET_ADDRESS = "address1";

    /** Key for the second registration address field */
    public static final String STREET_ADDRESS2 = "address2";

    /** Key for registration profile field. */
    public static final String CITY = "city";

    /** Key for registration profile field. */
    public static final String PROVINCE = "region";

    /** Key for registration profile field. */
    public static final String COUNTRY = "country";

    /** Key for registration profile field. */
    public static final String POSTAL_CODE = "postCode";

    /** Key for registration profile field. */
    public static final String TECH_PUSH = "techInfoAndUpdate";

    /** Key for registration profile field. */
    public static final String PROMO_PUSH = "otherInfoAndOffers";

    /** Key for the Key block */
    public static final String KEY_BLOCK = "licenseKey";

    /** Key for expiry date */
    public static final String EXPIRY_DATE = "expiryDate";

    /** Key for the Key Target (who the license is for) */
    public static final String KEY_TARGET = "licensedOrganization";

    /** Key for the product host system OS information */
    private static final String HOST_OS = "hostOS";

    /** Key for the product host system architecture information */
    private static final String HOST_ARCH = "hostArch";

    /** Key for the product host system JVM information */
    private static final String JVM_VERSION = "jvm";

    /**
     * All values are strings keyed by the constants above; getFieldValues hands out this same
     * object, and writes through it skip the old-email tracking in setFieldValue.
     */
    private Properties fieldValues = new Properties();
    /**
     * May hold the same field more than once; markFieldInvalid adds without checking.
     */
    private ArrayList<String> invalidFields = new ArrayList<String>();

    /** Whether the user wants to receive technical update / info. emails */
    private boolean technicalPushAllowed = true;

    /**
     * Whether the user wants to receive promotional information and offer.
     */
    private boolean promotionalPushAllowed = true;

    /** The previous email address (if the user is making a change) */
    private String oldEmailAddress = null;

    /**
     * The flags are read only here and both default to true, so both push fields start as "Yes";
     * later calls to the flag setters leave these fields as they are.
     */
    public RegistrationProfile() {
        if (isTechnicalPushAllowed()) {
            setFieldValue(TECH_PUSH, "Yes");
        } else {
            setFieldValue(TECH_PUSH, "No");
        }

        if (isPromotionalPushAllowed()) {
            setFieldValue(PROMO_PUSH, "Yes");
        } else {
            setFieldValue(PROMO_PUSH, "No");
        }

        // An absent system property gives null, which setFieldValue treats as removal.
        setFieldValue(HOST_OS, System.getProperties().getProperty("os.name"));
        setFieldValue(HOST_ARCH, System.getProperties().getProperty("os.arch"));
        setFieldValue(JVM_VERSION, System.getProperties().getProperty("java.version"));
    }

    /**
     * After this, the next email change records a new old address.
     */
    public void clearOldEmail() {
        oldEmailAddress = null;
        fieldValues.remove(OLD_EMAIL_ADDRESS);
    }

    /**
     * Retrieves the value of a key field
     * 
     * @param field
     *            Name of the key field
     * @return String value of the field or null if not set
     */
    public String getFieldValue(String field) {
        return (String) fieldValues.get(field);
    }

    /**
     * Sets the value of a key field. If a field is set to null, it will be
     * removed from the set of fields.
     * 
     * @param field
     *            Name of the field
     * @param value
     *            New value of the field
     */
    public void setFieldValue(String field, String value) {
        // Removal leaves oldEmailAddress as it is.
        if (value == null) {
            fieldValues.remove(field);
            return;
        }

        // Returning on an unchanged value keeps a repeated email from being recorded as its own
        // old address.
        if (value.equals(getFieldValue(field))) {
            return;
        }

        // Only the first change is recorded until clearOldEmail: a to b to c leaves old_email as
        // a. An empty or absent previous email records nothing.
        if (field.equals(EMAIL_ADDRESS) && (oldEmailAddress == null)) {
            String oldEmail = getFieldValue(EMAIL_ADDRESS);
            if ((oldEmail != null) && (oldEmail.length() > 0)) {
                fieldValues.put(OLD_EMAIL_ADDRESS, oldEmail);
                oldEmailAddress = oldEmail;
            }
        }

        fieldValues.put(field, value);
    }

    /**
     * @return True if the user wants to receive technical update / info.
     *         emails, false otherwise
     */
    public boolean isTechnicalPushAllowed() {
        return technicalPushAllowed;
    }

    /**
     * Set the "technical update" emails flag
     * 
     * @param technicalPushAllowed
     *            True if the user wants to receive technical update / info.
     *            emails, false otherwise
     */
    public void setTechnicalPushAllowed(boolean technicalPushAllowed) {
        this.technicalPushAllowed = technicalPushAllowed;
    }

    /**
     * @return True if the user wants to receive promotional information /
     *         offers emails, false otherwise
     */
    boolean isPromotionalPushAllowed() {
        return promotionalPushAllowed;
    }

    /**
     * Set to true to allow promotional push. Default is true.
     * 
     * @param push
     *            True to allow promotional push, false otherwise
     */
    public void setPromotionalPushAllowed(boolean push) {
        promotionalPushAllowed = push;
    }

    /**
     * Clears the set of invalid fields. This is the set of fields that have
     * been registered as invalid through a call to markFieldInvalid().
     */
    void clearInvalidFields() {
        invalidFields.clear();
    }

    /**
     * Mark a field as invalid.
     * 
     * @param field
     *            Name of the field to mark
     */
    void markFieldInvalid(String field) {
        invalidFields.add(field);
    }

    /**
     * Get an array holding the keys of all the invalid fields (fields marked
     * invalid through a call to markFieldInvalid()).
     * 
     * @return Array of field names that registered as invalid.
     */
    public String[] getInvalidFields() {
        // Returns a new array, so callers cannot alter the stored list through it.
        return invalidFields.toArray(new String[0]);
    }

    /**
     * @return the fieldValues
     */
    public Properties getFieldValues() {
        return fieldValues;
    }
}
