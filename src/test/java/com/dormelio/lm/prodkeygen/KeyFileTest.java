package com.dormelio.lm.prodkeygen;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormelio.lm.LMLicenseException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

/**
 * Key files that are not keys under the embedded public key are refused; no key is made here.
 */
public class KeyFileTest
{
  /** A key-sized block (128 bytes, below the modulus) that no issuer encrypted. */
  static String tamperedBlock()
  {
    byte[] block = new byte[128];
    Arrays.fill(block, (byte) 0x5A);
    block[0] = 0x01;
    return Base64.getEncoder().encodeToString(block);
  }

  static File write(String name, String text) throws Exception
  {
    File f = File.createTempFile(name, ".ekey");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  private static void assertRefused(File f, String expected)
  {
    try
    {
      new KeyFile(f);
      fail("accepted " + f);
    }
    catch (LMLicenseException ex)
    {
      assertTrue(ex.getMessage(), ex.getMessage().contains(expected));
    }
  }

  @Test
  public void refusesFilesThatAreNotKeys() throws Exception
  {
    assertRefused(write("garbage", "this is not a key"), "Parse error");
    assertRefused(write("foreign", "<license>" + tamperedBlock() + "</license>"), "Root element");
    assertRefused(write("badb64", "<eKey>@@@not base64@@@</eKey>"), "Error reading key file");
    // Bytes of the wrong length, and a whole block that does not decode with the public key.
    assertRefused(write("short", "<eKey>" + Base64.getEncoder().encodeToString(new byte[40]) + "</eKey>"),
      "tampered");
    assertRefused(write("tampered", "<eKey>\n  " + tamperedBlock() + "\n</eKey>"), "tampered");
    try
    {
      new KeyFile(tamperedBlock());
      fail("accepted a tampered key string");
    }
    catch (LMLicenseException ex)
    {
      assertTrue(ex.getMessage(), ex.getMessage().contains("tampered"));
    }
  }
}
