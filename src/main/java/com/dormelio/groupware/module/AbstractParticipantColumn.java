package com.dormelio.groupware.module;

import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;

import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

public abstract class AbstractParticipantColumn implements ParticipantInfoColumn
{
  protected String key             = null;
  protected String description     = null;
  protected String headerTooltip   = null;
  protected String headerTooltipChair = null;

  protected ImageIcon header     = null;


  /**
   * 0x4000 (16384) is the top of the allowed -0x4000..0x4000 range, the latest placement; it is
   * also the default.
   */
  protected int colPlacement     = 0x4000;

  /**
   * Constructs an empty column.
   */
  protected AbstractParticipantColumn()
  {
    // The description is an empty string here but null only if a caller passes null.
    this("", null, null, null, 0x4000);
  }

  /**
   * Sets description and header.  Defaults to rightward placement.
   */
  protected AbstractParticipantColumn(String desc, ImageIcon hdrIcon)
  {
    this(desc, hdrIcon, null, null, 0x4000);
  }

  /**
   * Constructs an empty column.
   * @param orderHint  an integer between -0x4000 and 0x4000 inclusive
   *                   indicating the client's preferred earliness/lateness for
   *                   this column.
   */
  protected AbstractParticipantColumn(int orderHint)
  {
    this("", null, null, null, orderHint);
  }

  /**
   * Sets description, header, and order hint.
   */
  protected AbstractParticipantColumn(String desc, ImageIcon hdrIcon, int orderHint)
  {
    this(desc, hdrIcon, null, null, orderHint);
  }

  /**
   * Sets the description, header, and tool tips.
   * @param desc           the decription of this column
   * @param hdrIcon        the icon shown at the top of the column
   * @param headerTip      the tool tip string shown when participants aren't chairs
   * @param headerChairTip the tool tip string show when the participant is a chair
   */
  protected AbstractParticipantColumn(
    String desc, ImageIcon hdrIcon, String headerTip, String headerChairTip, int orderHint)
  {
    // Both ends of the range are allowed; the same check guards setColOrderHint.
    if (orderHint > 0x4000 || orderHint < -0x4000)
      throw new IllegalArgumentException("Invalid default order hint: " + orderHint);

    description      = desc;
    header           = hdrIcon;
    headerTooltip    = headerTip;
    headerTooltipChair = headerChairTip;
    colPlacement     = orderHint;

    // The key defaults to the simple class name, for example "a.b.AccessInfoColumn" gives
    // "AccessInfoColumn". A name with no dot gives dot 0, so it is kept whole. A nested class
    // keeps its "Outer$Inner" form.
    String s = getClass().getName();
    int dot  = s.lastIndexOf('.') + 1;
    if (dot > 0 && dot < s.length())
      s = s.substring(dot);

    // Subclasses with the same simple name in different packages get the same key unless setKey
    // overrides it.
    key = s;
  }

  public String toString()
  {
    return "ParticipantInfoColumn {key=" + key + ",hint=" + getColOrderHint() + "}";
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String k)
  {
    key = k;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String desc)
  {
    description = desc;
  }

  public ImageIcon getHeaderIcon()
  {
    return header;
  }

  public void setHeaderIcon(ImageIcon icon)
  {
    header = icon;
  }

  public String getHeaderTooltip(boolean isChair)
  {
    // There is no fallback, so the chair tooltip can be null even when the plain one is set.
    if (isChair)
      return headerTooltipChair;

    return headerTooltip;
  }

  public void setHeaderTooltip(String tooltip, boolean isChair)
  {
    if (isChair)
      headerTooltipChair = tooltip;
    else
      headerTooltip = tooltip;
  }

  public void setColOrderHint(int orderHint)
  {
    if (orderHint > 0x4000 || orderHint < -0x4000)
      throw new IllegalArgumentException("Invalid default order hint: " + orderHint);

    colPlacement = orderHint;
  }

  public int getColOrderHint()
  {
    return colPlacement;
  }

  public abstract Class getValueClass();

  public abstract Object getValue(ClientInfo ci, ClientGroup cg);

  public abstract int getColumnWidth();

  public abstract boolean needsRepaint(String prop);

  /**
   * The default is no listeners; columns that watch client properties override both methods as a
   * pair.
   */
  public void addListeners(ClientList cl, PropertyChangeListener pcl)
  {
  }

  public void removeListeners(ClientList cl, PropertyChangeListener pcl)
  {
  }

  /**
   * Defines what happens when a user clicks on this column if it is not the
   * header or a participant group.
   * @param ci      the participant whose column was clicked
   * @param isChair <code>true</code> if the client is a chair
   */
  public abstract void handleClick(ClientInfo ci, boolean isChair);

  /**
   * Defines what happens when a user clicks on this column if it is a
   * participant group.
   * @param cg      the group whose column was clicked
   * @param isChair <code>true</code> if the client is a chair
   */
  public abstract void handleGroupClick(ClientGroup cg, boolean isChair);

  /**
   * Defines what happens when a user clicks on this column header.
   * @param isChair <code>true</code> if the client is a chair
   */
  public abstract void handleHeaderClick(boolean isChair);
}
