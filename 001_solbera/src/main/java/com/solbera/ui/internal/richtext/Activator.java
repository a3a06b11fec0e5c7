package com.solbera.ui.internal.richtext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.solbera.ui plug-in: its images, resources and dialog settings.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solbera.ui"; //$NON-NLS-1$

	private static final String BUNDLE_NAME = "com.solbera.ui.internal.richtext.ActivatorResources"; //$NON-NLS-1$

	private static Activator plugin;

	private ResourceBundle resourceBundle;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start, so getDefault stays null until the plug-in has started.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop; the resource bundle is loaded again on its next use.
		plugin = null;
		resourceBundle = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, or null when the plug-in is not started
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @param path the path of the image in the plug-in, e.g. icons/ctool16/fit.gif
	 * @return the image descriptor, or null when the plug-in has no such image
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @param key the key in the plug-in's resource bundle
	 * @return the string of the key, or the key itself when the bundle has none
	 */
	public static String getResourceString(String key) {
		// Needs a started plug-in. A missing bundle throws MissingResourceException here, outside
		// the try, so only missing keys fall back to the key.
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		if (resourceBundle == null)
			resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
		return resourceBundle;
	}
}
