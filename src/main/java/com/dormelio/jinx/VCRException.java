package com.dormelio.jinx;

/**
 * Exception for errors when reading or writing VCR files.
 */
public class VCRException extends Exception
{
   /**
    * Checked, so every caller reading or writing VCR files must handle or declare it.
    */
   public VCRException()
   {
      super();
   }

   public VCRException(final String msg)
   {
      super(msg);
   }

   public VCRException(final String msg, final Throwable cause)
   {
      super(msg, cause);
   }
}
