/*
 * Writes DOM nodes and composer selections to standard output in a compact form. printPath is the
 * core: it names a node by the dot-joined tag names of its element ancestors. The selection
 * printers build on it and use DomUtils to find the selected, preceding, succeeding and single
 * selected elements.
 */
package com.solbera.composer.ui.internal.reporters;

import com.solbera.core.util.DomUtils;
import com.solbera.swt.composer.ISelection;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReportingUtils {
	/**
	 * Recurses up to the first null or non-element ancestor before printing, so tags come out root
	 * first, as in "html.body.p". It returns false when nothing was printed, so no leading dot
	 * appears.
	 */
	private static boolean doPrintPath(Node node) {
		if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
			return false;
		boolean printed = doPrintPath(node.getParentNode());
		if (printed)
			System.out.print(".");
		System.out.print(((Element) node).getTagName());
		return true;
	}
	
	public static void printPath(Node orig) {
		Node node = orig;
		if (node == null) {
			System.out.print("(null)");
			return;
		}
		// Climbs out of text and other non-element nodes, printing one "$" per level, so a text
		// node directly inside p prints "$html.body.p".
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			System.out.print("$");
			node = node.getParentNode();
		}
		if (node == null) {
			System.out.print("(not-an-element)");
			return;
		}
		doPrintPath(node);
		if (orig.getNodeType() == Node.TEXT_NODE) {
			String value = orig.getNodeValue();
			// A 20-character text keeps its first 14 characters plus U+FFFD, 15 in all. Newlines
			// are then written as a backslash followed by "n", so the output stays on one line.
			if (value.length() > 15)
				value = value.substring(0, 14) + "\uFFFD";
			System.out.print(" \"" + value.replaceAll("\n", "\\\\n") + "\"");
		}
	}
	
	public static void printSelection(ISelection selection) {
		if (selection.isCollapsed()) {
			System.out.print("Insertion point is on ");
			printPath(selection.getFocusNode());
			System.out.println(":" + selection.getFocusOffset());
		} else {
			System.out.print("Selected from ");
			printPath(selection.getAnchorNode());
			System.out.print(":" + selection.getAnchorOffset() + " to ");
			printPath(selection.getFocusNode());
			System.out.println(":" + selection.getFocusOffset());
		}
	}
	
	public static void printSelectedNodes(ISelection selection) {
		if (selection.isCollapsed())
			return;
		System.out.println("Selected nodes:");
		List selectedNodes = DomUtils.getSelectedNodes(selection);
		for (Iterator iter = selectedNodes.iterator(); iter.hasNext();) {
			Node node = (Node) iter.next();
			System.out.print("    ");
			printPath(node);
			System.out.println();
		}
	}
	
	public static void printSelectionPredecessorAndSuccessor(ISelection selection) {
		Element preceding = DomUtils.getPrecedingElement(selection);
		if (preceding == null)
			System.out.println("Preceding not found");
		else {
			System.out.print("Preceding: ");
			printPath(preceding);
			System.out.println();
		}
		Element succeeding = DomUtils.getSucceedingElement(selection);
		if (succeeding == null)
			System.out.println("Succeeding not found");
		else {
			System.out.print("Succeeding: ");
			printPath(succeeding);
			System.out.println();
		}
		Element singleSelectedElement = DomUtils.getSingleSelectedElement(selection);
		if (singleSelectedElement != null) {
			System.out.print("Single selected element: ");
			printPath(singleSelectedElement);
			System.out.println();
		}
	}
}
