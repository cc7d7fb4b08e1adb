package com.dormelio.util;

/**
 * Takes note of the components (modules and the like) a program is made of,
 * so their versions can be shown and reported.
 */
public interface ComponentRegistrar {
	/**
	 * Register a component.
	 * @param component    the component object (or its class)
	 */
	void registerComponent(Object component);
}
