package com.dormelio.app;

/**
 * These constants select how the application framework positions a window.
 */
interface WindowConstants
{
    /**
     * This indicates that the window should be positioned offset from the
     * top application frame, or at the top left of the screen if there is
     * none.
     */
    
    public int STAGGERED=1;

    /**
     * This indicates that the window should be positioned horizontally
     * centered on the screen, a quarter of the free space from the top.
     */
    
    public int CENTERED=2;

}
