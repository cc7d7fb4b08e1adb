package com.dormelio.groupware.agenda;

import com.dormelio.util.PropertiesEnum;

/**
 * String property names used by the agenda module.
 */
public enum StringsProperties implements PropertiesEnum
{
    AGENDARESPONDER_INDEXICON("AgendaResponder.indexIcon"),
    AGENDARESPONDER_INDEXTOPICCHANGED("AgendaResponder.indexTopicChanged");

    private String propertyName;


    /**
     * Constructor
     */
    StringsProperties()
    {
    }
    
    /**
     * Constructor
     */
    StringsProperties(String propName)
    {
        this.propertyName = propName;
    }

    /**
     * Return the name of the property as a string.
     * @return String
     */
    public String propName()
    {
        // A constant declared without a property name falls back to its own constant name.
        return propertyName == null? name() : propertyName;
    }
}
