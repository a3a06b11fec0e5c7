/*
 * Opens pages through Pages and drives HTMLVisualEditor as a user would: source document edits,
 * transaction manager calls on the composer DOM, selections, global actions, the tool bar's class
 * combo and mouse events on the ruler. Updates between the source and the composer are not
 * synchronous, so each test waits with Pages.waitFor or Pages.waitForSource before it asserts.
 * Each test writes its own file into the shared project, and closeEditors runs after each one.
 */
package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;
import com.solbera.composer.ui.ExtendedComposer;
import com.solbera.composer.ui.combos.RichTextCombo;
import com.solbera.composer.ui.rulers.Ruler;
import com.solbera.composer.ui.rulers.RulerPart;
import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.swt.composer.ITransactionManager;

/**
 * The visual editor on pages of a workspace project: the jobs of the editor, as a user does them.
 */
public class VisualEditorTest {

	/**
	 * Several tests rely on "Hello " being the first text of the only P and "world" being the text
	 * of the only B.
	 */
	private static final String PAGE = "<html><head><title>t</title></head><body><p>Hello <b>world</b></p></body></html>"; //$NON-NLS-1$

	@After
	public void closeEditors() {
		// closeAllEditors(false) discards unsaved edits, so a test's changes never reach the next
		// one.
		Pages.closeAll();
	}

	@Test
	public void openingShowsThePageBodyInTheComposer() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("open.html", PAGE)); //$NON-NLS-1$
		assertEquals("P", Pages.body(editor).getFirstChild().getNodeName()); //$NON-NLS-1$
		assertEquals("Hello world", Pages.body(editor).getFirstChild().getTextContent()); //$NON-NLS-1$
	}

	@Test
	public void sourceEditsShowInTheComposer() throws Exception {
		final HTMLVisualEditor editor = Pages.open(Pages.create("source.html", PAGE)); //$NON-NLS-1$
		IDocument source = Pages.source(editor);
		// Offsets come from the current text each time, since each replace shifts what follows;
		// the second replace has length 0 and only inserts.
		source.replace(source.get().indexOf("world"), 5, "there"); //$NON-NLS-1$ //$NON-NLS-2$
		source.replace(source.get().indexOf("</body>"), 0, "<h1>Title</h1>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The H1 inserted last is what is waited on; once it is there, the earlier "there" edit is
		// checked too.
		Pages.waitFor(() -> Pages.first(editor, "H1") != null); //$NON-NLS-1$
		assertEquals("Hello there", Pages.first(editor, "P").getTextContent()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Title", Pages.first(editor, "H1").getTextContent()); //$NON-NLS-1$ //$NON-NLS-2$
		// an attribute typed, then renamed as a user types
		source.replace(source.get().indexOf("<h1") + 3, 0, " id=\"t\""); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.waitFor(() -> Pages.first(editor, "H1").hasAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
		// indexOf(" id=") + 1 points at the 'i', so replacing one character turns "id" into "xd"
		// and keeps the value "t".
		source.replace(source.get().indexOf(" id=") + 1, 1, "x"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.waitFor(() -> "t".equals(Pages.first(editor, "H1").getAttribute("xd"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The renamed attribute must replace id, not appear beside it.
		assertFalse(Pages.first(editor, "H1").hasAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void composerChangesAreWrittenToTheSourceAndUndoneInOneStep() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("design.html", PAGE)); //$NON-NLS-1$
		Document doc = editor.getDOMDocument();
		ITransactionManager tm = editor.getHyperComposer().getTransactionManager();
		Element p = Pages.first(editor, "P"); //$NON-NLS-1$

		Element em = doc.createElement("EM"); //$NON-NLS-1$
		em.appendChild(doc.createTextNode("new")); //$NON-NLS-1$
		em.appendChild(doc.createElement("BR")); //$NON-NLS-1$
		// An index equal to the child count appends em after the B.
		tm.insertNode(em, p, p.getChildNodes().getLength());
		Pages.waitForSource(editor, "<em>new<br /></em></p>"); //$NON-NLS-1$
		editor.getAdapter(ITextOperationTarget.class).doOperation(ITextOperationTarget.UNDO);
		Pages.waitFor(() -> !Pages.source(editor).get().contains("new")); //$NON-NLS-1$
		// A single UNDO restores PAGE exactly, so the em, its text and its BR were written as one
		// undo step.
		assertEquals(PAGE, Pages.source(editor).get());

		tm.setAttribute(p, "class", "intro"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.waitForSource(editor, "<p class=\"intro\">"); //$NON-NLS-1$
		((Text) p.getFirstChild()).setData("Bye "); //$NON-NLS-1$
		// The text node's data is set directly on the composer DOM, not through the transaction
		// manager, and must still reach the source.
		Pages.waitForSource(editor, "Bye <b>"); //$NON-NLS-1$
		tm.deleteNode(Pages.first(editor, "B")); //$NON-NLS-1$
		Pages.waitFor(() -> !Pages.source(editor).get().contains("world")); //$NON-NLS-1$
		// Deleting B also removes its text, leaving only "Bye " in the paragraph.
		assertTrue(Pages.source(editor).get().contains("<p class=\"intro\">Bye </p>")); //$NON-NLS-1$
	}

	@Test
	public void anImageSourceChangedInTheComposerIsWrittenAsSrc() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("src.html", "<html><body><p><img src=\"a.png\"></p></body></html>")); //$NON-NLS-1$ //$NON-NLS-2$
		Element image = Pages.first(editor, "IMG"); //$NON-NLS-1$
		// The composer keeps the image source as _wysiwyg_src; setting it must be written back as
		// plain src, and no _wysiwyg attribute may reach the source.
		assertEquals("a.png", image.getAttribute("_wysiwyg_src")); //$NON-NLS-1$ //$NON-NLS-2$
		editor.getHyperComposer().getTransactionManager().setAttribute(image, "_wysiwyg_src", "b.png"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.waitForSource(editor, "<img src=\"b.png\">"); //$NON-NLS-1$
		assertFalse(Pages.source(editor).get().contains("_wysiwyg")); //$NON-NLS-1$
	}

	@Test
	public void selectionFollowsBetweenSourceAndComposer() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("selection.html", PAGE)); //$NON-NLS-1$
		ITextEditor source = editor.getAdapter(ITextEditor.class);
		// The selection starts 1 character into "world" with length 3 ("orl"), so the composer
		// range runs from offset 1 to 1 + 3 = 4 in the B's text node.
		source.selectAndReveal(PAGE.indexOf("world") + 1, 3); //$NON-NLS-1$
		editor.refreshWidgetSelection();
		RangeWrapper range = new RangeWrapper(editor.getHyperComposer().getSelection().getRangeAt(0));
		Node world = Pages.first(editor, "B").getFirstChild(); //$NON-NLS-1$
		assertEquals(world, range.getStartContainer());
		assertEquals(1, range.getStartOffset());
		assertEquals(4, range.getEndOffset());

		Node hello = Pages.first(editor, "P").getFirstChild(); //$NON-NLS-1$
		// Pages.select dispatches pending events, so the source selection is already updated when
		// it is read back.
		Pages.select(editor, hello, 0, hello, 5);
		ITextSelection selection = (ITextSelection) source.getSelectionProvider().getSelection();
		assertEquals(PAGE.indexOf("Hello"), selection.getOffset()); //$NON-NLS-1$
		assertEquals(5, selection.getLength());
	}

	@Test
	public void eachPageHasItsOwnEditActionsAndTheDesignPageTheSourceSelection() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("pages.html", //$NON-NLS-1$
				"<html><body><p>Hello <a href=\"other.html\">world</a></p></body></html>")); //$NON-NLS-1$
		ITextEditor source = editor.getAdapter(ITextEditor.class);
		// Index 1 is the source page.
		Pages.showPage(editor, 1);
		IDocument document = Pages.source(editor);
		document.replace(document.get().indexOf("Hello"), 0, "Oh "); //$NON-NLS-1$ //$NON-NLS-2$
		IAction undo = editor.getEditorSite().getActionBars().getGlobalActionHandler("undo"); //$NON-NLS-1$
		// While the source page is active, the global undo handler is the source editor's own undo
		// action, and the bold handler is disabled.
		assertEquals(source.getAction("undo"), undo); //$NON-NLS-1$
		assertFalse(editor.getEditorSite().getActionBars().getGlobalActionHandler("format.style.bold").isEnabled()); //$NON-NLS-1$
		undo.run();
		assertFalse(document.get().contains("Oh ")); //$NON-NLS-1$

		int link = document.get().indexOf("<a"); //$NON-NLS-1$
		// The selection runs from "<a" to just before "</p>", covering the whole link element.
		source.selectAndReveal(link, document.get().indexOf("</p>") - link); //$NON-NLS-1$
		Pages.showPage(editor, 0);
		// Once the design page is shown it takes over the source selection, which lies on the
		// link, so following it is enabled.
		assertTrue(ComposerActionsTest.action(editor, "com.solbera.composer.ui.followHyperlink").isEnabled()); //$NON-NLS-1$
	}

	@Test
	public void boldFromTheFormatActionsWrapsTheSelection() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("bold.html", PAGE)); //$NON-NLS-1$
		Node hello = Pages.first(editor, "P").getFirstChild(); //$NON-NLS-1$
		Pages.select(editor, hello, 0, hello, 5);
		IAction bold = editor.getEditorSite().getActionBars().getGlobalActionHandler("format.style.bold"); //$NON-NLS-1$
		assertTrue(bold.isEnabled());
		bold.run();
		Pages.waitForSource(editor, "<p><b>Hello</b> <b>world</b></p>"); //$NON-NLS-1$
		// the new b is written in lower case, as the page's own tags are
		assertTrue(Pages.source(editor).get(), Pages.source(editor).get().contains("<p><b>Hello</b> <b>world</b></p>")); //$NON-NLS-1$
		// The action shows as checked because the selection now lies in bold text.
		assertTrue(bold.isChecked());
		// the selection stays on the text made bold
		RangeWrapper range = new RangeWrapper(editor.getHyperComposer().getSelection().getRangeAt(0));
		// The new B comes before the one around "world", so it is the first B.
		Node bolded = Pages.first(editor, "B").getFirstChild(); //$NON-NLS-1$
		assertEquals(bolded, range.getStartContainer());
		assertEquals(bolded, range.getEndContainer());
		assertEquals(5, range.getEndOffset() - range.getStartOffset());
	}

	@Test
	public void theClassComboSetsTheClassOfTheSelectedElement() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("class.html", //$NON-NLS-1$
				"<html><head><style>.red { color: red; } p.big { font-size: 2em; }</style></head><body><p>Hello</p></body></html>")); //$NON-NLS-1$
		Node hello = Pages.first(editor, "P").getFirstChild(); //$NON-NLS-1$
		// A collapsed caret at offset 1 inside "Hello" is enough for the combo to target the
		// enclosing P.
		Pages.select(editor, hello, 1, hello, 1);
		Combo combo = classCombo(editor);
		int red = combo.indexOf(".red"); //$NON-NLS-1$
		// The combo lists the selectors of the page's style block as written, both ".red" and
		// "p.big".
		assertTrue(combo.indexOf("p.big") >= 0); //$NON-NLS-1$
		combo.select(red);
		// Combo.select sends no event, so the Selection event is sent by hand, as the user's
		// choice would send it.
		combo.notifyListeners(SWT.Selection, new Event());
		Pages.waitForSource(editor, "<p class=\"red\">Hello</p>"); //$NON-NLS-1$
	}

	@Test
	public void theClassComboOffersTheClassesOfALinkedStyleSheet() throws Exception {
		IFile css = Pages.create("linked.css", ".red { color: #f00; }\n.wide { width: 50%; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLVisualEditor editor = Pages.open(Pages.create("linked.html", //$NON-NLS-1$
				"<html><head><link rel=\"stylesheet\" href=\"linked.css\"></head><body><p>Hello</p></body></html>")); //$NON-NLS-1$
		// the style sheet is read and closed; its data URL escapes the '#' that would end it
		assertFalse(isOpen(css));
		assertFalse(Pages.first(editor, "LINK").getAttribute("href").contains("#")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Node hello = Pages.first(editor, "P").getFirstChild(); //$NON-NLS-1$
		Pages.select(editor, hello, 1, hello, 1);
		// ".wide" appears only in linked.css, so finding it shows that the linked sheet was read.
		assertTrue(classCombo(editor).indexOf(".wide") >= 0); //$NON-NLS-1$
	}

	/**
	 * @return the tool bar's class combo, with the classes of the page, as the user finds it when clicking into it
	 */
	private static Combo classCombo(HTMLVisualEditor editor) throws Exception {
		// getDeclaredField finds the field declared on RichTextCombo whatever its access, and
		// setAccessible lets get read it.
		Field field = RichTextCombo.class.getDeclaredField("combo"); //$NON-NLS-1$
		field.setAccessible(true);
		Combo combo = (Combo) field.get(editor.getEditorSite().getActionBars().getToolBarManager()
				.find("com.solbera.composer.sse.classCombo")); //$NON-NLS-1$
		combo.notifyListeners(SWT.FocusIn, new Event());
		return combo;
	}

	/**
	 * @return whether this process holds the file open
	 */
	private static boolean isOpen(IFile file) throws Exception {
		// On Linux each entry of /proc/self/fd is a link to a file this process has open;
		// getCanonicalPath resolves it to that file's path.
		for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) { //$NON-NLS-1$
			if (fd.getCanonicalPath().equals(file.getLocation().toOSString()))
				return true;
		}
		return false;
	}

	@Test
	public void draggingATableColumnOnTheRulerSetsItsWidth() throws Exception {
		HTMLVisualEditor editor = Pages.open(Pages.create("ruler.html", //$NON-NLS-1$
				"<html><body><table><tr><td>a</td><td>b</td></tr></table></body></html>")); //$NON-NLS-1$
		Node a = Pages.first(editor, "TD").getFirstChild(); //$NON-NLS-1$
		Pages.select(editor, a, 0, a, 0);
		Ruler ruler = null;
		// The horizontal ruler is one of the children of the composer's composite; the caret
		// placed in cell "a" makes it show that table's columns.
		for (Control control : ((ExtendedComposer) editor.getHyperComposer()).getComposite().getChildren())
			if (control instanceof Ruler && ((Ruler) control).getOrientation() == SWT.HORIZONTAL)
				ruler = (Ruler) control;
		RulerPart column = null;
		int begin = -1;
		int end = 0;
		// The scan runs along y = 5 and keeps the first writable part it finds. Later x values
		// extend end only while the same part is hit, so begin..end is that column's pixel span.
		for (int x = 0; x < 1000; x++) {
			RulerPart part = ruler.getPartAt(x, 5);
			if (part != null && !part.isReadOnly() && (column == null || column == part)) {
				column = part;
				begin = begin < 0 ? x : begin;
				end = x;
			}
		}
		// the edge is taken two pixels inside and follows the pointer 40 pixels to the right
		mouse(ruler, SWT.MouseMove, end - 2);
		mouse(ruler, SWT.MouseDown, end - 2);
		mouse(ruler, SWT.MouseMove, end + 38);
		mouse(ruler, SWT.MouseUp, end + 38);
		Pages.waitForSource(editor, "<td width="); //$NON-NLS-1$
		// The expected width is the column span plus the 40-pixel drag: a column from x 20 to 79
		// is 60 pixels wide, so the expected value is width="100".
		assertTrue(Pages.source(editor).get(), Pages.source(editor).get().contains("<td width=\"" + (end - begin + 1 + 40) + "\">a</td>")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void mouse(Control control, int type, int x) {
		Event event = new Event();
		event.x = x;
		event.y = 5;
		event.button = 1;
		// notifyListeners hands the event straight to the ruler's listeners, with button 1 at the
		// same y = 5 row the scan used.
		control.notifyListeners(type, event);
	}
}
