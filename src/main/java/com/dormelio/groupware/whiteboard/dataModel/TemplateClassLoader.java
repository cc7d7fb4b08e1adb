package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A Class load used to locate and load classes out of
 * the Plug Ins.
 */

public class TemplateClassLoader extends ClassLoader
{
  /**
   * Reads the bytes of a class file located under classDir.
   */
  public byte[] readClassFile(String className, String classDir)
  {
    byte[] bytes = null;
    int size = 0;
    byte[] B = null;

    FileInputStream in = null;

    // classDir is prefixed as it is, so it must end with a separator: "a.b.C" under "/plugins/"
    // gives "/plugins/a/b/C.class".
    String classFileName = className.replace('.', File.separatorChar)
                             + ".class";
    String fullClassPath = classDir + classFileName;

    File inFile = null;

    try
    {
      inFile = new java.io.File(fullClassPath);
      in = new FileInputStream(inFile);
      // The file length is cast to int and sizes the buffer.
      size = (int) inFile.length();

      B = new byte[size];
      bytes = B;
      try
      {
        new java.io.DataInputStream(in).readFully(B);
      }
      catch (IOException e)
      {
        // On a read error the allocated array is still returned; null comes back only when the
        // file cannot be opened.
        LogSupport.error("Exception trying to read the class file");
      }
    }
    catch (FileNotFoundException e1)
    {
      LogSupport.error("File " + inFile.toString() + " doesn't exist");
    }
    finally
    {
      if (in!=null)
      {
        try
        {
          in.close();
        }
        catch (Exception e)
        {
        }
      }
    }

    return bytes;
  }


  ClassLoader parent = null;    

  public TemplateClassLoader()
  {
  	super();
  	// The loader of this class; null when that is the bootstrap loader, and findSystemClass is
  	// used then.
  	parent = getClass().getClassLoader();
  }


  // Delegate to the parent loader, or to the system loader if there is none

  @Override
  public synchronized Class loadClass(String className, boolean resolve)
  throws ClassNotFoundException
  {

    // Classes come only from findLoadedClass or the parent or system loader; bytes from
    // readClassFile are not defined here.
    Class newClass = null;

    // Use the class if it has already been loaded.
    newClass = findLoadedClass(className);
    if (newClass == null)
    {
      // A class found up the parent chain is used even when a plugin
      // provides a class with the same name.
      if (parent != null)
      {
        newClass = parent.loadClass(className);
      }
      else
      {
        newClass = findSystemClass(className);
      }
    }

    // Resolution applies to classes from any source, including ones already loaded.
    if (resolve == true)
    {
      resolveClass(newClass);
    }

    return newClass;
  }

}
