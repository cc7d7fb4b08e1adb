/*
 * Empty Guice module; MessageRouter resolves through its own @ImplementedBy default.
 */
package com.dormelio.groupware.module.messaging;

import com.google.inject.AbstractModule;

public class MessageRouterGuiceBindings extends AbstractModule
{
    protected void configure()
    {
    }
}
