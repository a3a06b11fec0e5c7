/*
 * Rebuilds the parts of a horizontal and a vertical ruler for the element around the editor
 * selection. selectionChanged reduces each range to its common ancestor node and calls refresh
 * only when that list differs from the last one. refresh climbs from each node to the nearest
 * element with a registered factory, turns the factory's areas into RulerParts with listeners on
 * both axes, chains them per element, hands them to the rulers and redraws. Part listeners set the
 * updating flag while they write to the DOM, and isUpdating reads it.
 */
package com.solbera.composer.ui.rulers;

import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.swt.composer.ISelection;
import com.solbera.swt.composer.ISelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RulersManager implements ISelectionListener {
	
	private Ruler horizontalRuler;
	
	private Ruler verticalRuler;
	
	private List selectedElements;
	
	private boolean updating;
	
	public RulersManager(Ruler horizontalRuler, Ruler verticalRuler) {
		horizontalRuler.setRulersManager(this);
		this.horizontalRuler = horizontalRuler; 
		verticalRuler.setRulersManager(this);
		this.verticalRuler = verticalRuler;
		this.selectedElements = new ArrayList();
	}
	
	/**
	 * True only for two non-null lists of the same size whose items are pairwise equal in order,
	 * which lets selectionChanged skip the refresh when the same nodes stay selected.
	 */
	private boolean checkLists(List list1, List list2) {
		if (list1 == null || list2 == null) {
			return false;
		}
		if (list1.size() != list2.size()) {
			return false;
		}
		Iterator it1 = list1.iterator();
		Iterator it2 = list2.iterator();
		while (it1.hasNext()) {
			Object object1 = it1.next();
			Object object2 = it2.next();
			if (!object1.equals(object2)) {
				return false;
			}
		}
		return true;
	}
	
	public void selectionChanged(ISelection selection) {
		List newSelectedElements = new ArrayList();
		// Null ranges are skipped, so a selection made only of null ranges compares equal to an
		// empty list.
		for (int i = 0; i < selection.rangeCount(); ++i) {
			Object rangeObject = selection.getRangeAt(i);
			if (rangeObject != null) {
				RangeWrapper range = new RangeWrapper(rangeObject);
				Node containerNode = range.getCommonAncestorContainer();
				newSelectedElements.add(containerNode);
			}
		}
		if (checkLists(selectedElements, newSelectedElements)) {
			return;
		}
		selectedElements = newSelectedElements;
		
		refresh();
	}
	
	public void refresh() {
		Set horizontalParts = new HashSet();
		Set verticalParts = new HashSet();
		Set factoryElementSet = new HashSet();
		for (Iterator it = selectedElements.iterator(); it.hasNext(); ) {
			Node node = (Node) it.next();
			Element factoryElement = getFactoryElement(node);
			if (factoryElement == null) {
				continue;
			}
			// Already used
			if (factoryElementSet.contains(factoryElement)) {
				continue;
			}
			factoryElementSet.add(factoryElement);
			// This lookup cannot miss, because getFactoryElement only returns elements whose
			// upper-cased name has a factory.
			ElementAreaFactory factory = (ElementAreaFactory) ELEMENT_FACTORIES.get(factoryElement.getNodeName().toUpperCase());
			Collection areas = factory.getElementAreas(factoryElement, node);
			// Parts equal by offset and length collapse in these sets, so cells with the same edge
			// and size give one part, which keeps only the listener of the first one added.
			Set elementHorizontalParts = new HashSet();
			Set elementVerticalParts = new HashSet();
			for (Iterator rit = areas.iterator(); rit.hasNext(); ) {
				NodeArea area = (NodeArea) rit.next();
				RulerPart horizontalPart = new RulerPart(horizontalRuler, area.x, area.width, false);
				horizontalPart.addListener(factory.getElementRulerPartListener(factoryElement, 
						area.node, SWT.HORIZONTAL));
				elementHorizontalParts.add(horizontalPart);
				RulerPart verticalPart = new RulerPart(verticalRuler, area.y, area.height, false);
				verticalPart.addListener(factory.getElementRulerPartListener(factoryElement, 
						area.node, SWT.VERTICAL));
				elementVerticalParts.add(verticalPart);
			}
			// Parts are chained only within one element; parts of different elements are never
			// attached to each other.
			horizontalParts.addAll(attachElementParts(elementHorizontalParts));
			verticalParts.addAll(attachElementParts(elementVerticalParts));
		}
		horizontalRuler.setParts(horizontalParts);
		verticalRuler.setParts(verticalParts);
		redraw();
	}
	
	/**
	 * Sorts by offset and then length, keeps only the shortest part at each offset, and links each
	 * kept part to its neighbours. For example, (0,50), (0,80) and (50,30) become (0,50) and
	 * (50,30), with the first attached to the second.
	 */
	private Collection attachElementParts(Collection elementParts) {
		RulerPart[] parts = (RulerPart[]) elementParts.toArray(new RulerPart[elementParts.size()]);
		Arrays.sort(parts, new Comparator() {
			public int compare(Object first, Object second) {
				int offset = ((RulerPart) first).getOffset() - ((RulerPart) second).getOffset();
				if (offset != 0) {
					return offset;
				}
				return ((RulerPart) first).getLength() - ((RulerPart) second).getLength();
			}
		});
		List list = new ArrayList();
		for (int i = 0; i < parts.length; ++i) {
			if (i > 0 && parts[i].getOffset() == parts[i - 1].getOffset()) {
				continue;
			}
			list.add(parts[i]);
		}
		RulerPart prev = null;
		for (Iterator it = list.iterator(); it.hasNext(); ) {
			RulerPart part = (RulerPart) it.next();
			if (prev != null) {
				prev.setAttachEnd(part);
				part.setAttachBegin(prev);
			}
			prev = part;
		}
		return list;
	}
	
	/**
	 * Map of element factories.
	 */
	private static Map ELEMENT_FACTORIES = new HashMap();
	
	static {
		ELEMENT_FACTORIES.put("TABLE", new TableAreaFactory());
	}		
	
	/**
	 * @param node Selected node.
	 * @return Element factory for current element selection.
	 */
	protected Element getFactoryElement(Node node) {
		// Gives the closest element, the node itself or an ancestor, whose name has a factory, or
		// null when none does; refresh then skips that node.
		Node current = node;
		while (current != null) {
			if (current instanceof Element) {
				ElementAreaFactory factory = (ElementAreaFactory) ELEMENT_FACTORIES.get(current.getNodeName().toUpperCase());
				if (factory != null) {
					return (Element) current;
				}
			}
			current = current.getParentNode();
		}
		return null;
	}	
	
	public int getHorizontalScrollPos() {
		return horizontalRuler.getScrollPos();
	}

	public void setHorizontalScrollPos(int scrollPos) {
		horizontalRuler.setScrollPos(scrollPos);
	}

	public int getVerticalScrollPos() {
		return verticalRuler.getScrollPos();
	}

	public void setVerticalScrollPos(int scrollPos) {
		verticalRuler.setScrollPos(scrollPos);
	}

	public void redraw() {
		horizontalRuler.redraw();
		verticalRuler.redraw();
	}

	/**
	 * True only while a part listener is writing an attribute.
	 */
	public boolean isUpdating() {
		return updating;
	}

	void setUpdating(boolean updating) {
		this.updating = updating;
	}
}
