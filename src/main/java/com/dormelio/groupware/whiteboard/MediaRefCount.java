package com.dormelio.groupware.whiteboard;

/**
 * MediaRefCount maintains a count of references to a resource.
 */
public class MediaRefCount
{
   /** A count of the number of references to media. */
   int references = 0;

   /*******************************************************************************************************************
    * Add a reference to media represented by this class instance.
    ******************************************************************************************************************/
   public void addRef()
   {
      // The increment has no upper bound check.
      references++;
   }

   /*******************************************************************************************************************
    * Remove a reference to media represented by this class instance.
    * 
    * @return boolean true if after decrement there are no more references.
    ******************************************************************************************************************/
   public boolean removeRef()
   {
      // Removing from an empty count is clamped back to zero, so extra removeRef calls keep
      // returning true. For example, 0 becomes -1, is reset to 0, and the method reports empty.
      references--;
      if (references < 0)
      {
         references = 0;
      }
      return isEmpty();
   }

   /*******************************************************************************************************************
    * Returns the value of the isEmpty state.
    * 
    * @return boolean true if references to media are zero.
    ******************************************************************************************************************/
   public boolean isEmpty()
   {
      // Through addRef and removeRef the count never goes below zero, so this is true only for an
      // exact zero.
      return (references == 0);
   }

   /*******************************************************************************************************************
    * Get the number of references to the media attached to this instance.
    * 
    * @return int the number of references.
    ******************************************************************************************************************/
   public int getRefCount()
   {
      return references;
   }

   /*******************************************************************************************************************
    * Return a string representation of reference count.
    ******************************************************************************************************************/
   @Override
   public String toString()
   {
      return Integer.toString(references);
   }
}
