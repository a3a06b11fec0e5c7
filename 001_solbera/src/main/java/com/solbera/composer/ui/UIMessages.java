/*
 * Looks up localized UI strings from one resource bundle loaded when the class initializes. A
 * missing key yields the key between exclamation marks, so "title" gives "!title!".
 */
package com.solbera.composer.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UIMessages {
	private static final String BUNDLE_NAME = "com.solbera.composer.ui.UIMessages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private UIMessages() {
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
