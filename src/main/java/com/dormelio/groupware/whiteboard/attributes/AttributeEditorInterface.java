package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.TabPropertiesChangeListener;

import javax.swing.border.Border;

/**
 * An editor of attributes in the tool properties panel. An attribute names
 * its editor's class; the panel makes one editor for each kind and hands it
 * the attributes of the selected tools.
 */
public interface AttributeEditorInterface
{
	/**
	 * @return a new editor of this kind
	 */
	public AttributeEditorInterface newInstance();

	public void addAttribute(AbstractAttribute attribute);

	/**
	 * @return true if the editor has no attributes left
	 */
	public boolean removeAttribute(AbstractAttribute attribute);

	/**
	 * Sets the edited values into the attributes.
	 */
	public void applyChanges();

	/**
	 * @return true if the edited values can be applied
	 */
	public boolean isApplyValid();

	/**
	 * Shows the values of the attributes again.
	 */
	public void evaluateAttributes();

	public String getTabName();

	public String getDisplayName();

	public void addTabPropertiesChangeListener(TabPropertiesChangeListener listener);

	public Border getBorder();
}
