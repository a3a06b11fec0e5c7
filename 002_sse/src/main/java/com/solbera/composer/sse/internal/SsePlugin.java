package com.solbera.composer.sse.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.solbera.composer.sse plug-in.
 */
public class SsePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.solbera.composer.sse"; //$NON-NLS-1$

	private static SsePlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start and cleared before super.stop, so getDefault is non-null only
		// while the plug-in runs.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, or null when the plug-in is not started
	 */
	public static SsePlugin getDefault() {
		return plugin;
	}
}
