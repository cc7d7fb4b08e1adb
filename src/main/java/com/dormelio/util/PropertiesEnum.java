package com.dormelio.util;

/**
 * Interface for enum-type classes containing values for system properties.
 */
public interface PropertiesEnum
{

    /**
     * Get the name of the system property that corresponds
     * to this constant.
     *
     * @return the name of the system property.
     */
    String propName();

}
