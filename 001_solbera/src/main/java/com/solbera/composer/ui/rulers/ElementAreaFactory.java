package com.solbera.composer.ui.rulers;

import com.solbera.swt.composer.dom.NSHTMLElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ElementAreaFactory {

	/**
	 * Holds upper-case tag names; node names are upper-cased before lookup.
	 */
	private static Set CONTAINER_ELEMENTS = new HashSet();
	static {
		CONTAINER_ELEMENTS.add("TABLE");
		CONTAINER_ELEMENTS.add("TD");
		CONTAINER_ELEMENTS.add("TH");

	}

	protected void addElementArea(Node node, Collection dest) {
		if (!(node instanceof NSHTMLElement))
			return;
		int x = 0, y = 0;
		NSHTMLElement el = (NSHTMLElement) node;

		// The walk starts at the node itself, so its own offsets count only if it is a TABLE, TD
		// or TH. Offsets of other ancestors are skipped.
		for (Node parent = node; parent != null; parent = parent
				.getParentNode())
			if (CONTAINER_ELEMENTS.contains(parent.getNodeName().toUpperCase())
					&& parent instanceof NSHTMLElement) {
				x += ((NSHTMLElement) parent).getOffsetLeft();
				y += ((NSHTMLElement) parent).getOffsetTop();
			}
		int w = el.getOffsetWidth();
		int h = el.getOffsetHeight();
		// Areas with zero or negative width or height are never added.
		if (w > 0 && h > 0) {
			/* Only elements with a visible area are added */
			dest.add(new NodeArea(node, x, y, w, h));
		}
	}

	public abstract Collection getElementAreas(Element element, Node node);

	/**
	 * Returns the listener for size changes of the specified ruler part.
	 * 
	 * @param enclosingElement
	 *            element that contains the specified ruler part
	 * @param areaNode
	 *            the node of the ruler part
	 * @param orientation
	 *            orientation of the part
	 * @return IRulerPartListener
	 */
	public abstract IRulerPartListener getElementRulerPartListener(
			Element enclosingElement, Node areaNode, int orientation);

}
