package com.solbera.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.solbera.composer.ui.actions.InsertOrEditImageAction;
import com.solbera.composer.ui.wrappers.DocumentRangeWrapper;
import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.composer.ui.wrappers.SelectionWrapper;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.ui.dialogs.ImageDialog;
import com.solbera.ui.dialogs.PathHandlerProvider;
import com.solbera.ui.util.IHyperComposerContainer;

/**
 * The image action inserts an image at the composer's selection, or edits the selected one, with
 * what the user answers in the image dialog.
 */
public class InsertOrEditImageActionTest {

	private final Shell shell = new Shell();

	private final HyperComposer composer = new HyperComposer(shell, SWT.NONE);

	/** the dialog as the user answers it: the url shown, then the url and alt typed */
	private final String[] dialog = new String[3];

	private final InsertOrEditImageAction action = new InsertOrEditImageAction(new PathHandlerProvider()) {
		protected int openDialog(ImageDialog imageDialog) {
			dialog[0] = imageDialog.getUrl();
			imageDialog.setUrl(dialog[1]);
			imageDialog.setAlt(dialog[2]);
			return Window.OK;
		}
	};

	@After
	public void disposeShell() {
		shell.dispose();
	}

	private void select(Node container, int start, int end) {
		RangeWrapper range = new DocumentRangeWrapper(composer.getDocument()).createRange();
		range.setStart(container, start);
		range.setEnd(container, end);
		composer.getSelection().removeAllRanges();
		new SelectionWrapper(composer.getSelection()).addRange(range);
	}

	private void answer(String url, String alt) {
		dialog[1] = url;
		dialog[2] = alt;
		action.run();
	}

	@Test
	public void insertsAnImageAtTheCaretAndEditsTheSelectedImage() {
		composer.setContent("<html><body><p>ab</p></body></html>"); //$NON-NLS-1$
		action.setEditor(new Container());
		Document document = composer.getDocument();
		Element p = (Element) document.getElementsByTagName("P").item(0); //$NON-NLS-1$
		select(p.getFirstChild(), 1, 1);
		answer("pic.png", "a picture"); //$NON-NLS-1$ //$NON-NLS-2$

		NodeList images = document.getElementsByTagName("IMG"); //$NON-NLS-1$
		assertEquals(1, images.getLength());
		Element image = (Element) images.item(0);
		assertEquals(p, image.getParentNode());
		assertEquals("pic.png", image.getAttribute("src")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("a picture", image.getAttribute("alt")); //$NON-NLS-1$ //$NON-NLS-2$

		// the composer keeps the page's own src under _wysiwyg_src: the dialog shows that one
		image.setAttribute("src", "file:///page/folder/pic.png"); //$NON-NLS-1$ //$NON-NLS-2$
		Node parent = image.getParentNode();
		int index = 0;
		while (parent.getChildNodes().item(index) != image)
			index++;
		select(parent, index, index + 1);
		answer("other.png", ""); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("pic.png", dialog[0]); //$NON-NLS-1$
		assertEquals(1, document.getElementsByTagName("IMG").getLength()); //$NON-NLS-1$
		assertEquals("other.png", image.getAttribute("src")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("other.png", image.getAttribute("_wysiwyg_src")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(image.hasAttribute("alt")); //$NON-NLS-1$
	}

	/** the design page of an editor, showing the composer */
	private class Container implements IHyperComposerContainer {

		public HyperComposer getHyperComposer() {
			return composer;
		}

		public boolean isInVisualEditingMode() {
			return true;
		}

		public Document getDOMDocument() {
			return composer.getDocument();
		}

		public IFile getFile() {
			return null;
		}

		public void adjustSelectionBeforePasteHTML(String html) {
		}

		public void refreshWidgetSelection() {
		}

		public Object getAdapter(Class adapter) {
			return null;
		}
	}
}
