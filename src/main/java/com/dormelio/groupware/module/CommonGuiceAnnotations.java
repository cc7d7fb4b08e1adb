package com.dormelio.groupware.module;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Guice binding annotations shared by the engine and the modules.
 */
public interface CommonGuiceAnnotations
{
	/**
	 * Marks the application frame.
	 */
	@BindingAnnotation
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
	public @interface AppFrame
	{
	}
}
