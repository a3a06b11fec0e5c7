package com.solbera.core.util;

import com.solbera.ui.internal.richtext.Activator;
import com.solbera.ui.util.ViewManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Workbench helpers of the composer actions.
 */
public class UIUtil {

	private UIUtil() {
	}

	/**
	 * Opens the file in its default editor in the active page (or the editor already open on it).
	 * 
	 * @param file a workspace file
	 */
	public static void openFile(IFile file) {
		IWorkbenchPage page = ViewManager.getActivePage();
		// Without an active page nothing is opened and nothing is reported.
		if (page == null)
			return;
		try {
			IDE.openEditor(page, file);
		} catch (PartInitException e) {
			// Failures are only logged, not shown. This requires a started plug-in, since
			// getDefault is null otherwise.
			Activator.getDefault().getLog().log(e.getStatus());
		}
	}
}
