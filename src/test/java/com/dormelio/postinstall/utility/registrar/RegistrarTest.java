/*
 * Runs the static Registrar licence and registration calls against a throwaway home folder. setUp
 * points user.home at a fresh temporary directory before each test, and tearDown puts the old
 * value back. Each test therefore starts with nothing installed, and whatever it writes under the
 * home folder stays in that directory. The licence tests feed hand-made bad key files and check
 * that status, validity and installation all refuse them. The registration tests check field
 * validation and that a saved profile reads back with its values.
 */
package com.dormelio.postinstall.utility.registrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormelio.postinstall.utility.SystemPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence check with no key, garbage and tampered keys, and local registration; no key is made
 * here. user.home points at a temporary folder.
 */
public class RegistrarTest
{
  /**
   * Product name passed to every Registrar call; SystemPreferences also uses it to find the
   * default licence location.
   */
  private static final String PRODUCT = "Plan_Key_002";

  private String home;
  private File tmp;

  @Before
  public void setUp() throws Exception
  {
    // Saved so tearDown can restore it; without that, later tests in the same JVM would keep using
    // the temporary folder as home.
    home = System.getProperty("user.home");
    tmp = Files.createTempDirectory("registrar").toFile();
    // Set before the test body runs, so anything the code under test reads or writes under
    // user.home is confined to tmp.
    System.setProperty("user.home", tmp.getPath());
  }

  @After
  public void tearDown()
  {
    System.setProperty("user.home", home);
  }

  @Test
  public void noKeyGivesNoLicense() throws Exception
  {
    // With nothing installed in the fresh home the status is 5, and getDaysLeft must throw
    // InvalidLicenseException rather than return a count.
    assertEquals(5, Registrar.getLicenseStatus(PRODUCT));
    try
    {
      Registrar.getDaysLeft(PRODUCT);
      fail("days left without a license");
    }
    catch (InvalidLicenseException expected)
    {
    }
  }

  @Test
  public void garbageAndTamperedKeysAreRefused() throws Exception
  {
    // A 128-byte block, first byte 1 and the rest 0x5A, is built here and not issued, so it has a
    // key's size but must fail the check.
    byte[] block = new byte[128];
    Arrays.fill(block, (byte) 0x5A);
    block[0] = 0x01;
    File tampered = new File(tmp, "tampered.ekey");
    Files.write(tampered.toPath(), ("<eKey>" + Base64.getEncoder().encodeToString(block) + "</eKey>").getBytes("UTF-8"));
    // Plain text with no XML at all, a different failure from the well-formed but wrong key above.
    File garbage = new File(tmp, "garbage.ekey");
    Files.write(garbage.toPath(), "garbage".getBytes("UTF-8"));

    // Three bad inputs: a wrong block, non-XML text, and a path that does not exist. Each must
    // read as invalid, and licenseProduct must throw for each.
    for (File f : new File[] { tampered, garbage, new File(tmp, "missing.ekey") })
    {
      assertFalse(f.getName(), Registrar.isLicenseValid(PRODUCT, f.getPath()));
      try
      {
        Registrar.licenseProduct(PRODUCT, f.getPath());
        fail("installed " + f);
      }
      catch (InvalidLicenseException expected)
      {
      }
    }
    // None of the failed installs may leave a licence behind, so the status is still the no-key
    // value 5.
    assertEquals(5, Registrar.getLicenseStatus(PRODUCT));

    // A damaged key in the license location reads as corrupted.
    File installed = new File(new SystemPreferences(PRODUCT).getDefaultLicenseName());
    // The licence folder does not exist yet in the fresh home, so mkdirs must run before the copy.
    installed.getParentFile().mkdirs();
    // Files.copy without options throws if the target exists; the fresh temporary home keeps it
    // absent.
    Files.copy(tampered.toPath(), installed.toPath());
    assertEquals(4, Registrar.getLicenseStatus(PRODUCT));
  }

  @Test
  public void validationMarksBadFields() throws Exception
  {
    // The profile starts with last name, province and country filled in, first name unset, a
    // malformed email and a city of only spaces.
    RegistrationProfile p = new RegistrationProfile();
    p.setFieldValue(RegistrationProfile.LAST_NAME, "Doe");
    p.setFieldValue(RegistrationProfile.EMAIL_ADDRESS, "not-an-address");
    p.setFieldValue(RegistrationProfile.CITY, "  ");
    p.setFieldValue(RegistrationProfile.PROVINCE, "Ontario");
    p.setFieldValue(RegistrationProfile.COUNTRY, "Canada");
    assertFalse(Registrar.isRegistrationValid(p));
    List<String> bad = Arrays.asList(p.getInvalidFields());
    // The expected order is firstName, city, email; a whitespace-only city counts as invalid just
    // like the unset first name.
    assertEquals(Arrays.asList("firstName", "city", "email"), bad);
    try
    {
      // Registration of an invalid profile must throw before anything is saved, which the null
      // from getSavedProfile confirms.
      Registrar.registerProduct(PRODUCT, p, "1.0");
      fail("registered an invalid profile");
    }
    catch (InvalidRegistrationException expected)
    {
    }
    assertNull(Registrar.getSavedProfile(PRODUCT));

    // Fixing only the three fields listed above is enough to make the profile valid.
    p.setFieldValue(RegistrationProfile.FIRST_NAME, "Jane");
    p.setFieldValue(RegistrationProfile.EMAIL_ADDRESS, "jane@example.org");
    p.setFieldValue(RegistrationProfile.CITY, "Ottawa");
    assertTrue(Registrar.isRegistrationValid(p));
    assertEquals(0, p.getInvalidFields().length);
  }

  @Test
  public void savedProfileLoadsBack() throws Exception
  {
    // Before registerProduct runs, version 2.1 reads as unregistered in the fresh home.
    assertFalse(Registrar.isProductRegistered(PRODUCT, "2.1"));
    RegistrationProfile p = new RegistrationProfile();
    p.setFieldValue(RegistrationProfile.FIRST_NAME, "Jane");
    p.setFieldValue(RegistrationProfile.LAST_NAME, "Doe");
    p.setFieldValue(RegistrationProfile.EMAIL_ADDRESS, "jane@example.org");
    // A street address with a newline checks that multi-line values survive the save and load.
    p.setFieldValue(RegistrationProfile.STREET_ADDRESS, "1 Main St\nSuite 4");
    p.setFieldValue(RegistrationProfile.CITY, "Ottawa");
    p.setFieldValue(RegistrationProfile.PROVINCE, "Ontario");
    p.setFieldValue(RegistrationProfile.COUNTRY, "Canada");
    p.setFieldValue(RegistrationProfile.PROMO_PUSH, "No");
    Registrar.registerProduct(PRODUCT, p, "2.1");

    RegistrationProfile back = Registrar.getSavedProfile(PRODUCT);
    assertEquals("Jane", back.getFieldValue(RegistrationProfile.FIRST_NAME));
    assertEquals("1 Main St\nSuite 4", back.getFieldValue(RegistrationProfile.STREET_ADDRESS));
    assertEquals("Ontario", back.getFieldValue(RegistrationProfile.PROVINCE));
    assertEquals("No", back.getFieldValue(RegistrationProfile.PROMO_PUSH));
    assertTrue(Registrar.isProductRegistered(PRODUCT, "2.1"));
    // Registration is tied to the version string: 2.1 was registered and 2.2 was not.
    assertFalse(Registrar.isProductRegistered(PRODUCT, "2.2"));
  }
}
