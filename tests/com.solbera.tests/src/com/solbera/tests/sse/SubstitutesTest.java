package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;
import com.solbera.swt.composer.HyperComposer;

/**
 * A PHP block and a button, substituted through the contributions of
 * com.solbera.composer.sse.HTMLElementSubstitudeContributions: placeholders in the design page,
 * unchanged in the source when the page is edited elsewhere in the design page.
 */
public class SubstitutesTest {

	/**
	 * A PHP block and a button between two paragraphs, each substituted by a placeholder.
	 */
	private static final String PAGE = "<html><body><p>one</p><?php echo 1; ?><button type=\"submit\">Go</button><p>two</p></body></html>"; //$NON-NLS-1$

	@After
	public void closeEditors() {
		Pages.closeAll();
	}

	@Test
	public void phpAndButtonShowAsPlaceholdersAndComeBackUnchanged() throws Exception {
		IFile file = Pages.create("substitutes.html", PAGE); //$NON-NLS-1$
		HTMLVisualEditor editor = Pages.open(file);

		// each placeholder keeps the chunk's source in a comment, before its label
		List placeholders = new ArrayList();
		NodeList divs = Pages.body(editor).getElementsByTagName("DIV"); //$NON-NLS-1$
		for (int i = 0; i < divs.getLength(); i++) {
			Element div = (Element) divs.item(i);
			// Only DIVs marked by this attribute are placeholders; other DIVs are skipped.
			if ("true".equals(div.getAttribute("_wysiwyg_element_substitude"))) //$NON-NLS-1$ //$NON-NLS-2$
				placeholders.add(div.getFirstChild().getNodeValue() + " " + div.getLastChild().getNodeName()); //$NON-NLS-1$
		}
		// In page order: the PHP chunk's placeholder ends with a SPAN label, the button's with a
		// BUTTON.
		assertEquals("[<?php echo 1; ?> SPAN, <button type=\"submit\">Go</button> BUTTON]", placeholders.toString()); //$NON-NLS-1$

		// the user types at the end of the last paragraph
		Text two = (Text) Pages.body(editor).getElementsByTagName("P").item(1).getFirstChild(); //$NON-NLS-1$
		// A caret at offset 3, the end of "two".
		Pages.select(editor, two, 3, two, 3);
		HyperComposer composer = editor.getHyperComposer();
		String typed = " three"; //$NON-NLS-1$
		for (int i = 0; i < typed.length(); i++) {
			Event key = new Event();
			key.character = typed.charAt(i);
			// keyCode equals the character, as for a printable key.
			key.keyCode = typed.charAt(i);
			// Key events go straight to the composer's listeners, without the platform's input
			// queue.
			composer.notifyListeners(SWT.KeyDown, key);
		}
		Pages.waitForSource(editor, "two three"); //$NON-NLS-1$
		// The source equals the page with only the typed text added; both substituted chunks come
		// back unchanged.
		assertEquals(PAGE.replace("two", "two three"), Pages.source(editor).get()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
