package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.acl.ACLTerm;

/**
 * An owner of named access terms.
 */
public interface ACLList
{
	public ACLTerm getACLTerm(String name);

	public void addACLTerm(ACLTerm aclTerm);

	public void removeACLTerm(String name);

	/**
	 * @return the list whose terms apply where this one has none, or null
	 */
	public ACLList getACLParent();
}
