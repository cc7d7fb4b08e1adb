package com.dormelio.jinx;

/**
 * Told when an {@link XmitWindow} closes or opens again.
 */
public interface XmitWindowListener
{
	void xmitWindowClosed(XmitWindow window, Object context);

	void xmitWindowOpened(XmitWindow window, Object context);
}
