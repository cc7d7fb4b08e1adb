package com.dormelio.lm.prodkeygen;

import com.dormelio.lm.LMLicenseException;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog that shows the contents of a product key file.
 */
public class KeyDisplayDialog extends JDialog
{
  /**
   * Create the dialog for the given key file.
   *
   * @param owner the owning frame, or <code>null</code>
   * @param file the key file to show
   *
   * @exception LMLicenseException if the key file cannot be decoded
   */
  public KeyDisplayDialog(Frame owner, File file)
    throws LMLicenseException
  {
    super(owner, "Product Key - " + file.getName(), true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Decoding happens first, so a key that does not decode never opens a window.
    KeyFile key = new KeyFile(file);

    JPanel fields = new JPanel(new GridBagLayout());
    fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;

    addField(fields, gbc, "File:", file.getAbsolutePath());
    addField(fields, gbc, "License type:",
      key.getLicenseType() == KeyFile.PRODUCT_LICENSE ? "Product license" :
      String.valueOf(key.getLicenseType()));
    addField(fields, gbc, "Format:", String.valueOf(key.getFormat()));
    addField(fields, gbc, "Customer:", key.getCustomer());
    addField(fields, gbc, "Product:", key.getProduct());
    addField(fields, gbc, "Serial:", String.valueOf(key.getSerial()));
    addField(fields, gbc, "Seats:", String.valueOf(key.getSeatCount()));
    addField(fields, gbc, "Expires:", String.valueOf(key.getExpiry()));
    Iterator attrs = key.getAttributes().entrySet().iterator();
    while (attrs.hasNext())
    {
      Map.Entry attr = (Map.Entry) attrs.next();
      addField(fields, gbc, attr.getKey() + ":", String.valueOf(attr.getValue()));
    }

    // The long values go in the text area, where they wrap.
    JTextArea block = new JTextArea("Key block:\n" + key.getKeyString() +
      "\n\nSignature exponent (hex):\n" + key.getExponent().toString(16) +
      "\n\nSignature modulus (hex):\n" + key.getModulus().toString(16), 12, 48);
    block.setEditable(false);
    block.setLineWrap(true);
    block.setFont(new Font("Monospaced", Font.PLAIN, 11));
    JScrollPane blockPane = new JScrollPane(block);
    blockPane.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(0, 12, 0, 12),
      BorderFactory.createEtchedBorder()));

    JButton close = new JButton("Close");
    close.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        }
      });
    JPanel buttons = new JPanel(new BorderLayout());
    buttons.setBorder(BorderFactory.createEmptyBorder(6, 12, 12, 12));
    buttons.add(close, BorderLayout.EAST);
    getRootPane().setDefaultButton(close);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(fields, BorderLayout.NORTH);
    getContentPane().add(blockPane, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * Add one label and value row to the field panel.
   */
  private static void addField(JPanel panel, GridBagConstraints gbc,
    String label, String value)
  {
    gbc.gridx = 0;
    gbc.insets.left = 0;
    panel.add(new JLabel(label), gbc);
    gbc.gridx = 1;
    gbc.insets.left = 8;
    JLabel v = new JLabel(value);
    v.setFont(v.getFont().deriveFont(Font.BOLD));
    panel.add(v, gbc);
    gbc.gridy++;
  }
}
