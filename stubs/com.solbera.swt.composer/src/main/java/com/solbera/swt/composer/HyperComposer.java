/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

import com.solbera.swt.composer.internal.Commands;
import com.solbera.swt.composer.internal.Core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;
import org.w3c.dom.html.HTMLDocument;

/**
 * The WYSIWYG HTML editing widget: an HTML document with a selection, edited through the
 * transaction manager, the editor commands and the keyboard, drawn plainly. It starts
 * with an empty page; {@link #setContent(String)} loads another.
 */
public class HyperComposer extends Composite {

	public static final EditorCommand CMD_UNDO = new EditorCommand("undo"); //$NON-NLS-1$
	public static final EditorCommand CMD_REDO = new EditorCommand("redo"); //$NON-NLS-1$
	public static final EditorCommand CMD_CUT = new EditorCommand("cut"); //$NON-NLS-1$
	public static final EditorCommand CMD_COPY = new EditorCommand("copy"); //$NON-NLS-1$
	public static final EditorCommand CMD_PASTE = new EditorCommand("paste"); //$NON-NLS-1$
	public static final EditorCommand CMD_DELETE = new EditorCommand("delete"); //$NON-NLS-1$
	public static final EditorCommand CMD_SELECTALL = new EditorCommand("selectall"); //$NON-NLS-1$
	public static final EditorCommand CMD_INDENT = new EditorCommand("indent"); //$NON-NLS-1$
	public static final EditorCommand CMD_OUTDENT = new EditorCommand("outdent"); //$NON-NLS-1$
	public static final EditorCommand CMD_BOLD = new EditorCommand("bold"); //$NON-NLS-1$
	public static final EditorCommand CMD_ITALIC = new EditorCommand("italic"); //$NON-NLS-1$
	public static final EditorCommand CMD_UNDERLINE = new EditorCommand("underline"); //$NON-NLS-1$
	public static final EditorCommand CMD_JUSTIFYLEFT = new EditorCommand("justifyleft"); //$NON-NLS-1$
	public static final EditorCommand CMD_JUSTIFYCENTER = new EditorCommand("justifycenter"); //$NON-NLS-1$
	public static final EditorCommand CMD_JUSTIFYRIGHT = new EditorCommand("justifyright"); //$NON-NLS-1$
	public static final EditorCommand CMD_JUSTIFYWIDTH = new EditorCommand("justifywidth"); //$NON-NLS-1$
	public static final EditorCommand CMD_ORDERLIST = new EditorCommand("orderlist"); //$NON-NLS-1$
	public static final EditorCommand CMD_UNORDERLIST = new EditorCommand("unorderlist"); //$NON-NLS-1$
	public static final EditorCommand CMD_SUBSCRIPT = new EditorCommand("subscript"); //$NON-NLS-1$
	public static final EditorCommand CMD_SUPERSCRIPT = new EditorCommand("superscript"); //$NON-NLS-1$
	public static final EditorCommand CMD_INCREASEFONT = new EditorCommand("increasefont"); //$NON-NLS-1$
	public static final EditorCommand CMD_DECREASEFONT = new EditorCommand("decreasefont"); //$NON-NLS-1$
	public static final EditorCommand CMD_ABSPOS = new EditorCommand("abspos"); //$NON-NLS-1$
	public static final EditorCommand CMD_BRINGFRONT = new EditorCommand("bringfront"); //$NON-NLS-1$
	public static final EditorCommand CMD_SENDBACK = new EditorCommand("sendback"); //$NON-NLS-1$
	public static final EditorCommand CMD_INSERT_ROW_ABOVE = new EditorCommand("insert_row_above"); //$NON-NLS-1$
	public static final EditorCommand CMD_INSERT_ROW_BELOW = new EditorCommand("insert_row_below"); //$NON-NLS-1$
	public static final EditorCommand CMD_INSERT_CELL_BEFORE = new EditorCommand("insert_cell_before"); //$NON-NLS-1$
	public static final EditorCommand CMD_INSERT_CELL_AFTER = new EditorCommand("insert_cell_after"); //$NON-NLS-1$
	public static final EditorCommand CMD_INSERT_COLUMN_BEFORE = new EditorCommand("insert_column_before"); //$NON-NLS-1$
	public static final EditorCommand CMD_INSERT_COLUMN_AFTER = new EditorCommand("insert_column_after"); //$NON-NLS-1$
	public static final EditorCommand CMD_DELETE_ROW = new EditorCommand("delete_row"); //$NON-NLS-1$
	public static final EditorCommand CMD_DELETE_COLUMN = new EditorCommand("delete_column"); //$NON-NLS-1$
	public static final EditorCommand CMD_DELETE_CELL = new EditorCommand("delete_cell"); //$NON-NLS-1$
	public static final EditorCommand CMD_DELETE_TABLE = new EditorCommand("delete_table"); //$NON-NLS-1$
	public static final EditorCommand CMD_SELECT_ROW = new EditorCommand("select_row"); //$NON-NLS-1$
	public static final EditorCommand CMD_SELECT_COLUMN = new EditorCommand("select_column"); //$NON-NLS-1$
	public static final EditorCommand CMD_SELECT_CELL = new EditorCommand("select_cell"); //$NON-NLS-1$
	public static final EditorCommand CMD_SELECT_TABLE = new EditorCommand("select_table"); //$NON-NLS-1$
	public static final EditorCommand CMD_SPLIT_CELL = new EditorCommand("split_cell"); //$NON-NLS-1$
	public static final EditorCommand CMD_JOIN_CELLS = new EditorCommand("join_cells"); //$NON-NLS-1$
	public static final EditorCommand CMD_REMOVELINKS = new EditorCommand("removelinks"); //$NON-NLS-1$
	public static final EditorCommand CMD_REMOVESTYLES = new EditorCommand("removestyles"); //$NON-NLS-1$
	public static final EditorCommand CMD_ABBR = new EditorCommand("abbr"); //$NON-NLS-1$
	public static final EditorCommand CMD_ACRONYM = new EditorCommand("acronym"); //$NON-NLS-1$
	public static final EditorCommand CMD_EM = new EditorCommand("em"); //$NON-NLS-1$
	public static final EditorCommand CMD_STRONG = new EditorCommand("strong"); //$NON-NLS-1$
	public static final EditorCommand CMD_STRIKETHROUGH = new EditorCommand("strikethrough"); //$NON-NLS-1$

	private final Core core;
	private final Commands commands;

	public HyperComposer(Composite parent, int style) {
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		core = new Core(this);
		commands = new Commands(core);
	}

	public HTMLDocument getDocument() {
		return core.document();
	}

	public ISelection getSelection() {
		return core.selection;
	}

	public ITransactionManager getTransactionManager() {
		return core.tm;
	}

	/** Applies the command to the selection, as one undo step. */
	public void execCommand(EditorCommand command) {
		commands.exec(command);
	}

	/** Returns 0 when the command is disabled, 1 when enabled, 2 when checked. */
	public int queryCommandState(EditorCommand command) {
		return commands.state(command);
	}

	/** Loads the page; the document state listeners hear {@link IDocumentStateListener#documentCreated()} once the call has returned. */
	public void setContent(String html) {
		core.setContent(html);
	}

	/** Sets the page's location (a URL), against which its relative links resolve. */
	public void setDocumentLocation(String location) {
		core.setLocation(location);
	}

	public void setURIResolver(IURIResolver resolver) {
		core.setResolver(resolver);
	}

	public IURIResolver getURIResolver() {
		return core.getResolver();
	}

	/** Sets the editing flavour, such as <code>"use_css"</code>. */
	public void setFlavour(String flavour) {
		core.flavour = flavour;
	}

	/** Sets the background color as <code>#rrggbb</code>. */
	public void setBackgroundColor(String color) {
		core.background = color;
		core.view.redraw();
	}

	/** Sets the style sheet that overrides the user agent's. */
	public void setOverrideStyleSheet(String css) {
		core.overrideStyleSheet = css;
		core.view.redraw();
	}

	public void removeOverrideStyleSheet() {
		core.overrideStyleSheet = null;
		core.view.redraw();
	}

	public void refreshUI(boolean force) {
		core.view.redraw();
	}

	/** Shows the resize grabber on the (absolutely positioned) element. */
	public void showGrabberOnElement(Element element) {
		core.grabber = element;
		core.view.redraw();
	}

	/** Adds the style class to the element holding the focus. */
	public void addStyleClass(String styleClass) {
		core.styleClass(styleClass, true);
	}

	/** Removes the style class from the element holding the focus. */
	public void removeStyleClass(String styleClass) {
		core.styleClass(styleClass, false);
	}

	public void addMutationListener(IMutationListener listener) {
		core.mutationListeners.add(listener);
	}

	public void removeMutationListener(IMutationListener listener) {
		core.mutationListeners.remove(listener);
	}

	public void addSelectionListener(ISelectionListener listener) {
		core.selectionListeners.add(listener);
	}

	public void removeSelectionListener(ISelectionListener listener) {
		core.selectionListeners.remove(listener);
	}

	public void addScrollListener(IScrollListener listener) {
		core.scrollListeners.add(listener);
	}

	public void addDocumentStateListener(IDocumentStateListener listener) {
		core.stateListeners.add(listener);
	}

	public void addInsertionListener(IInsertionListener listener) {
		core.insertionListeners.add(listener);
	}
}
