/*
 * Stand-in for the maker's XULRunner configuration bundle: the real one sets up the
 * Mozilla runtime before a browser is created. Here it is a plain activator that
 * only lets callers activate the bundle through getDefault().
 */
package com.solbera.xulrunner.configuration;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
