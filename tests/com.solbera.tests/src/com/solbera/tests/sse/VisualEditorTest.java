package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IFile;
import org.junit.After;
import org.junit.Test;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;

/**
 * The visual editor on pages of a workspace project: the jobs of the editor, as a user does them.
 */
public class VisualEditorTest {

	@After
	public void closeEditors() {
		Pages.closeAll();
	}

	@Test
	public void openingShowsThePageBodyInTheComposer() throws Exception {
		IFile file = Pages.create("open.html", "<html><head><title>t</title></head><body><p>Hello <b>world</b></p></body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLVisualEditor editor = Pages.open(file);
		assertEquals("P", Pages.body(editor).getFirstChild().getNodeName()); //$NON-NLS-1$
		assertEquals("Hello world", Pages.body(editor).getFirstChild().getTextContent()); //$NON-NLS-1$
	}
}
