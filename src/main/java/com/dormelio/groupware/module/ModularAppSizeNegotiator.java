package com.dormelio.groupware.module;

/**
 * Passed with a size request to a {@link ModularApp} by a module that takes part in working out
 * its size.
 */
public interface ModularAppSizeNegotiator
{
}
