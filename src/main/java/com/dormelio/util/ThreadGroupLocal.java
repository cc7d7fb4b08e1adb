package com.dormelio.util;

/**
 * A thread group for threads that belong together; Debug's ExTRA group
 * extends it to trap the uncaught exceptions of the threads it holds.
 */
public class ThreadGroupLocal extends ThreadGroup
{
    /**
     * Creates a group under the current thread's group.
     *
     * @param name the group name
     */
    public ThreadGroupLocal(String name)
    {
        super(name);
    }


    /**
     * Creates a group under the given parent group.
     *
     * @param parent the parent group
     * @param name   the group name
     */
    public ThreadGroupLocal(ThreadGroup parent, String name)
    {
        super(parent, name);
    }
}
