/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.EditorCommand;
import com.solbera.swt.composer.HyperComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The table commands: insert, delete or select the row, column, cell or table holding
 * the selection, split and join cells.
 */
final class Tables {

	private Tables() {
	}

	static void edit(Core core, EditorCommand command, Node focus) {
		Element table = Edit.ancestor(focus, "TABLE"); //$NON-NLS-1$
		if (command == HyperComposer.CMD_DELETE_TABLE) {
			table.getParentNode().removeChild(table);
			return;
		}
		if (command == HyperComposer.CMD_SELECT_TABLE) {
			core.selection.select(table, table);
			return;
		}
		Element cell = Edit.ancestor(focus, "TD", "TH"); //$NON-NLS-1$ //$NON-NLS-2$
		Element row = Edit.ancestor(cell, "TR"); //$NON-NLS-1$
		table = Edit.ancestor(row, "TABLE"); //$NON-NLS-1$
		List<Element> rows = new Layout.Grid(table).rows;
		int column = column(cell);
		boolean before = command == HyperComposer.CMD_INSERT_ROW_ABOVE || command == HyperComposer.CMD_INSERT_CELL_BEFORE
				|| command == HyperComposer.CMD_INSERT_COLUMN_BEFORE;
		if (command == HyperComposer.CMD_INSERT_ROW_ABOVE || command == HyperComposer.CMD_INSERT_ROW_BELOW) {
			Element created = core.document().createElement("TR"); //$NON-NLS-1$
			for (int i = columns(row); i > 0; i--)
				created.appendChild(core.document().createElement("TD")); //$NON-NLS-1$
			row.getParentNode().insertBefore(created, before ? row : row.getNextSibling());
		} else if (command == HyperComposer.CMD_INSERT_CELL_BEFORE || command == HyperComposer.CMD_INSERT_CELL_AFTER) {
			row.insertBefore(core.document().createElement("TD"), before ? cell : cell.getNextSibling()); //$NON-NLS-1$
		} else if (command == HyperComposer.CMD_INSERT_COLUMN_BEFORE || command == HyperComposer.CMD_INSERT_COLUMN_AFTER) {
			for (Element r : rows) {
				Element at = cellAt(r, column);
				r.insertBefore(core.document().createElement("TD"), at == null ? null : before ? at : at.getNextSibling()); //$NON-NLS-1$
			}
		} else if (command == HyperComposer.CMD_DELETE_ROW) {
			row.getParentNode().removeChild(row);
		} else if (command == HyperComposer.CMD_DELETE_COLUMN) {
			for (Element r : rows) {
				Element at = cellAt(r, column);
				if (at != null && Layout.span(at) > 1)
					at.setAttribute("colspan", Integer.toString(Layout.span(at) - 1)); //$NON-NLS-1$
				else if (at != null)
					r.removeChild(at);
			}
		} else if (command == HyperComposer.CMD_DELETE_CELL) {
			row.removeChild(cell);
		} else if (command == HyperComposer.CMD_SELECT_ROW) {
			core.selection.selectEach(cells(row));
		} else if (command == HyperComposer.CMD_SELECT_COLUMN) {
			List<Node> cells = new ArrayList<Node>();
			for (Element r : rows)
				if (cellAt(r, column) != null)
					cells.add(cellAt(r, column));
			core.selection.selectEach(cells);
		} else if (command == HyperComposer.CMD_SELECT_CELL) {
			core.selection.select(cell, cell);
		} else if (command == HyperComposer.CMD_SPLIT_CELL) {
			for (int i = Layout.span(cell); i > 1; i--)
				row.insertBefore(core.document().createElement(Layout.tag(cell)), cell.getNextSibling());
			cell.removeAttribute("colspan"); //$NON-NLS-1$
		} else if (command == HyperComposer.CMD_JOIN_CELLS) {
			Element next = Commands.nextCell(cell);
			while (next.getFirstChild() != null)
				cell.appendChild(next.getFirstChild());
			cell.setAttribute("colspan", Integer.toString(Layout.span(cell) + Layout.span(next))); //$NON-NLS-1$
			row.removeChild(next);
		}
		if (new Layout.Grid(table).rows.isEmpty() || cells(table).isEmpty())
			table.getParentNode().removeChild(table);
	}

	private static List<Node> cells(Node node) {
		return new ArrayList<Node>(Edit.descendants(Collections.singletonList(node), "TD", "TH")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int column(Element cell) {
		int column = 0;
		for (Node previous = cell.getPreviousSibling(); previous != null; previous = previous.getPreviousSibling())
			if (Layout.isCell(Layout.tag(previous)))
				column += Layout.span((Element) previous);
		return column;
	}

	private static int columns(Element row) {
		int columns = 0;
		for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling())
			if (Layout.isCell(Layout.tag(cell)))
				columns += Layout.span((Element) cell);
		return columns;
	}

	/** Returns the row's cell that spans the column, or <code>null</code>. */
	private static Element cellAt(Element row, int column) {
		int at = 0;
		for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
			if (!Layout.isCell(Layout.tag(cell)))
				continue;
			at += Layout.span((Element) cell);
			if (column < at)
				return (Element) cell;
		}
		return null;
	}
}
