/*
 * ViewerFilter that keeps files whose extension matches one of the patterns, ignoring case, and
 * keeps every other resource. Elements that are not resources and do not adapt to IResource are
 * kept too. The preset arrays give common HTML, PHP and image extensions, and subclasses can
 * change the test by overriding checkResource.
 */
package com.solbera.ui.dialogs;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ExtensionFilter extends ViewerFilter {

	public static final String[] HTML_PATTERNS = {"html", "htm", "xhtml"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final String[] HTML_PHP_PATTERNS = {"html", "htm", "xhtml", "php", "phtml"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	public static final String[] IMAGE_PATTERNS = {"png", "gif", "jpeg", "jpg", "jpe", "bmp", "dib", "jfif", "ico"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
	/**
	 * Extensions without the leading dot, compared with IResource.getFileExtension.
	 */
	protected String[] patterns;
	
	public ExtensionFilter(String[] patterns) {
		setPatterns(patterns);
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
        IResource resource = null;
        if (element instanceof IResource)
            resource = (IResource) element;
        else if (element instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) element;
            resource = adaptable.getAdapter(IResource.class);
        }
        // An element with no resource is never filtered out.
        if (resource == null)
            return true;
		return checkResource(resource);
	}

	protected boolean checkResource(IResource resource) {
		// Folders and projects always pass here, whatever they contain.
		if(resource.getType() != IResource.FILE) return true;
		String ext = resource.getFileExtension();
		// Comparison ignores case, e.g. "Logo.PNG" has extension "PNG" and matches "png".
		for (int i=0;i<patterns.length;i++)
			if (patterns[i].equalsIgnoreCase(ext))
				return true;
		return false;
	}
	
	/**
	 * New patterns apply from the next select call; an open viewer shows the change only after it
	 * refreshes.
	 */
	public void setPatterns(String[] newPatterns) {
		this.patterns = newPatterns;
	}
}
