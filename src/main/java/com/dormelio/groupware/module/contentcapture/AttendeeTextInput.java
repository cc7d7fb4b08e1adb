/*
 * Callback handed to registerTextModule that receives text input as strings.
 */
package com.dormelio.groupware.module.contentcapture;

public interface AttendeeTextInput 
    {
    /**
     * text input.
     */
    public void textInput(String  text);
    }
