package com.dormelio.lm.prodkeygen;

import com.dormelio.lm.ExpiryDate;
import com.dormelio.lm.LMLicenseException;
import com.dormelio.lm.LMTarget;
import com.dormelio.util.Base64;
import com.dormelio.util.crypto.RSALicenseDecoder;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The key a customer uses to license an application.
 * <p>
 * The resulting keyfile contains a key block that is a Base64 encoded
 * encrypted block. This block is encrypted with a private-key encryption which
 * only can be decoded by the public decryption key that is embedded in the
 * application that is being licensed.
 * <p>
 * Upon decryption the block contains an internal structure for application
 * licensing.
 * <blockquote><pre>
 * <code>
 *
 * AUTH_TAG        2+n bytes  UTF string header tag (i.e., <code>"eProdAuth"</code>)
 *
 * CUSTOMER_NAME   2+n bytes  UTF string naming customer organization
 *
 * PRODUCT_NAME    2+n bytes  UTF string naming product authorized
 *
 * SERIAL          4 bytes  customer transaction serial number
 *
 * SEATS           4 bytes  count of concurrent seats authorized
 *
 * EXPIRY          expiration date as encoded by <code>ExpiryDate</code>
 *
 * SIGN_EXP size   2 bytes    signature exponent length
 * SIGN_EXP        n bytes    signature exponent
 *
 * SIGN_MOD size   2 bytes    signature modulus length
 * SIGN_MOD        n bytes    signature modulus
 *
 * </code>
 * </pre></blockquote>
 */
public class KeyFile
{
  public static final String KEY_SUFFIX = ".ekey";
  public static final String ROOT_ELEMENT_NAME = "eKey";

  public static final byte FORMAT_V1 = 1;
  public static final byte FORMAT_V2 = 2;

  /**
   * 'Public Decryption Exponent' for licensing individual products.
   */
  private static final BigInteger RSA_PUB_EXP =
    new BigInteger("1ekh", 36);

  /**
   * 'Aux MOD' for Public Decryption Exponent for licensing individual
   * products.
   */
  private static final BigInteger RSA_MOD =
    new BigInteger("j0xzw2mb3wk5j7wsr3v5dx5020b8gob58qb8sio0b5dujg1swesv1ing1c" +
    "29t9oglthrk2d486217j0md5u4kzn2pr5hm2fsz14oxi7vgnrgxkpcbhyxh9urgyj6uvxfpum" +
    "t7y5eo70tlu79gf3sca7rbachnpw4xg9artvw11h19b8qebcgoxrlldmvo0sqho7lun", 36);

  public static final String PROD_TAG = "eProdAuth";

  /**
   * Stays INVALID_LICENSE until init has decoded a whole key with the product tag.
   */
  public final static byte INVALID_LICENSE = -1;
  public final static byte PRODUCT_LICENSE = 3;

  public final static long NO_EXPIRY = 0;

  private File file;
  private byte licenseType = INVALID_LICENSE;
  private String keyString;
  private LMTarget target;
  private ExpiryDate expiry;
  private BigInteger RSAmod;
  private BigInteger RSAexp;
  /**
   * Filled only from the XML root attributes of a product license; it stays empty for keys built
   * from a string.
   */
  private HashMap attributes = new HashMap();
  private int seats;
  private byte format;

  /**
   * Create a new <code>KeyFile</code> object from the file with the given path
   * name.
   *
   * @param file the file for this license
   *
   * @exception LMLicenseException if the license file cannot be decoded
   */
  public KeyFile(File file)
    throws LMLicenseException
  {
    RSALicenseDecoder decryptor = null;
    Document doc = null;
    Element root = null;
    try
    {
      SAXBuilder builder = new SAXBuilder();
      // do not resolve external entities from the key file
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Parse failures become LMLicenseException naming the file; I/O errors, including a bad key
      // block from init, do too.
      doc = builder.build(file);
      root = doc.getRootElement();
      // Only the root element name is checked; its text content is then taken as the key block.
      if (! root.getName().equals(ROOT_ELEMENT_NAME))
        throw new LMLicenseException("Parse error in key file '" + file +
          "':\n  Root element of key XML is not <" + ROOT_ELEMENT_NAME + ">");

      // Whitespace is stripped so a block written 64 characters per line decodes as one string.
      keyString = getKeyBlock(root);
      init(keyString);
    }
    catch (JDOMException jdx)
    {
      throw new LMLicenseException("Parse error in key file '" + file + "':\n" + jdx);
    }
    catch (IOException iox)
    {
      throw new LMLicenseException("Error reading key file '" + file + "':\n" + iox);
    }

    // Attributes are copied only after init succeeded, since any failure has already thrown.
    switch (licenseType)
    { 
      case PRODUCT_LICENSE:
      {
        Iterator keys = root.getAttributes().iterator();
        while (keys.hasNext())
        {
          Attribute attr = (Attribute) keys.next();
          attributes.put(attr.getName(), attr.getValue());
        }
        break;
      }
    }
  } 

  /**
   * Create a new <code>KeyFile</code> object from the given keyString.
   *
   * @param keyString String of keys for existing customer

   * @exception LMLicenseException if the license passed in cannot be decoded
   */
  public KeyFile(String keyString)
    throws LMLicenseException
  {
    try
    {
      // No XML is read on this path, so attributes stays empty and file stays null.
      init(keyString);
    } 
    catch (IOException io)
    {
      throw new LMLicenseException("Invalid key block - " + io);
    }
  }

  /**
   * Private constructor.  simply use this to call up the keyDisplayDialog
   */
  private KeyFile() 
  {
    // Lets the user pick a key file, shows it in a dialog, then ends the process; only main uses
    // this.
    JFileChooser keyChooser = new JFileChooser();
    keyChooser.setAcceptAllFileFilterUsed(false);
    
    //create new filefilter to only show traversable directories and .ekey
    keyChooser.addChoosableFileFilter(new FileFilter() {
        FileSystemView fileview = FileSystemView.getFileSystemView();
        public boolean accept(File file)
        {
          // Traversable directories stay listed so the user can navigate; the suffix matches in
          // any letter case.
          return (fileview.isTraversable(file) ||
                  file.getName().toLowerCase().endsWith(KEY_SUFFIX));
        }
      
	public String getDescription() 
        {
          return "Acme Product Key File (*" + KEY_SUFFIX + ")";
        }
      });
     
    int type = keyChooser.showOpenDialog(null);

    if (type == JFileChooser.APPROVE_OPTION)
    {
      try
      {
        KeyDisplayDialog keyDisplay = new KeyDisplayDialog(null,
          keyChooser.getSelectedFile());
        keyDisplay.addWindowListener(new WindowAdapter() 
          {
            public void windowClosed(WindowEvent e) 
            { 
            }
          });
       
        keyDisplay.setVisible(true);
        // The process ends as soon as setVisible returns.
        System.exit(0);
      }
      catch (Exception ex)
      {
        // On failure the trace is printed and the constructor returns without calling System.exit.
        ex.printStackTrace();
      }
    }
    else
    {
      // cancelled dialog
      System.exit(0);
    }
  }

  /**
   * Initialize this KeyFile
   * @param keyString the text of the keys
   * @exception IOException if the keys are not valid
   */
  private void init(String keyString) throws IOException
  {
    this.keyString = keyString;
    // The field is assigned only after every read succeeds, so a partial decode leaves licenseType
    // invalid.
    byte licenceType = INVALID_LICENSE;
    // Decode the Base64 encoded key block
    byte[] keyBytes = Base64.decode(this.keyString);
    RSALicenseDecoder decryptor =
      new RSALicenseDecoder(keyBytes, RSA_PUB_EXP, RSA_MOD);

    // de-crypt the key block using the public decryption key
    // in order to access the internal structure.
    DataInputStream istr = new DataInputStream(decryptor);

    // Read order must match the encrypted layout in the class comment: tag, customer, product,
    // serial, then the product fields.
    String tag = istr.readUTF();
    String customer = istr.readUTF();
    String product = istr.readUTF();
    int serial = istr.readInt();
    // target is set before the tag check, so it is filled even when the tag does not match and an
    // exception follows.
    target = new LMTarget(product, customer, serial);
    if (tag.equals(PROD_TAG))
    {
      licenceType = PRODUCT_LICENSE;
      seats = istr.readInt();
      expiry = ExpiryDate.read(istr);
      RSAexp = readBigInt(istr);
      RSAmod = readBigInt(istr);

      istr.close();
      // The format comes from the decoder after the whole block has been read.
      format = decryptor.getFormat();
      this.licenseType = licenceType;
    }
    else
    {
      // Any tag other than PROD_TAG rejects the key; both constructors turn this into
      // LMLicenseException.
      throw new IOException("The license key has been tampered with.");
    }
  }

  /**
   * Return the customer name of this license.
   *
   * @return the customer name of this license
   */
  public String getCustomer()
  {
    return target.getCustomer();
  }

  /**
   * Return the product name for this license.
   *
   * @return the product name for this license
   */
  public String getProduct()
  {
    return target.getProduct();
  }

  /**
   * Return the serial number of this license.
   *
   * @return the serial number of this license
   */
  public int getSerial()
  {
    return target.getSerial();
  }
  /**
   * Return the LMTarget (license type) for this keyfile.
   * 
   * @return LMTarget, the license type
   */
  public LMTarget getTarget()
  {
    return target;
  }

  /**
   * Return the license type of this keyfile.
   *
   * @return byte the license type
   */
  public byte getLicenseType()
  {
    return licenseType;
  }

  /**
   * Return expiry date of this key
   */
  public ExpiryDate getExpiry()
  {
    return expiry;
  }

  /**
   * Return the expiry time of this key as offset timestamp
   */
  public long getExpiryTime()
  {
    return expiry.getTime();
  }

  /**
   * Return <code>BigInteger</code> modulus key item
   *
   * @return the modulus key item
   */
  public BigInteger getModulus()
  {
    return RSAmod;
  }

  /**
   * Return <code>BigInteger</code> public exponent key item
   *
   * @return the public exponent key item
   */
  public BigInteger getExponent()
  {
    return RSAexp;
  }

  /**
   * Return the number of concurrent seats authorized for use by this key
   *
   * @return the number of concurrent seats authorized for use by this key
   */
  public int getSeatCount()
  {
    return seats;
  }

  /**
   * Return the attribute key-value pairs specified in the XML key element, if
   * any.
   * 
   * @return Map the attributes of the XML element, if any
   */
  public Map getAttributes()
  {
    // Read-only view of the live map; attempts to change it throw UnsupportedOperationException.
    return Collections.unmodifiableMap(attributes);
  }

  /**
   * Return the key string
   *
   * @return String the key string
   */
  public String getKeyString()
  {
    return keyString;
  }

  /**
   * Return the file format
   * 
   * @return byte that is the file format
   */
  public byte getFormat()
  {
    return format;
  }

  /**
   * Given the Element containing the entire keyblock, get the keyblock String
   * from it.
   */
  private String getKeyBlock(Element e)
  {
    // getText returns only the root's text, so the descriptive comment written by write is not
    // part of the key.
    String s = e.getText();
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      if (! Character.isWhitespace(c))
        buf.append(c);
    }
    return buf.toString();
  }

  /**
   * Read and return a <code>BigInteger</code> from the given
   * <code>DataInputStream</code>.
   */
  public static BigInteger readBigInt(DataInputStream istr)
    throws IOException
  {
    // The length is a signed short, so only arrays of up to 32767 bytes round-trip with
    // writeBigInt.
    short len = istr.readShort();
    byte[] bytes = new byte[len];
    istr.readFully(bytes);
    // The bytes are big-endian two's complement, as toByteArray produces, so the sign is
    // preserved.
    return new BigInteger(bytes);
  }

  /**
   * Write a <code>BigInteger</code> to the given
   * <code>DataOutputStream</code>.
   */
  public static void writeBigInt(DataOutputStream ostr, BigInteger value)
    throws IOException
  {
    // toByteArray may add a leading zero byte to keep a positive value positive, and the written
    // length counts it: 255 encodes as 00 FF with length 2.
    byte[] bytes = value.toByteArray();
    ostr.writeShort(bytes.length);
    ostr.write(bytes);
  }

  public void write(File file)
    throws IOException
  {
    // Writes the stored keyString unchanged; the decoded fields appear only in the comment and are
    // not re-encrypted.
    Element root = new Element(ROOT_ELEMENT_NAME);
    Document doc = new Document(root);

    // Add comment describing key attributes
    StringBuffer comment = new StringBuffer();
    // Whitespace text nodes give the file its line layout around the comment and the key lines.
    root.addContent("\n\n  ");
    if (licenseType == PRODUCT_LICENSE)
      comment.append(" PRODUCT KEY DEFINITION\n");
    // The comment is for readers only; the constructor reads just the root text, so editing it
    // does not change the key.
    comment.append("       Customer: " + getCustomer() + "\n");
    comment.append("       Product:  " + getProduct() + "\n");
    comment.append("       Serial:   " + getSerial() + "\n");
    if (licenseType == PRODUCT_LICENSE)
    {
      comment.append("       Seats:    " + seats + "\n");
      if (expiry != null)
        comment.append("       Expires:  " + expiry + "\n");
    }
    comment.append("  ");
    root.addContent(new Comment(comment.toString()));
    root.addContent("\n");

    // Add the key block
    int len = this.keyString.length();
    int off = 0;
    while (len > 0)
    {
      // Splits the key into lines of at most 64 characters: a 150-character key gives 64, 64 and
      // 22. getKeyBlock removes the breaks on reading.
      int n = Math.min(len, 64);
      String line = this.keyString.substring(off, off+n);
      root.addContent("\n  ");
      root.addContent(line);
      len -= n;
      off += n;
    }
    root.addContent("\n");

    // Output the file
    XMLOutputter out = new XMLOutputter();
    FileOutputStream ostr = new FileOutputStream(file);
    out.output(doc, ostr);
    ostr.close();
  }

  /**
   * Opens the key chooser; the constructor itself ends the process through System.exit.
   */
  public static void main(String[] args)
  {
    new KeyFile();
  }
}
