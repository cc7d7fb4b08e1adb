package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.acl.ACLTerm;

/**
 * Told when an access term of a screen changes.
 */
public interface ACLChangeListener
{
	public void onACLChange(ACLTerm aclTerm);
}
