/*
 * Static helpers for navigating and editing a DOM document behind the composer's selection.
 * Finders locate HEAD/BODY or an ancestor by tag. The node-stepping methods translate a
 * container-and-offset caret position into the adjacent node, and the leftmost/rightmost descents
 * then narrow it to an element. getSelectedNodes gathers the nodes between the selection's anchor
 * and focus by splitting the tree at their nearest common ancestor, then collecting a left branch,
 * the siblings between, and a right branch. removeContainerKeepingContents unwraps an element by
 * moving its children into its place.
 */
package com.solbera.core.util;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;
import com.solbera.swt.composer.ITransactionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DomUtils {
	
	private static final boolean DEBUG = false;

	public static Element getHeadElement(Document document) {
		// Returns the first match in document order, or null when the document has none.
		NodeList heads = document.getElementsByTagName("HEAD");
		if(heads.getLength() > 0) {
			return (Element)heads.item(0);			
		}
		return null;
	}

	public static Element getBodyElement(Document document) {
		NodeList bodies = document.getElementsByTagName("BODY");
		if(bodies.getLength() > 0) {
			return (Element)bodies.item(0);			
		}
		return null;
	}

	public static Element getOrCreateHeadElement(Document document) {
		Element head = getHeadElement(document);
		if(head != null) return head;
		// The new HEAD is placed before BODY under BODY's parent if a BODY exists. Otherwise it
		// goes before the document's last child, or becomes the only child of an empty document.
		head = document.createElement("HEAD");
		Element body = getBodyElement(document);
		if(body != null) {
			body.getParentNode().insertBefore(head, body);
		} else if(document.getLastChild() != null) {
			document.insertBefore(head, document.getLastChild());
		} else {
			document.appendChild(head);
		}
		return head;
	}

	public static Element findAncestorByTag(Node node, String tag) {
		// Starts with the node itself and climbs parents. Non-element nodes are skipped, and the
		// tag must match exactly, including case.
		for (; node != null; node = node.getParentNode()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element element = (Element)node;
			String elementTag = element.getTagName();
			if (tag.equals(elementTag)) return element;
		}
		return null;
	}

	public static Node getPreviousNode(Node node) {
		// Climbs until some ancestor, or the node itself, has a previous sibling, and returns that
		// sibling rather than a descendant of it. At the root it returns null.
		for(; node != null; node = node.getParentNode()) {
			Node sibling = node.getPreviousSibling();
			if(sibling != null) return sibling;
		}
		return null;
	}

	public static Node getNextNode(Node node) {
		for(; node != null; node = node.getParentNode()) {
			Node sibling = node.getNextSibling();
			if(sibling != null) return sibling;
		}
		return null;
	}

	/**
	 * Offset follows DOM boundary rules: in an element it counts children, so the node before the
	 * boundary is child offset-1. For example, with 3 children, offset 2 gives item(1), while
	 * offset 4 gives null. Offset 0 in an element, or in a text node, steps outside to the
	 * previous node. Any other text offset lies inside the text and yields null.
	 */
	public static Node getPreviousNode(Node node, int offset) {
		switch(node.getNodeType()) {
		case Node.ELEMENT_NODE: {
			if(offset == 0) return getPreviousNode(node);
			NodeList childNodes = node.getChildNodes();
			if(offset <= childNodes.getLength()) {
				return childNodes.item(offset - 1);
			} else {
				return null;
			}
		}
		case Node.TEXT_NODE: {
			if(offset == 0) return getPreviousNode(node);
			return null;
		}
		default: return null;
		}
	}

	public static Node getNextNode(Node node, int offset) {
		switch(node.getNodeType()) {
		case Node.ELEMENT_NODE: {
			// A boundary after the last child (offset == count) steps outside to the next node.
			// For example, with 3 children, offset 3 goes outside and offset 1 returns item(1).
			int count = node.getChildNodes().getLength();
			if(offset > count) return null;
			if(offset == count) return getNextNode(node);
			return node.getChildNodes().item(offset);
		}
		case Node.TEXT_NODE: {
			// Only a caret at the end of the text, such as offset 5 in a 5-character node, reaches
			// the following node.
			if(offset == ((Text)node).getLength()) return getNextNode(node);
			return null;
		}
		default: return null;
		}
	}

	public static Element getLeftmostElement(Node node) {
		if(node == null) return null;
		if(node.getNodeType() != Node.ELEMENT_NODE) return null;
		Element element = (Element)node;
		// Descends through first children while they are elements, stopping at a text child or a
		// leaf. In <p><b>x</b></p> it returns b.
		for(Node child = element.getFirstChild(); child != null && child.getNodeType() == Node.ELEMENT_NODE; child = element.getFirstChild()) {
			element = (Element)child;
		}
		return element;
	}

	public static Element getRightmostElement(Node node) {
		if(node == null) return null;
		if(node.getNodeType() != Node.ELEMENT_NODE) return null;
		Element element = (Element)node;
		for(Node child = element.getLastChild(); child != null && child.getNodeType() == Node.ELEMENT_NODE; child = element.getLastChild()) {
			element = (Element)child;
		}
		return element;
	}

	/**
	* Returns an element that precedes insertion point. If the selection is not actually
	* an insertion point, returns <code>null</code>. 
	* @param selection composer selection
	* @return preceding element or <code>null</code>
	*/

	public static Element getPrecedingElement(ISelection selection) {
		// A range selection has no single insertion point, so it yields null.
		if(!selection.isCollapsed()) return null;
		Node focusNode = selection.getFocusNode();
		if(focusNode == null) return null;
		// Finds the node just before the caret, then descends its last element children. The
		// result is the innermost element ending at the caret, or null if that node is not an
		// element.
		Node actualNode = getPreviousNode(focusNode, selection.getFocusOffset());
		return getRightmostElement(actualNode);
	}

	public static Element getSucceedingElement(ISelection selection) {
		// Mirror of getPrecedingElement: it takes the node after the caret and descends its first
		// element children.
		if(!selection.isCollapsed()) return null;
		Node focusNode = selection.getFocusNode();
		if(focusNode == null) return null;
		Node actualNode = getNextNode(focusNode, selection.getFocusOffset());
		return getLeftmostElement(actualNode);
	}

	/**
	* Returns a single selected element, or <code>null</code> if something else is selected.
	* @param selection composer selection
	* @return selected element or <code>null</code>
	*/

	public static Element getSingleSelectedElement(ISelection selection) {
		// A single element counts as selected only when anchor and focus share a container and
		// their offsets bracket exactly one child.
		if(selection.isCollapsed()) return null;
		Node focusNode = selection.getFocusNode();
		if(!selection.getAnchorNode().equals(focusNode)) return null;
		int focusOffset = selection.getFocusOffset();
		int anchorOffset = selection.getAnchorOffset();
		// For example, offsets 3 and 2 give child 2, while offsets 2 and 4 give -1 and so null.
		int first = getMinimumOfTwoIntegersDifferingByOne(focusOffset, anchorOffset);
		if(first < 0) return null;
		if(focusNode.getNodeType() != Node.ELEMENT_NODE) return null;
		Element element = (Element)focusNode;
		NodeList list = element.getChildNodes();
		if(first >= list.getLength()) return null;
		Node node = list.item(first);
		if(node.getNodeType() != Node.ELEMENT_NODE) return null;
		return (Element)node;
	}

	/**
	 * Returns the smaller value when the two differ by exactly one, otherwise -1. Equal inputs,
	 * such as 5 and 5, give -1.
	 */
	private static int getMinimumOfTwoIntegersDifferingByOne(int first, int second) {
		if(first < second) {
			if(first + 1 != second) return -1;
			return first;
		} else {
			if(second + 1 != first) return -1;
			return second;
		}
	}

	public static Node getNearestCommonAncestor(Node left, Node right) {
		// Stores every ancestor of left, left included. The first node on right's parent chain
		// found in the set is the nearest shared ancestor, and nodes in separate trees give null.
		Set<Node> leftSet = new HashSet<Node>();
		for(Node node = left; node != null; node = node.getParentNode()) {
			leftSet.add(node);
		}
		for(Node node = right; node != null; node = node.getParentNode()) {
			if(leftSet.contains(node)) return node;
		}
		return null;
	}

	/**
	 * Adds nodes in pre-order, each followed by its whole subtree, and stops after nodeTo. If
	 * nodeTo is never met, the walk runs to the end of the sibling chain; a null nodeTo adds
	 * nothing.
	 */
	private static void collectSiblingsRange(List list, Node nodeFrom, Node nodeTo) {
		if(nodeTo == null) return;
		for(Node node = nodeFrom; node != null; node = node.getNextSibling()) {
			list.add(node);
			collectSiblingsRange(list, node.getFirstChild(), node.getLastChild());
			if(node.equals(nodeTo)) break;
		}
	}

	public static List getSelectedNodes(ISelection selection) {
		List list = new ArrayList();
		Node left = selection.getAnchorNode();
		Node right = selection.getFocusNode();
		if(left == null && right == null) return list;
		// Anchor is treated as the left end and focus as the right end. If only one of them is
		// set, or both are the same node, just that node is returned.
		if(left != null && !left.equals(right)) {
			if(right == null) {
				list.add(left);
			} else {
				collectSubtreeWithLeftAndRightLimits(list, left, right);
			}
		} else {
			list.add(right);
		}
		return list;
	}

	private static void collectSubtreeWithLeftAndRightLimits(List list, Node left, Node right) {
		Node nca = getNearestCommonAncestor(left, right);
		if(left.equals(right)) {
			list.add(left);
			return;
		}
		// Returns the child of nca on left's path, or null when left is nca itself.
		Node leftNode = collectSubtreeWithBannedLeftChild(list, left, nca);
		List rightList = new ArrayList();
		Node rightNode = collectSubtreeWithBannedRightChild(rightList, right, nca);
		if(leftNode != null && rightNode != null) {
			Node from = leftNode.getNextSibling();
			Node to = rightNode.getPreviousSibling();
			// When the sibling after the left branch is the right branch itself, nothing lies
			// between them.
			if(from != null && to != null && !from.equals(rightNode)) {
				collectSiblingsRange(list, from, to);
			}
		}
		// rightList was built from the focus node upward. Reversing it puts the ancestor just
		// below nca first and the focus node last.
		for(int i = rightList.size() - 1; i >= 0; i--) {
			list.add(rightList.get(i));
		}
	}

	private static Node findRightLimit(Node right, Node nca) {
		// nca must be right or one of its ancestors; the loop exits only on reaching nca. Returns
		// the sibling just before the branch leading to right.
		if(right.equals(nca)) return nca.getLastChild();
		for(Node node = right; ; ) {
			Node parentNode = node.getParentNode();
			if(parentNode.equals(nca)) return node.getPreviousSibling();
			node = parentNode;
		}
	}

	private static Node collectSubtreeWithBannedLeftChild(List list, Node left, Node nca) {
		// At each level below nca this adds the current node, then its later siblings with their
		// subtrees, then moves to the parent. For left=a in nca>p>[a,b], it adds a, b, p and
		// returns p.
		if(nca.equals(left)) return null;
		list.add(left);
		for(Node node = left.getParentNode(); !node.equals(nca); node = left.getParentNode()) {
			collectSiblingsRange(list, left.getNextSibling(), node.getLastChild());
			left = node;
			list.add(left);
		}
		return left;
	}

	private static Node collectSubtreeWithBannedRightChild(List list, Node right, Node nca) {
		// Mirror of the left version: it collects earlier siblings at each level and returns nca's
		// child on right's path.
		if(nca.equals(right)) return null;
		list.add(right);
		for(Node node = right.getParentNode(); !node.equals(nca); node = right.getParentNode()) {
			collectSiblingsRange(list, node.getFirstChild(), right.getPreviousSibling());
			right = node;
			list.add(right);
		}
		return right;
	}

	public static Node[] removeContainerKeepingContents(HyperComposer hyperComposer, Element container) {
		Node parent = container.getParentNode();
		ITransactionManager tm = null;
		// The next sibling is saved before removal, because a detached container no longer has
		// siblings to mark the insertion point.
		Node nextSibling = container.getNextSibling();
		if(tm == null) {
			parent.removeChild(container);
		} else {
			tm.deleteNode(container);
		}
		Collection nodes = new ArrayList();
		// Re-reads the first child each pass, since moving a child out of the container shifts the
		// rest. The children keep their order and the array lists them in that order.
		for(Node child = container.getFirstChild(); child != null; child = container.getFirstChild()) {
			if(tm == null) {
				container.removeChild(child);
				if(nextSibling == null) {
					parent.appendChild(child);
				} else {
					parent.insertBefore(child, nextSibling);
				}
			} else {
				tm.deleteNode(child);
				tm.insertNodeAfter(child, parent, container);
			}
			nodes.add(child);
		}
		return (Node[])(nodes.toArray(new Node[nodes.size()]));
	}

}
