package com.solbera.core.util;

public interface IAbsoluteRelativePathHandler extends IRelativePathHandler
{
    /**
     * Chooses whether relative or absolute path handling is active.
     * 
     * @param isRelative
     */
    void setRelative(boolean isRelative);
    /**
     * True while the relative handler is active.
     */
    boolean getRelative();
}
