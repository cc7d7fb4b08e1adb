package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Thrown when media does not fit in the media cache.
 */
public class MediaFullException extends RuntimeException
{
	public MediaFullException(String message)
	{
		super(message);
	}
}
