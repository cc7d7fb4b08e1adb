/*
 * Each constant carries a property key string, and propName returns that key or, if none was
 * given, the constant's own name.
 */
package com.dormelio.groupware;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
		LABEL_WBDEFAULTGROUPNAME("Label.WBDefaultGroupName"),
		LABEL_WBDEFAULTSCREENNAME("Label.WBDefaultScreenName");

		private String	propertyName;

		private StringsProperties()
		{
		}

		private StringsProperties(String propName)
		{
				this.propertyName	= propName;
		}

		public String propName()
		{
				// A constant built without a key leaves propertyName null, so name() is used
				// instead.
				return (propertyName == null) ? name() : propertyName;
		}
}
