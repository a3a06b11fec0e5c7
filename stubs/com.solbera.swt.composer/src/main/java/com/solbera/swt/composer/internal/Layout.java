/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The plain layout behind the elements' <code>offset*</code> values: a width or height
 * comes from a numeric attribute or a <code>px</code> value of the style, else from a
 * fixed default; table cells stand side by side in their row and rows one under another;
 * blocks stack in their container. Offsets are relative to the offset parent, the
 * nearest enclosing table, cell or body, as the rulers add them up.
 */
final class Layout {

	/**
	 * These sizes are fixed defaults, not measured from fonts, text or images as a browser's
	 * offsetWidth and offsetHeight are, so long text never widens or wraps a box here.
	 */
	static final int LINE = 20;
	static final int CELL_WIDTH = 100;
	static final int CELL_HEIGHT = 24;
	static final int WIDTH = 100;
	static final int MARGIN = 8;

	/**
	 * Only whole numbers, with or without px, are read; percentages, em and other units give -1
	 * and fall back to the defaults, where a browser would resolve them.
	 */
	private static final Pattern PX = Pattern.compile("^\\s*(\\d+)\\s*(px)?\\s*$"); //$NON-NLS-1$

	private Layout() {
	}

	/** Returns the element's left, top, width and height. */
	static int[] box(Element element) {
		String tag = tag(element);
		Element table = "TABLE".equals(tag) ? element : ancestor(element.getParentNode(), "TABLE"); //$NON-NLS-1$ //$NON-NLS-2$
		if (table != null && !"TABLE".equals(tag) && (isCell(tag) || "TR".equals(tag) || isSection(tag))) { //$NON-NLS-1$ //$NON-NLS-2$
			Grid grid = new Grid(table);
			for (int r = 0; r < grid.rows.size(); r++) {
				Element row = grid.rows.get(r);
				if (row == element)
					return new int[] { 0, grid.top(r), grid.width(0, grid.columns()), grid.heights[r] };
				if (row.getParentNode() == element) {
					int last = r;
					while (last + 1 < grid.rows.size() && grid.rows.get(last + 1).getParentNode() == element)
						last++;
					return new int[] { 0, grid.top(r), grid.width(0, grid.columns()), grid.top(last + 1) - grid.top(r) };
				}
				int column = 0;
				for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
					if (!isCell(tag(cell)))
						continue;
					int span = span((Element) cell);
					if (cell == element)
						return new int[] { grid.width(0, column), grid.top(r), grid.width(column, column + span), grid.heights[r] };
					column += span;
				}
			}
			return new int[] { 0, 0, 0, 0 };
		}
		Element parent = offsetParent(element);
		int margin = parent != null && "BODY".equals(tag(parent)) ? MARGIN : 0; //$NON-NLS-1$
		int top = margin;
		for (Node node = element; node.getParentNode() != null && node != parent; node = node.getParentNode())
			top += flow(node.getParentNode(), node);
		// An element outside the document or hidden in HEAD still gets a width here, and a
		// detached one a height as well; a browser gives 0 for elements it does not render.
		return new int[] { margin, top, width(element), height(element) };
	}

	private static int width(Element element) {
		int width = size(element, "width"); //$NON-NLS-1$
		if (width >= 0)
			return width;
		if ("TABLE".equals(tag(element))) { //$NON-NLS-1$
			Grid grid = new Grid(element);
			return grid.width(0, grid.columns());
		}
		return WIDTH;
	}

	private static int height(Node node) {
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return 0;
		Element element = (Element) node;
		int height = size(element, "height"); //$NON-NLS-1$
		if (height >= 0)
			return height;
		if (hidden(tag(element)))
			return 0;
		if ("TABLE".equals(tag(element))) { //$NON-NLS-1$
			Grid grid = new Grid(element);
			return grid.top(grid.rows.size());
		}
		if (!Edit.isBlock(element))
			return element.hasChildNodes() || Edit.isReplaced(element) ? LINE : 0;
		return flow(element, null);
	}

	/** Returns the height of the container's content before the child, or all of it. */
	private static int flow(Node container, Node stop) {
		int height = 0;
		int line = 0;
		for (Node child = container.getFirstChild(); child != null && child != stop; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE) {
				if (child.getNodeValue().trim().length() > 0)
					line = Math.max(line, LINE);
			} else if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			} else if ("BR".equals(tag(child))) { //$NON-NLS-1$
				height += Math.max(line, LINE);
				line = 0;
			} else if (Edit.isBlock(child)) {
				height += line + height(child);
				line = 0;
			} else {
				line = Math.max(line, height(child));
			}
		}
		return stop != null && !Edit.isBlock(stop) ? height : height + line;
	}

	/** Returns the nearest enclosing cell, table or body. */
	static Element offsetParent(Node node) {
		for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
			String tag = tag(parent);
			if (isCell(tag) || "TABLE".equals(tag) || "BODY".equals(tag)) //$NON-NLS-1$ //$NON-NLS-2$
				return (Element) parent;
		}
		return null;
	}

	/** Returns the size in pixels the attribute or the style gives, or -1. */
	static int size(Element element, String name) {
		Matcher matcher = PX.matcher(element.getAttribute(name));
		if (matcher.matches())
			return Integer.parseInt(matcher.group(1));
		String value = Style.parse(element.getAttribute("style")).get(name); //$NON-NLS-1$
		if (value != null && (matcher = PX.matcher(value)).matches())
			return Integer.parseInt(matcher.group(1));
		return -1;
	}

	static int span(Element cell) {
		try {
			return Math.max(1, Integer.parseInt(cell.getAttribute("colspan").trim())); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static String tag(Node node) {
		return node.getNodeType() == Node.ELEMENT_NODE ? node.getNodeName().toUpperCase(Locale.ENGLISH) : ""; //$NON-NLS-1$
	}

	static boolean isCell(String tag) {
		return "TD".equals(tag) || "TH".equals(tag); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static boolean isSection(String tag) {
		return "TBODY".equals(tag) || "THEAD".equals(tag) || "TFOOT".equals(tag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	static boolean hidden(String tag) {
		return "HEAD".equals(tag) || "SCRIPT".equals(tag) || "STYLE".equals(tag) || "TITLE".equals(tag) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				|| "META".equals(tag) || "LINK".equals(tag); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static Element ancestor(Node node, String tag) {
		for (; node != null; node = node.getParentNode())
			if (tag.equals(tag(node)))
				return (Element) node;
		return null;
	}

	/** The rows and columns of a table, with their sizes. */
	static final class Grid {
		final List<Element> rows = new ArrayList<Element>();
		final int[] heights;
		private final List<Integer> widths = new ArrayList<Integer>();

		Grid(Element table) {
			collect(table);
			heights = new int[rows.size()];
			for (int r = 0; r < rows.size(); r++) {
				Element row = rows.get(r);
				int height = Math.max(CELL_HEIGHT, size(row, "height")); //$NON-NLS-1$
				int column = 0;
				for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
					if (!isCell(tag(cell)))
						continue;
					int span = span((Element) cell);
					while (widths.size() < column + span)
						widths.add(Integer.valueOf(-1));
					if (span == 1)
						widths.set(column, Integer.valueOf(Math.max(widths.get(column).intValue(), size((Element) cell, "width")))); //$NON-NLS-1$
					height = Math.max(height, size((Element) cell, "height")); //$NON-NLS-1$
					column += span;
				}
				heights[r] = height;
			}
		}

		private void collect(Node node) {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				String tag = tag(child);
				if ("TR".equals(tag)) //$NON-NLS-1$
					rows.add((Element) child);
				else if (isSection(tag))
					collect(child);
			}
		}

		int columns() {
			return widths.size();
		}

		int width(int from, int to) {
			int width = 0;
			for (int c = from; c < to && c < widths.size(); c++)
				width += widths.get(c).intValue() < 0 ? CELL_WIDTH : widths.get(c).intValue();
			return width;
		}

		int top(int row) {
			int top = 0;
			for (int r = 0; r < row; r++)
				top += heights[r];
			return top;
		}
	}
}
