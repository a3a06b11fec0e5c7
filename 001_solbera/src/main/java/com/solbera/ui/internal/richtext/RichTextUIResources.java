package com.solbera.ui.internal.richtext;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class RichTextUIResources {
	public static final String TOOL = "full/ctool16/";
	public static final String OBJ = "full/obj16/";
	
	/**
	 * Returns the image for the given icon name, registering its
	 * descriptor first if needed.
	 *
	 * @param name the icon name relative to the icons folder
	 * @return the image
	 */
	public static Image getImage(String name) {
		ImageRegistry registry = Activator.getDefault().getImageRegistry();
		// make sure you call this method before getting images
		getImageDescriptor(name);
		// The registry builds the image from the descriptor registered above and keeps ownership
		// of it, so callers must not dispose the returned image.
		return registry.get(name);
	}

	/** 
	 * Returns an image descriptor for an image.
	 */
	public static ImageDescriptor getImageDescriptor(String name) {
		URL imagePath = getImagePath(name);
		ImageRegistry registry = Activator.getDefault().getImageRegistry();
		// look for descriptor in registry
		ImageDescriptor desc = registry.getDescriptor(name);
		// Only the first request for a name creates a descriptor. Later calls reuse it, keyed by
		// the name alone.
		if (desc == null) {
			desc = ImageDescriptor.createFromURL(imagePath); 
			registry.put(name, desc);
		}
		return desc;
	}

	public static URL getImagePath(String name) {
		// Names are relative to the icons folder, e.g. OBJ + "a.gif" resolves to
		// "/icons/full/obj16/a.gif". Bundle.getEntry returns null when no such entry exists.
		IPath path = new Path("/icons/").append(name);
		Bundle bundle = Activator.getDefault().getBundle();
		URL url = bundle.getEntry(path.toPortableString());
		return url;
	}
}
