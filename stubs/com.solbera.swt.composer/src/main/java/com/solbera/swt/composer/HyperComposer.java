/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;
import org.w3c.dom.html.HTMLDocument;

/**
 * The WYSIWYG HTML editing widget: an HTML document with a selection, edited through the
 * transaction manager and the editor commands, drawn plainly.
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

	public HyperComposer(Composite parent, int style) {
		super(parent, style);
	}

	public HTMLDocument getDocument() {
		return null;
	}

	public ISelection getSelection() {
		return null;
	}

	public ITransactionManager getTransactionManager() {
		return null;
	}

	public void execCommand(EditorCommand command) {
	}

	/** Returns 0 when the command is disabled, 1 when enabled, 2 when checked. */
	public int queryCommandState(EditorCommand command) {
		return 0;
	}

	public void setContent(String html) {
	}

	public void setDocumentLocation(String location) {
	}

	public void setURIResolver(IURIResolver resolver) {
	}

	public IURIResolver getURIResolver() {
		return null;
	}

	public void setFlavour(String flavour) {
	}

	public void setBackgroundColor(String color) {
	}

	public void setOverrideStyleSheet(String css) {
	}

	public void removeOverrideStyleSheet() {
	}

	public void refreshUI(boolean force) {
	}

	public void showGrabberOnElement(Element element) {
	}

	/** Sets the style class on the element holding the focus. */
	public void addStyleClass(String styleClass) {
	}

	/** Removes the style class from the element holding the focus. */
	public void removeStyleClass(String styleClass) {
	}

	public void addMutationListener(IMutationListener listener) {
	}

	public void removeMutationListener(IMutationListener listener) {
	}

	public void addSelectionListener(ISelectionListener listener) {
	}

	public void removeSelectionListener(ISelectionListener listener) {
	}

	public void addScrollListener(IScrollListener listener) {
	}

	public void addDocumentStateListener(IDocumentStateListener listener) {
	}

	public void addInsertionListener(IInsertionListener listener) {
	}
}
