package com.dormelio.groupware.whiteboard.attributes;

/**
 * Thrown when an image needs more memory than the whiteboard allows.
 */
public class ImageTooBigException extends RuntimeException
{
	public ImageTooBigException(String message)
	{
		super(message);
	}
}
