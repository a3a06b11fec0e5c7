/*
 * Delegates path conversion to one of two IRelativePathHandler instances given at construction,
 * selected by a relative/absolute flag. Both conversion methods forward to whichever handler is
 * currently active, so switching the mode changes the result of later calls only.
 */
package com.solbera.core.util;

import org.eclipse.core.resources.IResource;

public class AbsoluteRelativePathHandler implements IAbsoluteRelativePathHandler 
{
    IRelativePathHandler relativePathHandler;
    IRelativePathHandler absolutePathHandler;
    private IRelativePathHandler activePathHandler;
    
    public AbsoluteRelativePathHandler(IRelativePathHandler relativePathHandler, IRelativePathHandler absolutePathHandler)
    {
        this.relativePathHandler = relativePathHandler;
        this.absolutePathHandler = absolutePathHandler;
        
        // New instances start in relative mode.
        setRelative(true);
    }

    public boolean getRelative()
    {
        // Compares handler references, so if the same object was passed as both handlers this
        // always reports true, even after setRelative(false).
        if (activePathHandler == relativePathHandler)
            return true;
        return false;
    }

    public void setRelative(boolean isRelative)
    {
        if (isRelative)
            activePathHandler = relativePathHandler;
        else
            activePathHandler = absolutePathHandler;
    }
    
    /* (non-Javadoc)
     * @see com.solbera.core.util.IRelativePathHandler#absoluteToRelative(org.eclipse.core.resources.IResource)
     */
    public String absoluteToRelative(IResource target)
    {
        // Uses the handler chosen by the latest setRelative call.
        return activePathHandler.absoluteToRelative(target);
    }

    /* (non-Javadoc)
     * @see com.solbera.core.util.IRelativePathHandler#relativeToAbsolute(java.lang.String)
     */
    public IResource relativeToAbsolute(String path)
    {
        return activePathHandler.relativeToAbsolute(path);
    }
    
}
