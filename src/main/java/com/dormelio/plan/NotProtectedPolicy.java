package com.dormelio.plan;

import com.dormelio.groupware.whiteboard.module.ProtectedPolicyAPI;

/**
 * Protection policy for Plan under which objects are not protected.
 */
public class NotProtectedPolicy implements ProtectedPolicyAPI {
    /**
     * The class holds no state; every instance returns the same fixed values.
     */
    public NotProtectedPolicy() {}

    /**
     * Return false - objects are not protected.
     */
    public boolean isActive() {
        return false;
    }

    /**
     * Return "Plan".
     */
    public String getProvider() {
        return "Plan";
    }

    /**
     * Return 48.
     */
    public byte getTier() {
        return 48;
    }
}
