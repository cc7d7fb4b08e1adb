/*
 * Forwards the capture and echo status checks and text-module registration to AttendeeService's
 * static methods, so callers can hold an instance instead of calling the service class directly.
 */
package com.dormelio.groupware.module.contentcapture;

import javax.swing.ImageIcon;

public class AttendeeServiceClerk 
    {

    public boolean isCapturingData()
        {
        return AttendeeService.isCapturingData();
        }

    /**
     * 
     * Registers a text input (Chat type) content stream
     */
    public AttendeeService registerTextModule(String moduleName,String feedName,
                                        BacklogCallback callback,
                                        AttendeeTextInput textInput,ImageIcon icon,
                                        byte panelMode,byte layer)
        {
        return AttendeeService.registerTextModule(moduleName,feedName,callback,textInput,icon,panelMode,layer);
        }
    
    public boolean isEchoingData()
        {
        return AttendeeService.isEchoingData();
        }
    
    }
