/*
 * Helper that a dialog calls from its lifecycle hooks to remember its position and size in a named
 * section of a plugin's dialog settings. The order is: configureShell stores the shell,
 * onCreateDialogArea loads the section or creates it, getInitialSize and getInitialLocation adjust
 * the defaults from the dialog's superclass, and onClose writes the shell's current bounds back.
 * The size and location fields carry the loaded values from onCreateDialogArea to the two getters.
 */
package com.solbera.ui.dialogs;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DialogSettingsSaver {
	
	private IDialogSettings rootSettings;
	private IDialogSettings settings;
	private Point location;
	private Point size;
	private Shell shell;
	private String sectionId;
	
	private static final String WIDTH = "width"; //$NON-NLS-1$
	private static final String HEIGHT = "height"; //$NON-NLS-1$
	private static final String X = "x"; //$NON-NLS-1$
	private static final String Y = "y"; //$NON-NLS-1$
	
	public DialogSettingsSaver(AbstractUIPlugin plugin, String sectionId, int defaultWidth, int defaultHeight) {
		
		rootSettings = plugin.getDialogSettings();
		this.sectionId = sectionId;
		// This default holds only until onCreateDialogArea replaces it with the stored size.
		size = new Point(defaultWidth,defaultHeight);
	}
		
	public void configureShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * The result is raised to at least the stored size, then clipped to the display's client area;
	 * e.g. super 300x200 and stored 500x400 on a 1280x720 area gives 500x400, while a stored width
	 * of 1500 gives 1280.
	 */
	public Point getInitialSize(Point superResult) {
		if (size != null) {
			superResult.x = Math.max(superResult.x, size.x);
			superResult.y = Math.max(superResult.y, size.y);
			// Get client area
	        Rectangle clientArea = shell.getDisplay().getClientArea();
			// clip it with client area
			superResult.x = Math.min(superResult.x, clientArea.width);
			superResult.y = Math.min(superResult.y, clientArea.height);
		}
		return superResult;
	}

	public Point getInitialLocation(Point initialSize, Point superResult) {
		// location is null when no x and y are stored, so the superclass placement is kept.
		if (location != null) {
            
            superResult.x = location.x;
            superResult.y = location.y;
            
            // Get client area
            Rectangle clientArea = shell.getDisplay().getClientArea();
			// shift it to fit into client area
			int xe = superResult.x + initialSize.x ;
			if (xe > clientArea.width) {
				superResult.x -= (xe - clientArea.width);				
			}
			int ye = superResult.y + initialSize.y ;
			if (ye > clientArea.height) {
				superResult.y -= (ye - clientArea.height);				
			}			
		} 
      
		return superResult;
	}

	public void onCreateDialogArea() {
		settings = rootSettings.getSection(sectionId);
		// A new section is seeded with the default size only; its missing x and y make getInt
		// throw NumberFormatException, so location becomes null on first use.
		if (settings == null) {
			settings = new DialogSettings(sectionId);
			rootSettings.addSection(settings);
			settings.put(WIDTH, size.x);
			settings.put(HEIGHT, size.y);
		}
		try {
			int x = settings.getInt(X);
			int y = settings.getInt(Y);
			location = new Point(x, y);
		} catch (NumberFormatException e) {
			location = null;
		}
        try {
        	int width = settings.getInt(WIDTH);
			int height = settings.getInt(HEIGHT);
        	size = new Point(width, height);
		} catch (NumberFormatException e) {
			size = null;
		} 
	}
	
	/**
	 * Needs onCreateDialogArea to have run first, since it writes into the loaded settings
	 * section.
	 */
	public void onClose() {    
		Point location = shell.getLocation();
		settings.put(X, location.x);
		settings.put(Y, location.y);
		Point size = shell.getSize();
		settings.put(WIDTH, size.x);
		settings.put(HEIGHT, size.y);
	}	
}
