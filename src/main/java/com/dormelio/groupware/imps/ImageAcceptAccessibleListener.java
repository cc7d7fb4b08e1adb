package com.dormelio.groupware.imps;

import java.util.EventListener;

/**
 * Told when an {@link ImageAcceptAPI} starts or stops accepting images.
 */
public interface ImageAcceptAccessibleListener extends EventListener
{
	void onAccessChange();
}
