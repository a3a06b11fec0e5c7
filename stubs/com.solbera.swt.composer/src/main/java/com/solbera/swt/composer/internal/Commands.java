/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.EditorCommand;
import com.solbera.swt.composer.HyperComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/**
 * The editor commands, each applied to the selection as one step of the transaction
 * manager with a plain DOM effect, and their states: 0 disabled, 1 enabled, 2 checked.
 */
public final class Commands {

	private static final Map<EditorCommand, String> INLINE = new HashMap<EditorCommand, String>();
	private static final Map<EditorCommand, String> ALIGN = new HashMap<EditorCommand, String>();
	private static final Set<EditorCommand> CELL = new HashSet<EditorCommand>(Arrays.asList(HyperComposer.CMD_INSERT_ROW_ABOVE,
			HyperComposer.CMD_INSERT_ROW_BELOW, HyperComposer.CMD_INSERT_CELL_BEFORE, HyperComposer.CMD_INSERT_CELL_AFTER,
			HyperComposer.CMD_INSERT_COLUMN_BEFORE, HyperComposer.CMD_INSERT_COLUMN_AFTER, HyperComposer.CMD_DELETE_ROW,
			HyperComposer.CMD_DELETE_COLUMN, HyperComposer.CMD_DELETE_CELL, HyperComposer.CMD_SELECT_ROW, HyperComposer.CMD_SELECT_COLUMN,
			HyperComposer.CMD_SELECT_CELL));
	private static final String[] STYLE_TAGS = { "B", "I", "U", "S", "STRIKE", "SUB", "SUP", "BIG", "SMALL", "EM", "STRONG", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"FONT", "SPAN", "TT", "ABBR", "ACRONYM" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	static {
		INLINE.put(HyperComposer.CMD_BOLD, "B"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_ITALIC, "I"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_UNDERLINE, "U"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_STRIKETHROUGH, "STRIKE"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_SUBSCRIPT, "SUB"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_SUPERSCRIPT, "SUP"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_ABBR, "ABBR"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_ACRONYM, "ACRONYM"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_EM, "EM"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_STRONG, "STRONG"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_INCREASEFONT, "BIG"); //$NON-NLS-1$
		INLINE.put(HyperComposer.CMD_DECREASEFONT, "SMALL"); //$NON-NLS-1$
		ALIGN.put(HyperComposer.CMD_JUSTIFYLEFT, "left"); //$NON-NLS-1$
		ALIGN.put(HyperComposer.CMD_JUSTIFYCENTER, "center"); //$NON-NLS-1$
		ALIGN.put(HyperComposer.CMD_JUSTIFYRIGHT, "right"); //$NON-NLS-1$
		ALIGN.put(HyperComposer.CMD_JUSTIFYWIDTH, "justify"); //$NON-NLS-1$
	}

	private final Core core;

	public Commands(Core core) {
		this.core = core;
	}

	private Selection selection() {
		return core.selection;
	}

	/** Returns the selection's focus, or <code>null</code> when there is no selection in the body. */
	private Node focus() {
		Node focus = selection().getFocusNode();
		return focus != null && Edit.contains(core.body(), focus) ? focus : null;
	}

	public int state(EditorCommand command) {
		Node focus = focus();
		TransactionManager tm = core.tm;
		if (command == HyperComposer.CMD_UNDO)
			return tm.canUndo() ? 1 : 0;
		if (command == HyperComposer.CMD_REDO)
			return tm.canRedo() ? 1 : 0;
		if (command == HyperComposer.CMD_SELECTALL || command == HyperComposer.CMD_PASTE)
			return 1;
		if (focus == null)
			return 0;
		if (command == HyperComposer.CMD_CUT || command == HyperComposer.CMD_COPY)
			return selection().isCollapsed() ? 0 : 1;
		if (INLINE.containsKey(command))
			return Edit.ancestor(focus, INLINE.get(command)) != null || inside(INLINE.get(command)) ? 2 : 1;
		if (ALIGN.containsKey(command)) {
			Element block = block(focus);
			return block != null && ALIGN.get(command).equalsIgnoreCase(block.getAttribute("align")) ? 2 : 1; //$NON-NLS-1$
		}
		if (command == HyperComposer.CMD_ORDERLIST || command == HyperComposer.CMD_UNORDERLIST) {
			Element list = Edit.ancestor(focus, "OL", "UL"); //$NON-NLS-1$ //$NON-NLS-2$
			return list != null && Layout.tag(list).equals(command == HyperComposer.CMD_ORDERLIST ? "OL" : "UL") ? 2 : 1; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (command == HyperComposer.CMD_OUTDENT)
			return Edit.ancestor(focus, "BLOCKQUOTE") != null ? 1 : 0; //$NON-NLS-1$
		if (command == HyperComposer.CMD_ABSPOS)
			return positioned(focus) != null ? 2 : 1;
		if (command == HyperComposer.CMD_BRINGFRONT || command == HyperComposer.CMD_SENDBACK)
			return positioned(focus) != null ? 1 : 0;
		if (command == HyperComposer.CMD_REMOVELINKS)
			return Edit.ancestor(focus, "A") != null || !Edit.descendants(covered(), "A").isEmpty() ? 1 : 0; //$NON-NLS-1$ //$NON-NLS-2$
		Element cell = Edit.ancestor(focus, "TD", "TH"); //$NON-NLS-1$ //$NON-NLS-2$
		if (command == HyperComposer.CMD_DELETE_TABLE || command == HyperComposer.CMD_SELECT_TABLE)
			return Edit.ancestor(focus, "TABLE") != null ? 1 : 0; //$NON-NLS-1$
		if (command == HyperComposer.CMD_SPLIT_CELL)
			return cell != null && Layout.span(cell) > 1 ? 1 : 0;
		if (command == HyperComposer.CMD_JOIN_CELLS)
			return cell != null && nextCell(cell) != null ? 1 : 0;
		if (CELL.contains(command))
			return cell != null ? 1 : 0;
		return 1;
	}

	public void exec(EditorCommand command) {
		if (command == HyperComposer.CMD_UNDO) {
			core.tm.undo(1);
		} else if (command == HyperComposer.CMD_REDO) {
			core.tm.redo(1);
		} else if (command == HyperComposer.CMD_SELECTALL) {
			selection().selectAllChildren(core.body());
		} else if (command == HyperComposer.CMD_COPY) {
			copy();
		} else if (command == HyperComposer.CMD_CUT) {
			if (copy())
				selection().deleteFromDocument();
		} else if (command == HyperComposer.CMD_PASTE) {
			paste();
		} else if (command == HyperComposer.CMD_DELETE) {
			core.delete(true);
		} else if (state(command) != 0) {
			Range range = selection().last();
			Node start = range.getStartContainer(), end = range.getEndContainer();
			int startOffset = range.getStartOffset(), endOffset = range.getEndOffset(), changes = selection().changes();
			core.tm.step(() -> {
				edit(command, focus());
				if (selection().changes() == changes)
					selection().restore(start, startOffset, end, endOffset);
			});
		}
	}

	private void edit(EditorCommand command, Node focus) {
		if (INLINE.containsKey(command))
			inline(INLINE.get(command));
		else if (ALIGN.containsKey(command))
			for (Element block : blocks())
				block.setAttribute("align", ALIGN.get(command)); //$NON-NLS-1$
		else if (command == HyperComposer.CMD_ORDERLIST || command == HyperComposer.CMD_UNORDERLIST)
			list(command == HyperComposer.CMD_ORDERLIST ? "OL" : "UL", focus); //$NON-NLS-1$ //$NON-NLS-2$
		else if (command == HyperComposer.CMD_INDENT)
			wrapBlocks(core.document().createElement("BLOCKQUOTE")); //$NON-NLS-1$
		else if (command == HyperComposer.CMD_OUTDENT)
			Edit.unwrap(Edit.ancestor(focus, "BLOCKQUOTE")); //$NON-NLS-1$
		else if (command == HyperComposer.CMD_REMOVELINKS)
			unwrapAll(focus, "A"); //$NON-NLS-1$
		else if (command == HyperComposer.CMD_REMOVESTYLES)
			removeStyles(focus);
		else if (command == HyperComposer.CMD_ABSPOS || command == HyperComposer.CMD_BRINGFRONT || command == HyperComposer.CMD_SENDBACK)
			position(command, focus);
		else
			Tables.edit(core, command, focus);
	}

	/** Returns the nodes the selection covers whole, after splitting text at its boundaries. */
	private List<Node> covered() {
		Range range = selection().last();
		return range == null ? new ArrayList<Node>() : Edit.covered(range);
	}

	/** Tells whether there is selected text and all of it is within elements of the tag. */
	private boolean inside(String tag) {
		Range range = selection().last();
		if (range == null || range.getCollapsed())
			return false;
		List<Node> texts = new ArrayList<Node>();
		if (range.getStartContainer().getNodeType() == Node.TEXT_NODE && range.getStartOffset() < Edit.length(range.getStartContainer()))
			texts.add(range.getStartContainer());
		if (range.getEndContainer().getNodeType() == Node.TEXT_NODE && range.getEndOffset() > 0)
			texts.add(range.getEndContainer());
		for (Node node : allNodes(Edit.covered(range)))
			if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() > 0)
				texts.add(node);
		for (Node text : texts)
			if (Edit.ancestor(text, tag) == null)
				return false;
		return !texts.isEmpty();
	}

	/** Wraps the selected text in elements of the tag, or unwraps the elements when it is all within them. */
	private void inline(String tag) {
		Element inside = Edit.ancestor(selection().getAnchorNode(), tag) != null ? Edit.ancestor(selection().getAnchorNode(), tag)
				: Edit.ancestor(focus(), tag);
		if (inside != null) {
			Node first = inside.getFirstChild(), last = inside.getLastChild();
			Edit.unwrap(inside);
			if (first != null)
				selection().select(first, last);
			return;
		}
		Range range = selection().last();
		if (selection().isCollapsed())
			return;
		boolean unwrap = inside(tag);
		Edit.splitText(range);
		List<Node> nodes = Edit.covered(range);
		for (Element element : Edit.descendants(nodes, tag))
			Edit.unwrap(element);
		if (unwrap)
			return;
		Element first = null, last = null;
		for (List<Node> run : Edit.runs(Edit.covered(range))) {
			last = Edit.wrap(run, core.document().createElement(tag));
			if (first == null)
				first = last;
		}
		if (first != null)
			selection().selectContents(first, last);
	}

	/** Returns the nearest block holding the node, below the body and within its cell. */
	private Element block(Node node) {
		for (; node != null && node != core.body() && !Layout.isCell(Layout.tag(node)); node = node.getParentNode())
			if (Edit.isBlock(node))
				return (Element) node;
		return null;
	}

	/**
	 * Returns the blocks the selection touches; inline content directly in the body or a
	 * cell is first wrapped in a <code>DIV</code>.
	 */
	private List<Element> blocks() {
		List<Node> nodes = covered();
		if (nodes.isEmpty())
			nodes.add(focus());
		List<Element> blocks = new ArrayList<Element>();
		for (Node node : nodes) {
			Element block = block(node);
			if (block == null)
				block = divAround(node, node == focus() ? selection().getFocusOffset() : 0);
			if (!blocks.contains(block))
				blocks.add(block);
		}
		return blocks;
	}

	/** Wraps the inline siblings around the node (or around the offset in the body or a cell) in a new <code>DIV</code>. */
	private Element divAround(Node node, int offset) {
		if (node == core.body() || Layout.isCell(Layout.tag(node))) {
			if (!node.hasChildNodes())
				return (Element) node.appendChild(core.document().createElement("DIV")); //$NON-NLS-1$
			Node child = node.getChildNodes().item(Math.max(0, Math.min(offset, Edit.length(node) - 1)));
			return Edit.isBlock(child) ? (Element) child : divAround(child, 0);
		}
		while (node.getParentNode() != core.body() && !Layout.isCell(Layout.tag(node.getParentNode())))
			node = node.getParentNode();
		Node first = node, last = node;
		while (first.getPreviousSibling() != null && !Edit.isBlock(first.getPreviousSibling()) && !"BR".equals(Layout.tag(first.getPreviousSibling()))) //$NON-NLS-1$
			first = first.getPreviousSibling();
		while (last.getNextSibling() != null && !Edit.isBlock(last.getNextSibling()) && !"BR".equals(Layout.tag(last))) //$NON-NLS-1$
			last = last.getNextSibling();
		List<Node> run = new ArrayList<Node>();
		for (Node n = first; n != last.getNextSibling(); n = n.getNextSibling())
			run.add(n);
		return Edit.wrap(run, core.document().createElement("DIV")); //$NON-NLS-1$
	}

	/** Wraps the selected blocks that share the first one's parent in the element. */
	private void wrapBlocks(Element wrapper) {
		List<Element> blocks = blocks();
		List<Node> siblings = new ArrayList<Node>();
		for (Element block : blocks)
			if (block.getParentNode() == blocks.get(0).getParentNode())
				siblings.add(block);
		Edit.wrap(siblings, wrapper);
	}

	/** Puts the selected blocks in a list of the tag, or takes them out of it, or changes its kind. */
	private void list(String tag, Node focus) {
		Element list = Edit.ancestor(focus, "OL", "UL"); //$NON-NLS-1$ //$NON-NLS-2$
		if (list != null && Layout.tag(list).equals(tag)) {
			for (Element item : Edit.descendants(children(list), "LI")) //$NON-NLS-1$
				if (item.getParentNode() == list)
					Edit.unwrap(item);
			Edit.unwrap(list);
		} else if (list != null) {
			Element other = core.document().createElement(tag);
			list.getParentNode().insertBefore(other, list);
			while (list.getFirstChild() != null)
				other.appendChild(list.getFirstChild());
			list.getParentNode().removeChild(list);
		} else {
			List<Element> blocks = blocks();
			Element created = core.document().createElement(tag);
			blocks.get(0).getParentNode().insertBefore(created, blocks.get(0));
			for (Element block : blocks) {
				if (block.getParentNode() != created.getParentNode())
					continue;
				Element item = core.document().createElement("LI"); //$NON-NLS-1$
				created.appendChild(item);
				item.appendChild(block);
				if ("DIV".equals(Layout.tag(block)) && block.getAttributes().getLength() == 0) //$NON-NLS-1$
					Edit.unwrap(block);
			}
		}
	}

	private static List<Node> children(Node node) {
		List<Node> children = new ArrayList<Node>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			children.add(child);
		return children;
	}

	/** Unwraps the elements of the tag holding the focus or in the selection. */
	private void unwrapAll(Node focus, String... tags) {
		List<Element> elements = Edit.descendants(covered(), tags);
		for (Node end : new Node[] { selection().getAnchorNode(), focus })
			for (Element e = Edit.ancestor(end, tags); e != null && !Edit.isBlock(e); e = Edit.ancestor(e.getParentNode(), tags))
				if (!elements.contains(e))
					elements.add(e);
		for (Element element : elements)
			Edit.unwrap(element);
	}

	private void removeStyles(Node focus) {
		for (Node node : allNodes(covered()))
			if (node.getNodeType() == Node.ELEMENT_NODE)
				((Element) node).removeAttribute("style"); //$NON-NLS-1$
		Element block = block(focus);
		if (block != null)
			block.removeAttribute("style"); //$NON-NLS-1$
		unwrapAll(focus, STYLE_TAGS);
	}

	/** Returns the nodes and all their descendants, in document order. */
	private static List<Node> allNodes(List<Node> nodes) {
		List<Node> all = new ArrayList<Node>();
		for (Node node : nodes) {
			all.add(node);
			all.addAll(allNodes(children(node)));
		}
		return all;
	}

	/** Returns the nearest absolutely positioned element holding the node. */
	private Element positioned(Node node) {
		for (; node != null && node != core.body(); node = node.getParentNode())
			if (node.getNodeType() == Node.ELEMENT_NODE && "absolute".equalsIgnoreCase(Style.parse(((Element) node).getAttribute("style")).get("position"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return (Element) node;
		return null;
	}

	private void position(EditorCommand command, Node focus) {
		Element element = positioned(focus);
		if (command == HyperComposer.CMD_ABSPOS && element == null) {
			element = blocks().get(0);
			int[] box = Layout.box(element);
			Map<String, String> style = Style.parse(element.getAttribute("style")); //$NON-NLS-1$
			style.put("position", "absolute"); //$NON-NLS-1$ //$NON-NLS-2$
			style.put("left", box[0] + "px"); //$NON-NLS-1$ //$NON-NLS-2$
			style.put("top", box[1] + "px"); //$NON-NLS-1$ //$NON-NLS-2$
			element.setAttribute("style", Style.format(style)); //$NON-NLS-1$
			return;
		}
		Map<String, String> style = Style.parse(element.getAttribute("style")); //$NON-NLS-1$
		if (command == HyperComposer.CMD_ABSPOS) {
			style.remove("position"); //$NON-NLS-1$
			style.remove("left"); //$NON-NLS-1$
			style.remove("top"); //$NON-NLS-1$
			style.remove("z-index"); //$NON-NLS-1$
		} else {
			int z;
			try {
				z = Integer.parseInt(style.get("z-index")); //$NON-NLS-1$
			} catch (NumberFormatException e) {
				z = 0;
			}
			style.put("z-index", Integer.toString(Math.max(0, z + (command == HyperComposer.CMD_BRINGFRONT ? 1 : -1)))); //$NON-NLS-1$
		}
		if (style.isEmpty())
			element.removeAttribute("style"); //$NON-NLS-1$
		else
			element.setAttribute("style", Style.format(style)); //$NON-NLS-1$
	}

	/** Puts the selection on the clipboard as HTML and text; returns whether there was any. */
	private boolean copy() {
		Range range = selection().last();
		if (range == null || range.getCollapsed())
			return false;
		String html = Serializer.innerHTML(range.cloneContents());
		Clipboard clipboard = new Clipboard(core.widget.getDisplay());
		try {
			String text = range.toString();
			// a selection of placeholders only has no text, which the clipboard refuses
			if (text.length() == 0)
				clipboard.setContents(new Object[] { html }, new Transfer[] { HTMLTransfer.getInstance() });
			else
				clipboard.setContents(new Object[] { html, text }, new Transfer[] { HTMLTransfer.getInstance(), TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
		return true;
	}

	private void paste() {
		Clipboard clipboard = new Clipboard(core.widget.getDisplay());
		try {
			String html = (String) clipboard.getContents(HTMLTransfer.getInstance());
			if (html == null) {
				String text = (String) clipboard.getContents(TextTransfer.getInstance());
				html = text == null ? null : Serializer.escape(text, false);
			}
			if (html != null)
				core.tm.pasteHTML(html);
		} finally {
			clipboard.dispose();
		}
	}

	/** Returns the next cell of the row. */
	static Element nextCell(Element cell) {
		for (Node next = cell.getNextSibling(); next != null; next = next.getNextSibling())
			if (Layout.isCell(Layout.tag(next)))
				return (Element) next;
		return null;
	}
}
