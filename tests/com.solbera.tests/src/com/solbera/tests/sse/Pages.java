package com.solbera.tests.sse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.w3c.dom.Node;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;
import com.solbera.composer.ui.wrappers.DocumentRangeWrapper;
import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.composer.ui.wrappers.SelectionWrapper;
import com.solbera.swt.composer.HyperComposer;

/**
 * Pages of a workspace project opened in the visual editor, as a user opens them.
 */
public class Pages {

	/**
	 * A condition the UI reaches while its events are processed.
	 */
	public interface Condition {
		/**
		 * Checked before each event the UI processes, and once more at the deadline.
		 */
		boolean holds();
	}

	public static IProject project() throws CoreException {
		// All pages share this one project; it is created on first use and reused afterwards.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("pages"); //$NON-NLS-1$
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	public static IFile create(String name, String content) throws CoreException {
		IFile file = project().getFile(name);
		ByteArrayInputStream source = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		// An existing file is overwritten, so the same name can serve again across tests and runs.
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
		// The default editor of the file must be HTMLVisualEditor, or the cast fails.
		final HTMLVisualEditor editor = (HTMLVisualEditor) IDE.openEditor(page(), file);
		waitFor(new Condition() {
			public boolean holds() {
				// The DOM document is null until the composer has loaded; a page with an empty
				// body never meets this and fails after the timeout.
				return editor.getDOMDocument() != null && body(editor).hasChildNodes();
			}
		});
		return editor;
	}

	public static org.w3c.dom.Element body(HTMLVisualEditor editor) {
		return first(editor, "BODY"); //$NON-NLS-1$
	}

	/**
	 * @return the first element of the tag in the design page's document, or null
	 */
	public static org.w3c.dom.Element first(HTMLVisualEditor editor, String tag) {
		return (org.w3c.dom.Element) editor.getDOMDocument().getElementsByTagName(tag).item(0);
	}

	/**
	 * Shows the page of the given index (0 design, 1 source), as a click on its tab does.
	 */
	public static void showPage(HTMLVisualEditor editor, int index) throws Exception {
		// setActivePage is protected in MultiPageEditorPart, hence reflection; flush lets the page
		// switch take effect.
		java.lang.reflect.Method setActivePage = org.eclipse.ui.part.MultiPageEditorPart.class.getDeclaredMethod("setActivePage", int.class); //$NON-NLS-1$
		setActivePage.setAccessible(true);
		setActivePage.invoke(editor, Integer.valueOf(index));
		flush();
	}

	/**
	 * @return the document of the editor's source page
	 */
	public static IDocument source(HTMLVisualEditor editor) {
		// The visual editor adapts to the text editor of its source page.
		ITextEditor textEditor = editor.getAdapter(ITextEditor.class);
		return textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
	}

	/**
	 * Waits until the source holds the text, ignoring the case of the markup, and fails when it does not.
	 */
	public static void waitForSource(final HTMLVisualEditor editor, final String text) {
		waitFor(() -> source(editor).get().toLowerCase().contains(text.toLowerCase()));
		// waitFor returns without asserting when interrupted; this check still fails then, with
		// the source text as message.
		org.junit.Assert.assertTrue(source(editor).get(), source(editor).get().toLowerCase().contains(text.toLowerCase()));
	}

	/**
	 * Selects in the composer from the start node and offset to the end ones, as a user does.
	 */
	public static void select(HTMLVisualEditor editor, Node start, int startOffset, Node end, int endOffset) {
		HyperComposer composer = editor.getHyperComposer();
		RangeWrapper range = new DocumentRangeWrapper(composer.getDocument()).createRange();
		range.setStart(start, startOffset);
		range.setEnd(end, endOffset);
		// Earlier ranges are dropped so the selection holds just this one.
		composer.getSelection().removeAllRanges();
		new SelectionWrapper(composer.getSelection()).addRange(range);
		flush();
	}

	/**
	 * Answers the next dialog that opens: types the texts into its text fields, in order, and
	 * presses its default button.
	 */
	public static void answerDialog(final String... texts) {
		final Display display = Display.getCurrent();
		// Shells open before the call; the dialog to answer is a new one.
		final java.util.List<Shell> before = java.util.Arrays.asList(display.getShells());
		// Polls every 100 ms on the UI thread, because the dialog opens modally after this
		// returns; without a matching dialog it keeps polling.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell dialog : display.getShells()) {
					if (!before.contains(dialog) && dialog.isVisible() && dialog.getDefaultButton() != null) {
						// A one-element array, so the recursive fill shares one index into texts.
						fill(dialog, texts, new int[1]);
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static void fill(Control control, String[] texts, int[] next) {
		// Read-only fields are skipped; surplus texts are ignored and surplus fields stay as they
		// are.
		if (control instanceof Text && (control.getStyle() & SWT.READ_ONLY) == 0 && next[0] < texts.length) {
			((Text) control).setText(texts[next[0]++]);
		} else if (control instanceof org.eclipse.swt.widgets.Composite) {
			Control[] children = ((org.eclipse.swt.widgets.Composite) control).getChildren();
			for (int i = 0; i < children.length; i++)
				fill(children[i], texts, next);
		}
	}

	/**
	 * Processes the UI's events until the condition holds, for at most 10 seconds; fails when it does not.
	 */
	public static void waitFor(Condition condition) {
		Display display = Display.getCurrent();
		// Ten seconds from now.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			// Sleeps only when no event was pending, so a busy queue is not slowed.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt ends the wait without the final assertion.
					return;
				}
			}
		}
		// Checked once more, so a condition met just at the deadline still passes.
		org.junit.Assert.assertTrue("the UI did not reach the condition in time", condition.holds()); //$NON-NLS-1$
	}

	/**
	 * Processes the pending events of the UI.
	 */
	public static void flush() {
		Display display = Display.getCurrent();
		// Stops at the first moment no event is pending; later asynchronous work is not awaited.
		while (display.readAndDispatch()) {
		}
	}

	public static void closeAll() {
		// false: changed editors close without a save prompt and their changes are dropped.
		page().closeAllEditors(false);
		flush();
	}
}
