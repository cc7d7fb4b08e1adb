/*
 * Callback handed to registerTextModule that receives a FeedSubscription for backlog handling.
 */
package com.dormelio.groupware.module.contentcapture;

public interface BacklogCallback 
    {
    /**
     * backlog callback.
     */
    public void backlogCallback(FeedSubscription feedSubscription);
    }
