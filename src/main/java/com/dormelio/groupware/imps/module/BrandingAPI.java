package com.dormelio.groupware.imps.module;

import com.dormelio.imps.ImpsAPI;

/**
 * An interface which defines a facility for extracting brandable strings from
 * modules.
 *
 */
public interface BrandingAPI extends ImpsAPI
{

   /** Returns the branded version of the given input token. */
   public String getBrandingString(String name);
 
}
