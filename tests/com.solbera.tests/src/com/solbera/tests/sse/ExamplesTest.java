package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.ImageData;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;

/**
 * The example plug-in com.solbera.composer.examples in the editor: its insert action run from
 * the editor's Examples menu, its drag-and-drop participant told of a drop, and its substitute
 * contribution showing an embed as a placeholder with the example's icon.
 */
public class ExamplesTest {

	/**
	 * The examples plug-in's id, which also prefixes its menu path, its action id and the name of
	 * the bundle whose icon the placeholder shows.
	 */
	private static final String EXAMPLES = "com.solbera.composer.examples"; //$NON-NLS-1$

	/**
	 * Messages the examples plug-in logs while the listener is registered, in logging order.
	 */
	private final List logged = new ArrayList();

	private final ILogListener listener = new ILogListener() {
		public void logging(IStatus status, String plugin) {
			// Filters on the status's own plug-in, not the listener's plugin argument, so only
			// statuses the examples plug-in reports are counted.
			if (EXAMPLES.equals(status.getPlugin()))
				logged.add(status.getMessage());
		}
	};

	@After
	public void closeEditors() {
		// Removed here rather than in the test, so a failing assertion still leaves no listener
		// behind for the next test.
		Platform.removeLogListener(listener);
		Pages.closeAll();
	}

	@Test
	public void theInsertActionInsertsAHorizontalLineAtTheCaret() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("examples-insert.html", "<html><body><p>Hello world</p></body></html>")); //$NON-NLS-1$ //$NON-NLS-2$
		// A collapsed selection at offset 5; the assertion below expects the rule right after
		// "Hello".
		Pages.select(editor, ComposerActionsTest.hello(editor), 5, ComposerActionsTest.hello(editor), 5);
		IMenuManager menu = editor.getEditorSite().getActionBars().getMenuManager().findMenuUsingPath(EXAMPLES + ".menu"); //$NON-NLS-1$
		IAction action = ((ActionContributionItem) menu.find(EXAMPLES + ".insertHorizontalRule")).getAction(); //$NON-NLS-1$
		assertTrue(action.isEnabled());
		action.run();
		Pages.waitForSource(editor, "<hr"); //$NON-NLS-1$
		String source = Pages.source(editor).get();
		// (?is) lets .* cross line breaks and ignores case; [^>]* accepts any attributes or
		// closing slash on the rule.
		assertTrue(source, source.matches("(?is).*<p>Hello<hr[^>]*>.*world</p>.*")); //$NON-NLS-1$
	}

	@Test
	public void theParticipantIsToldOfADrop() throws Exception {
		IFile file = Pages.create("examples-drop.html", "<html><body><p>Hello world</p></body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLVisualEditor editor = Pages.open(file);
		// Registered only after opening, so nothing logged while the editor opens is counted.
		Platform.addLogListener(listener);
		Pages.select(editor, ComposerActionsTest.hello(editor), 5, ComposerActionsTest.hello(editor), 5);
		// the composer pastes dropped HTML where it falls
		editor.getHyperComposer().getTransactionManager().pasteHTML("<b>bold</b>"); //$NON-NLS-1$
		// The participant reports the drop only through the log, so the test waits for its first
		// message.
		Pages.waitFor(() -> !logged.isEmpty());
		// Exactly one message, naming the dropped tag and the file's workspace path.
		assertEquals("[Dropped b into " + file.getFullPath() + "]", logged.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void anEmbedShowsAsAPlaceholderWithTheExamplesIcon() throws Exception {
		String page = "<html><body><p>one</p><embed src=\"movie.swf\"><p>two</p></body></html>"; //$NON-NLS-1$
		HTMLVisualEditor editor = Pages.open(Pages.create("examples-embed.html", page)); //$NON-NLS-1$
		Element placeholder = (Element) Pages.body(editor).getElementsByTagName("DIV").item(0); //$NON-NLS-1$
		assertEquals("true", placeholder.getAttribute("_wysiwyg_element_substitude")); //$NON-NLS-1$ //$NON-NLS-2$
		// its box shows the example's icon, joined to the path of the example's bundle
		Matcher icon = Pattern.compile("url\\(\"(.*/" + EXAMPLES + "[^/]*!/icons/embed\\.gif)\"\\)").matcher(placeholder.getAttribute("style")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// group(1) is the URL inside url("..."); [^/]* accepts whatever follows the plug-in id in
		// the bundle's name.
		assertTrue(placeholder.getAttribute("style"), icon.find()); //$NON-NLS-1$
		try (InputStream in = new URL(icon.group(1)).openStream()) {
			// The icon must be readable through that URL and decode as an image 16 pixels wide.
			assertEquals(16, new ImageData(in).width);
		}
		// The placeholder exists only in the design page; the source keeps the embed exactly as
		// written.
		assertEquals(page, Pages.source(editor).get());
	}
}
