/*
 * Drives the composer actions of the HTML visual editor's Insert menu end to end: each test makes
 * a page in the workspace, opens it, sets a selection in the composer's DOM, gives the dialog
 * answers, runs an action by id and then waits for the expected text to appear in the page's
 * source. The action lookup and the run helper are shared by every test, and the editors are
 * closed after each one so the next test starts on a fresh page.
 */
package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;
import com.solbera.ui.util.ViewManager;

/**
 * The composer actions of the editor's Insert menu, run as a user runs them, with the dialogs
 * answered as a user answers them.
 */
public class ComposerActionsTest {

	/**
	 * The paragraph's children are the text "Hello " and the link, so selection offsets inside the
	 * paragraph count those two nodes.
	 */
	private static final String PAGE = "<html><body><p>Hello <a href=\"other.html\">world</a></p></body></html>"; //$NON-NLS-1$

	@After
	public void closeEditors() {
		Pages.closeAll();
	}

	/**
	 * Finds the action by id in the editor's Insert submenu; an id that is not contributed there
	 * makes find return null and the cast throws, which fails the test.
	 */
	static IAction action(HTMLVisualEditor editor, String id) {
		IMenuManager insert = editor.getEditorSite().getActionBars().getMenuManager()
				.findMenuUsingPath("com.solbera.composer.sse.insert"); //$NON-NLS-1$
		return ((ActionContributionItem) insert.find(id)).getAction();
	}

	/**
	 * The text node "Hello " of the first P; the composer's DOM names elements in upper case,
	 * while the source is written in lower case.
	 */
	static Node hello(HTMLVisualEditor editor) {
		return Pages.first(editor, "P").getFirstChild(); //$NON-NLS-1$
	}

	/**
	 * Checks that the action is enabled first, so a disabled action fails here instead of silently
	 * doing nothing, then flushes the pending work before the source is checked.
	 */
	private static void run(HTMLVisualEditor editor, String id) {
		IAction action = action(editor, id);
		assertTrue(action.isEnabled());
		action.run();
		Pages.flush();
	}

	@Test
	public void theHyperlinkActionLinksTheSelectionToTheUrlTyped() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("link.html", PAGE)); //$NON-NLS-1$
		// Offsets 0 to 5 of "Hello " select "Hello" and leave the trailing space outside the new
		// link.
		Pages.select(editor, hello(editor), 0, hello(editor), 5);
		Pages.answerDialog("docs/page.html"); //$NON-NLS-1$
		run(editor, "com.solbera.composer.ui.insertOrEditHyperlink"); //$NON-NLS-1$
		Pages.waitForSource(editor, "<p><a href=\"docs/page.html\">Hello</a> "); //$NON-NLS-1$
	}

	@Test
	public void theAnchorActionMakesTheSelectionANamedAnchor() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("anchor.html", PAGE)); //$NON-NLS-1$
		Pages.select(editor, hello(editor), 0, hello(editor), 2);
		Pages.answerDialog("top"); //$NON-NLS-1$
		run(editor, "com.solbera.composer.ui.insertOrEditAnchor"); //$NON-NLS-1$
		Pages.waitForSource(editor, "<p><a name=\"top\">He</a>llo "); //$NON-NLS-1$
	}

	@Test
	public void theAnchorActionEditsANamedAnchorAndIsOffInAHyperlink() throws Exception {
		final HTMLVisualEditor editor = Pages.open(Pages.create("editanchor.html", //$NON-NLS-1$
				"<html><body><p><a name=\"top\">Hello</a> <a href=\"other.html\">world</a></p></body></html>")); //$NON-NLS-1$
		Node p = Pages.first(editor, "P"); //$NON-NLS-1$
		// Offsets 0 to 1 of the paragraph select its first child, the named anchor, so the action
		// edits that anchor instead of inserting one.
		Pages.select(editor, p, 0, p, 1);
		Pages.answerDialog("start"); //$NON-NLS-1$
		run(editor, "com.solbera.composer.ui.insertOrEditAnchor"); //$NON-NLS-1$
		Pages.waitForSource(editor, "<p><a name=\"start\">Hello</a> "); //$NON-NLS-1$

		// Offsets 2 to 3 select the third child, the hyperlink after the space, where the anchor
		// action must turn off; the test waits because the enabled state follows the selection
		// change.
		Pages.select(editor, p, 2, p, 3);
		Pages.waitFor(() -> !action(editor, "com.solbera.composer.ui.insertOrEditAnchor").isEnabled()); //$NON-NLS-1$
	}

	@Test
	public void theQuickHyperlinkInsertsAnEmptyLinkAtTheCaret() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("quick.html", PAGE)); //$NON-NLS-1$
		// A caret at 5 lies between "Hello" and the space, which is where the expected link
		// appears.
		Pages.select(editor, hello(editor), 5, hello(editor), 5);
		run(editor, "com.solbera.composer.ui.insertHyperlink"); //$NON-NLS-1$
		Pages.waitForSource(editor, "<p>Hello<a href=\"\">link</a> "); //$NON-NLS-1$
	}

	@Test
	public void followingAHyperlinkOpensTheLinkedFile() throws Exception {
		IFile other = Pages.create("other.html", "<html><body><p>Other</p></body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLVisualEditor editor = Pages.open(Pages.create("follow.html", PAGE)); //$NON-NLS-1$
		Node link = editor.getDOMDocument().getElementsByTagName("A").item(0); //$NON-NLS-1$
		// Offsets 1 to 2 of the paragraph select the link, its second child after the text.
		Pages.select(editor, link.getParentNode(), 1, link.getParentNode(), 2);
		run(editor, "com.solbera.composer.ui.followHyperlink"); //$NON-NLS-1$
		IEditorPart active = Pages.page().getActiveEditor();
		assertEquals(other, active.getEditorInput().getAdapter(IFile.class));
		// a link to a file that is not in the workspace opens nothing
		assertNull(ViewManager.openEditor("pages/missing.html", active, true)); //$NON-NLS-1$
	}

	@Test
	public void theImageActionInsertsTheImageAndEditsIt() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("image.html", PAGE)); //$NON-NLS-1$
		Pages.select(editor, hello(editor), 5, hello(editor), 5);
		// The two answers fill the image dialog's source and alternate text, in that order.
		Pages.answerDialog("pic.png", "a picture"); //$NON-NLS-1$ //$NON-NLS-2$
		run(editor, "com.solbera.composer.ui.insertOrEditImage"); //$NON-NLS-1$
		Pages.waitForSource(editor, "src=\"pic.png\""); //$NON-NLS-1$
		assertTrue(Pages.source(editor).get().contains("alt=\"a picture\"")); //$NON-NLS-1$

		Element image = (Element) editor.getDOMDocument().getElementsByTagName("IMG").item(0); //$NON-NLS-1$
		// Selects the node at index 1 of the image's parent, which the test takes to be the image,
		// so the second run edits its source instead of inserting another image.
		Pages.select(editor, image.getParentNode(), 1, image.getParentNode(), 2);
		Pages.answerDialog("other.png", "a picture"); //$NON-NLS-1$ //$NON-NLS-2$
		run(editor, "com.solbera.composer.ui.insertOrEditImage"); //$NON-NLS-1$
		Pages.waitForSource(editor, "src=\"other.png\""); //$NON-NLS-1$
	}
}
