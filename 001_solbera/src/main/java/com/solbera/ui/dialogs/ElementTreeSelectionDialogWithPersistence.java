/*
 * Element tree selection dialog that remembers its bounds between openings by forwarding its
 * window hooks to a DialogSettingsSaver. createSettingsSaver is called from the constructor, so an
 * override runs before the subclass's fields are set and may return a saver with another section
 * or default size; the default here is 500 by 400.
 */
package com.solbera.ui.dialogs;

import com.solbera.ui.internal.richtext.Activator;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class ElementTreeSelectionDialogWithPersistence extends ElementTreeSelectionDialog {

	private DialogSettingsSaver settingsSaver;

	public ElementTreeSelectionDialogWithPersistence(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
		super(parent, labelProvider, contentProvider);		
		settingsSaver = createSettingsSaver();
	}
	
	protected DialogSettingsSaver createSettingsSaver() {
		return new DialogSettingsSaver(Activator.getDefault(), "foo", 500, 400); //$NON-NLS-1$
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		settingsSaver.configureShell(shell);				
	}

	protected Point getInitialLocation(Point initialSize) {
		// The superclass location is computed first and replaced only when a stored location
		// exists.
		Point superLocation = super.getInitialLocation(initialSize);
		return settingsSaver.getInitialLocation(initialSize, superLocation);
	}

	protected Point getInitialSize() {
		return settingsSaver.getInitialSize(super.getInitialSize());
	}

	public boolean close() {
       // Bounds are saved before super.close disposes the shell.
       settingsSaver.onClose();
		return super.close();
	}

	protected Control createDialogArea(Composite parent) {		
		// Settings are loaded before the area is built, and JFace asks for the initial size and
		// location only after the contents exist, so the stored values are ready by then.
		settingsSaver.onCreateDialogArea();
		return super.createDialogArea(parent);
	}
	
}
