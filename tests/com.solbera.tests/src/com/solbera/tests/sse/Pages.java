package com.solbera.tests.sse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;

/**
 * Pages of a workspace project opened in the visual editor, as a user opens them.
 */
public class Pages {

	/**
	 * A condition the UI reaches while its events are processed.
	 */
	public interface Condition {
		boolean holds();
	}

	public static IProject project() throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("pages"); //$NON-NLS-1$
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	public static IFile create(String name, String content) throws CoreException {
		IFile file = project().getFile(name);
		ByteArrayInputStream source = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(source, true, false, null);
		else
			file.create(source, true, null);
		return file;
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Opens the page in its default editor and waits until the composer shows its body.
	 */
	public static HTMLVisualEditor open(IFile file) throws PartInitException {
		final HTMLVisualEditor editor = (HTMLVisualEditor) IDE.openEditor(page(), file);
		waitFor(new Condition() {
			public boolean holds() {
				return editor.getDOMDocument() != null && body(editor).hasChildNodes();
			}
		});
		return editor;
	}

	public static org.w3c.dom.Element body(HTMLVisualEditor editor) {
		return (org.w3c.dom.Element) editor.getDOMDocument().getElementsByTagName("BODY").item(0); //$NON-NLS-1$
	}

	/**
	 * Processes the UI's events until the condition holds, for at most 10 seconds.
	 */
	public static void waitFor(Condition condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Processes the pending events of the UI.
	 */
	public static void flush() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
		}
	}

	public static void closeAll() {
		page().closeAllEditors(false);
		flush();
	}
}
