/*
 * Stand-in for com.apple.mrj.macos.libraries.InterfaceLib of Apple's Mac OS Runtime for Java
 * (MRJ), which no registry serves. In MRJ a class implementing this marker interface has its
 * native methods bound to the Mac OS InterfaceLib shared library; it has no members. Used by
 * platform.macos.MacMemoryFunctions (classic Mac OS only; nothing loads it elsewhere).
 */
package com.apple.mrj.macos.libraries;

/**
 * Marks a class whose native methods live in the Mac OS InterfaceLib library.
 */
public interface InterfaceLib
{
}
