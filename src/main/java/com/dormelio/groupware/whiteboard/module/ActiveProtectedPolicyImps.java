package com.dormelio.groupware.whiteboard.module;

/**
 * The whiteboard's own protection policy: protected whiteboards are protected. A host that
 * provides its own policy at a lower tier (the planner's NotProtectedPolicy, tier 48) wins
 * over this one.
 */
public class ActiveProtectedPolicyImps implements ProtectedPolicyAPI
{
    private final String provider;

    public ActiveProtectedPolicyImps(String provider)
    {
        this.provider = provider;
    }

    public boolean isActive()
    {
        return true;
    }

    public String getProvider()
    {
        return provider;
    }

    public byte getTier()
    {
        return 64;
    }
}
