package com.dormelio.platform.macos;

import com.apple.mrj.macos.libraries.InterfaceLib;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Provides Mac OS memory and RAM information. Memory figures come from native
 * {@code InterfaceLib} calls; RAM sizes come from Gestalt, which is accessed
 * through reflection on com.apple.mrj.macos.generated.GestaltFunctions and
 * GestaltConstants.
 */
public final class MacMemoryFunctions implements InterfaceLib
{
   private static Integer kPhysicalRAM = getGestaltSelector("gestaltPhysicalRAMSize");
   private static Integer kLogicalRAM = getGestaltSelector("gestaltLogicalRAMSize");
   private static Method systemGestalt = null;

   static
   {
      try
      {
         Class c = Class.forName("com.apple.mrj.macos.generated.GestaltFunctions");
         systemGestalt = c.getMethod("Gestalt", new Class[] {Integer.TYPE, int[].class});
      }
      catch (Exception ex) {}
   }

   /**
    * Return the possible growth of the Mac OS heap.
    *
    * @return  Value returned by native TempFreeMem() call in {@code InterfaceLib}.
    */
   public static Long getAvailHeapExpansion()
   {
      return new Long(TempFreeMem());
   }

   /**
    * Return the free memory available to the application.
    *
    * @return  Value returned by native FreeMem() call in {@code InterfaceLib}.
    */
   public static Long getAppFree()
   {
      return new Long(FreeMem());
   }

   /**
    * Return the system-reported physical RAM.
    *
    * @return  Value returned by Gestalt for the gestaltPhysicalRAMSize selector.
    */
   public static Long getPhysicalRAM()
   {
      return new Long(getGestalt(kPhysicalRAM));
   }

   /**
    * Return the system-reported logical RAM. This and getPhysicalRAM() may be
    * different.
    *
    * @return  Value returned by Gestalt for the gestaltLogicalRAMSize selector.
    */
   public static Long getLogicalRAM()
   {
      return new Long(getGestalt(kLogicalRAM));
   }

   /**
    * Native TempFreeMem() call in {@code InterfaceLib}.
    */
   private static native int TempFreeMem();

   /**
    * Native FreeMem() call in {@code InterfaceLib}.
    */
   private static native int FreeMem();

   private static Integer getGestaltSelector(String name)
   {
      try
      {
         Class c = Class.forName("com.apple.mrj.macos.generated.GestaltConstants");
         Field f = c.getField(name);
         return new Integer(f.getInt(null));
      }
      catch (Exception ex) {
         return null;
      }
   }

   /**
    * Invoke Gestalt for the given selector.
    *
    * @param selector  Gestalt selector code
    * @return  Value reported by Gestalt.
    * @throws RuntimeException if Gestalt can't be invoked or reports an error.
    */
   private static int getGestalt(Integer selector)
   {
      int[] val = new int[1];

      val[0] = 0;
      short err = -1;
      try
      {
         err = ((Number) systemGestalt.invoke(null, new Object[] {selector, val})).shortValue();
      }
      catch (Exception ex)
      {
         throw new RuntimeException("Error invoking Gestalt via '" +
                                    String.valueOf(systemGestalt) + "': " + ex.toString());
      }
      if (err != 0) throw new RuntimeException("Mac OS error " + err + " in Gestalt (" + selector + ")");
      return val[0];
   }
}
