/*
 * Each test opens its dialog on the workbench window's shell without blocking, so the test can
 * check the dialog's state and then close it itself. The after-method calls Pages.closeAll so that
 * pages opened by one test do not carry over into the next.
 */
package com.solbera.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

import com.solbera.tests.sse.Pages;
import com.solbera.ui.dialogs.BaseDialog;
import com.solbera.ui.dialogs.PathHandlerProvider;
import com.solbera.ui.dialogs.WorkspaceFileSelectionDialog;

/**
 * The dialogs of the composer actions and of the extension API, opened as their callers open them.
 */
public class DialogsTest {

	@After
	public void closeEditors() {
		Pages.closeAll();
	}

	private static Shell shell() {
		return Pages.page().getWorkbenchWindow().getShell();
	}

	@Test
	public void aDialogWithoutMessageAreaKeepsItsErrors() {
		// The two slots record hasErrors() after setError and again after removeError, and the
		// anonymous subclass can write into them because the array is final.
		final boolean[] errors = new boolean[2];
		BaseDialog dialog = new BaseDialog(shell(), false) {
			protected String getDefaultTitle() {
				return "Classes"; //$NON-NLS-1$
			}

			protected void createContentArea(Composite parent) {
				Text text = new Text(parent, SWT.BORDER);
				setError(text, "wrong"); //$NON-NLS-1$
				errors[0] = hasErrors();
				removeError(text);
				errors[1] = hasErrors();
			}
		};
		// Without this, open() would run the event loop until the dialog closed, and the test
		// would never reach close().
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.close();
		// createContentArea ran inside open(), so both slots are set by now.
		assertTrue(errors[0]);
		assertFalse(errors[1]);
	}

	@Test
	public void theFileDialogOpensOnTheFileSelectedBeforeWithItsRelativePath() throws Exception {
		// the path handler works from the page open in the editor
		Pages.open(Pages.create("browser.html", "<html><body><p>Hello</p></body></html>")); //$NON-NLS-1$ //$NON-NLS-2$
		IFile target = Pages.create("target.html", "<html></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The path handler is taken after browser.html is open in the editor.
		WorkspaceFileSelectionDialog dialog = new WorkspaceFileSelectionDialog(shell(), new PathHandlerProvider().getPathHandler());
		dialog.setSelectedResource(target);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The resource selected before open() is expected to come back as the bare name
			// target.html.
			assertEquals("target.html", dialog.getRelativePath()); //$NON-NLS-1$
		} finally {
			// Closing in finally keeps the dialog from staying open when the assertion fails.
			dialog.close();
		}
	}
}
