/*
 * Exposes a module's name, display name and icon.
 */
package com.dormelio.groupware.module.messaging;

import javax.swing.Icon;

public interface ModulePublisherInfo
{
    public String getNameOfModule();

    public String getDisplayNameOfModule();

    public Icon getModuleIcon();

}
