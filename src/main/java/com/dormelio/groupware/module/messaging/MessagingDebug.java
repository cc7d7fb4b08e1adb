/*
 * Holds the named debug flag used for message dispatch logging.
 */
package com.dormelio.groupware.module.messaging;

import com.dormelio.util.DebugFlag;

public class MessagingDebug
{
    /**
     * Logs message dispatching info
     */
    public static final DebugFlag DISPATCH = DebugFlag.get("groupware.messaging.dispatch");
}
