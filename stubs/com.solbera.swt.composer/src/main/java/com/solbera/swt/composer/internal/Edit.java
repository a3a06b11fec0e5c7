/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;

/**
 * Plain DOM editing steps the commands are made of: comparing boundary points, splitting
 * text at a range's boundaries, the nodes a range covers, wrapping and unwrapping.
 */
final class Edit {

	private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList("ADDRESS", "BLOCKQUOTE", "BODY", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"CAPTION", "CENTER", "DD", "DIR", "DIV", "DL", "DT", "FIELDSET", "FORM", "FRAMESET", "H1", "H2", "H3", "H4", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
			"H5", "H6", "HEAD", "HR", "HTML", "LI", "MENU", "NOFRAMES", "OL", "P", "PRE", "TABLE", "TBODY", "TD", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
			"TFOOT", "TH", "THEAD", "TR", "UL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final Set<String> REPLACED = new HashSet<String>(Arrays.asList("APPLET", "BUTTON", "EMBED", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"HR", "IFRAME", "IMG", "INPUT", "OBJECT", "SELECT", "TEXTAREA")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private Edit() {
	}

	/**
	 * The block tags come from this fixed list, not from the CSS display value, so a SPAN styled
	 * display:block still counts as inline here, unlike in a browser's layout.
	 */
	static boolean isBlock(Node node) {
		return BLOCKS.contains(Layout.tag(node));
	}

	/** Tells whether the element shows as a box of its own rather than as its content. */
	static boolean isReplaced(Node node) {
		return REPLACED.contains(Layout.tag(node));
	}

	static int index(Node node) {
		int index = 0;
		for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling())
			index++;
		return index;
	}

	/** Returns the number of offsets in the node: characters of character data, else children. */
	static int length(Node node) {
		if (node instanceof CharacterData)
			return ((CharacterData) node).getLength();
		return node.getChildNodes().getLength();
	}

	/** Tells whether the first node is the second or one of its ancestors. */
	static boolean contains(Node ancestor, Node node) {
		for (; node != null; node = node.getParentNode())
			if (node == ancestor)
				return true;
		return false;
	}

	/** Compares two boundary points in document order: negative, zero or positive. */
	static int compare(Node a, int offsetA, Node b, int offsetB) {
		if (a == b)
			return Integer.compare(offsetA, offsetB);
		if (contains(b, a)) {
			Node child = a;
			while (child.getParentNode() != b)
				child = child.getParentNode();
			return index(child) < offsetB ? -1 : 1;
		}
		if (contains(a, b))
			return -compare(b, offsetB, a, offsetA);
		Set<Node> ancestors = new HashSet<Node>();
		for (Node node = a; node != null; node = node.getParentNode())
			ancestors.add(node);
		Node childB = b;
		while (childB.getParentNode() != null && !ancestors.contains(childB.getParentNode()))
			childB = childB.getParentNode();
		Node common = childB.getParentNode();
		if (common == null)
			return 0;
		Node childA = a;
		while (childA.getParentNode() != common)
			childA = childA.getParentNode();
		return Integer.compare(index(childA), index(childB));
	}

	/** Moves the range's boundaries out of text nodes onto node boundaries, splitting the text. */
	static void splitText(Range range) {
		Node start = range.getStartContainer(), end = range.getEndContainer();
		int startOffset = range.getStartOffset(), endOffset = range.getEndOffset();
		boolean startText = start instanceof Text && start.getParentNode() != null;
		boolean endText = end instanceof Text && end.getParentNode() != null;
		if (endText && endOffset > 0 && endOffset < length(end))
			((Text) end).splitText(endOffset);
		if (startText && startOffset > 0 && startOffset < length(start)) {
			Node right = ((Text) start).splitText(startOffset);
			if (end == start)
				end = right;
			start = right;
			startOffset = 0;
		}
		if (startText)
			range.setStart(start.getParentNode(), index(start) + (startOffset > 0 ? 1 : 0));
		if (endText)
			range.setEnd(end.getParentNode(), index(end) + (endOffset > 0 ? 1 : 0));
	}

	/** Returns the top-most nodes the range covers whole, in document order. */
	static List<Node> covered(Range range) {
		List<Node> nodes = new ArrayList<Node>();
		if (!range.getCollapsed())
			covered(range.getCommonAncestorContainer(), range, nodes);
		return nodes;
	}

	private static void covered(Node parent, Range range, List<Node> nodes) {
		Node sc = range.getStartContainer(), ec = range.getEndContainer();
		int so = range.getStartOffset(), eo = range.getEndOffset();
		int index = 0;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling(), index++) {
			if (compare(parent, index, sc, so) >= 0 && compare(parent, index + 1, ec, eo) <= 0)
				nodes.add(child);
			else if (compare(parent, index + 1, sc, so) > 0 && compare(parent, index, ec, eo) < 0)
				covered(child, range, nodes);
		}
	}

	/**
	 * Groups the nodes, blocks replaced by their content, into runs of inline siblings
	 * that hold more than white space.
	 */
	static List<List<Node>> runs(List<Node> nodes) {
		List<List<Node>> runs = new ArrayList<List<Node>>();
		runs(nodes, runs);
		List<List<Node>> result = new ArrayList<List<Node>>();
		for (List<Node> run : runs)
			for (Node node : run)
				if (node.getNodeType() != Node.TEXT_NODE || node.getNodeValue().trim().length() > 0) {
					result.add(run);
					break;
				}
		return result;
	}

	private static void runs(List<Node> nodes, List<List<Node>> runs) {
		List<Node> run = null;
		for (Node node : nodes) {
			if (isBlock(node)) {
				List<Node> children = new ArrayList<Node>();
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
					children.add(child);
				runs(children, runs);
				run = null;
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.ELEMENT_NODE) {
				if (run == null || run.get(run.size() - 1) != node.getPreviousSibling()) {
					run = new ArrayList<Node>();
					runs.add(run);
				}
				run.add(node);
			}
		}
	}

	/** Puts the wrapper where the first node is and moves the nodes into it. */
	static Element wrap(List<Node> nodes, Element wrapper) {
		nodes.get(0).getParentNode().insertBefore(wrapper, nodes.get(0));
		for (Node node : nodes)
			wrapper.appendChild(node);
		return wrapper;
	}

	/** Replaces the element by its children. */
	static void unwrap(Element element) {
		Node parent = element.getParentNode();
		if (parent == null)
			return;
		while (element.getFirstChild() != null)
			parent.insertBefore(element.getFirstChild(), element);
		parent.removeChild(element);
	}

	/** Returns the nearest element, the node or an ancestor, with one of the tags. */
	static Element ancestor(Node node, String... tags) {
		Set<String> set = new HashSet<String>(Arrays.asList(tags));
		for (; node != null; node = node.getParentNode())
			if (set.contains(Layout.tag(node)))
				return (Element) node;
		return null;
	}

	/** Returns the elements with one of the tags in or under the nodes. */
	static List<Element> descendants(List<Node> nodes, String... tags) {
		Set<String> set = new HashSet<String>(Arrays.asList(tags));
		List<Element> result = new ArrayList<Element>();
		for (Node node : nodes)
			descendants(node, set, result);
		return result;
	}

	private static void descendants(Node node, Set<String> tags, List<Element> result) {
		if (tags.contains(Layout.tag(node)))
			result.add((Element) node);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			descendants(child, tags, result);
	}
}
