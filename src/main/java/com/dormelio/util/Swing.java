package com.dormelio.util;

/**
 * Hands Runnables to the AWT/Swing event thread for Debug. While Swing is
 * in use (the default) the work goes to the default SwingRunner, which uses
 * the event dispatch thread when a display is present; once it is turned
 * off the work goes to a private serializer thread instead.
 */
class Swing
{
    private boolean useSwing = true;

    private SerializerThread thread = null;


    synchronized void setUseSwing(boolean use)
    {
        useSwing = use;
    }


    void invokeLater(Runnable r)
    {
        if (isUseSwing())
            SwingRunnerSupport.invokeLater(r);
        else
            getThread().invokeLater(r);
    }


    void invokeAndWait(Runnable r) throws InterruptedException
    {
        if (isUseSwing())
        {
            SwingRunnerSupport.invokeAndWait(r);
            return;
        }
        SerializerThread t = getThread();
        if (t.isProcessingThread())
        {
            r.run();
            return;
        }
        try
        {
            t.invokeAndWait(r);
        }
        catch (java.lang.reflect.InvocationTargetException ex)
        {
            Debug.exception(this, "invokeAndWait", ex.getCause(), true);
        }
    }


    boolean isEventThread()
    {
        if (isUseSwing())
            return SwingRunnerSupport.getInstance().isEventDispatchThread();
        return getThread().isProcessingThread();
    }


    void invokeOnEventThread(Runnable r)
    {
        if (isUseSwing())
            SwingRunnerSupport.invokeOnEventThread(r);
        else if (getThread().isProcessingThread())
            r.run();
        else
            getThread().invokeLater(r);
    }


    private synchronized boolean isUseSwing()
    {
        return useSwing;
    }


    private synchronized SerializerThread getThread()
    {
        if (thread == null)
            thread = new SerializerThread("Debug EDT Simulant", null);
        return thread;
    }
}
