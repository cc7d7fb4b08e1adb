package com.dormelio.util.event;

/**
 * Provides data (such as the index of a recording) to those who ask for it.
 */
public interface DataProvider
{
}
