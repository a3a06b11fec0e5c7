/*
 * Chooses which table cells supply ruler areas and builds listeners that write ruler changes back
 * into the table markup. With the selection outside any cell, it takes every cell of the first row
 * and the first cell of each later row. Inside a cell, it takes every cell of that row and the
 * first cell of the other rows in its section and in the table's other sections. Horizontal parts
 * get a ColumnListener with a column index counted through colspans, which sets width on that
 * column's cell in every row. Vertical parts get a RowListener, which sets the row's height.
 */
package com.solbera.composer.ui.rulers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableAreaFactory extends ElementAreaFactory {
	
	public TableAreaFactory() {
		super();
	}
	
	public Collection getElementAreas(Element element, Node selection) {
		Set result = new HashSet();
		Element cellElement = getCellElement(selection);
		if (cellElement == null) {
			// We are on TABLE element
			// Add all cells from first row and first cells of other rows
			boolean firstRow = true;
			// Only direct TR children and rows inside TBODY, THEAD and TFOOT are visited, and here
			// those names match in upper case only; firstRow carries document order across
			// sections.
			NodeList childs = element.getChildNodes();
			for (int i = 0; i < childs.getLength(); ++i) {
				Node child = childs.item(i);
				if (!(child.getNodeType() == Node.ELEMENT_NODE)) {
					continue;
				}
				String nodeName = child.getNodeName();
				if ("TBODY".equals(nodeName) || "THEAD".equals(nodeName) || "TFOOT".equals(nodeName)) {
					NodeList sectionChilds = child.getChildNodes();
					for (int j = 0; j < sectionChilds.getLength(); ++j) {
						Node sectionChild = sectionChilds.item(j);
						if (!"TR".equals(sectionChild.getNodeName())) {
							continue;
						}
						if (firstRow) {
							addRowCells(sectionChild, result, false);
							firstRow = false;
						} else {
							addRowCells(sectionChild, result, true);
						}
					}
				} else if ("TR".equals(nodeName)) {
					if (firstRow) {
						addRowCells(child, result, false);
						firstRow = false;
					} else {
						addRowCells(child, result, true);
					}
				}
			}
			return result;
		}
		// We are inside TD or TH element
		// Add all cells from same row and all first cells in other rows
		Node parent = cellElement.getParentNode();
		// The selected cell's whole row comes first; every other row then adds only its first
		// cell.
		addRowCells(parent, result, false);
		if ("TR".equalsIgnoreCase(parent.getNodeName())) {
			// Replace parent with section
			Node rowParent = parent.getParentNode();
			for (Node child = rowParent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.equals(parent)) {
					continue;
				}
				if (child.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				if (!"TR".equalsIgnoreCase(child.getNodeName())) {
					continue;
				}
				addRowCells(child, result, true);
			}
			// Moving up to the section lets the next step reach the rows of the other sections.
			// When the row sits directly in the table, the parent becomes the table, and that step
			// is skipped.
			parent = rowParent;
		}
		String parentName = parent.getNodeName();
		if ("TBODY".equalsIgnoreCase(parentName) 
				|| "THEAD".equalsIgnoreCase(parentName)
				|| "TFOOT".equalsIgnoreCase(parentName)) {
			// Add first cells of rows in the other sections of the table
			Node sectionParent = parent.getParentNode();
			for (Node child = sectionParent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.equals(parent)) {
					continue;
				}
				if (child.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String nodeName = child.getNodeName();
				if (("TBODY".equalsIgnoreCase(nodeName) 
						|| "THEAD".equalsIgnoreCase(nodeName)
						|| "TFOOT".equalsIgnoreCase(nodeName))) {
					NodeList sectionChilds = child.getChildNodes();
					for (int i = 0; i < sectionChilds.getLength(); ++i) {
						Node sectionChild = sectionChilds.item(i);
						if (!"TR".equals(sectionChild.getNodeName())) {
							continue;
						}
						addRowCells(sectionChild, result, true);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * With firstOnly set, stops after the first TD or TH and ignores text or other elements before
	 * it.
	 */
	private void addRowCells(Node rowNode, Set result, boolean firstOnly) {
		for (Node child = rowNode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if ("TD".equalsIgnoreCase(nodeName) || "TH".equalsIgnoreCase(nodeName)) {
                    addElementArea(child, result);
                    if (firstOnly) {
                    	return;
                    }
                }
            }
        }
	}
	
	/**
	 * Climbs to the nearest TD or TH and gives up at the first TR or TABLE, so a selection on a
	 * row or between cells is handled as the whole table.
	 */
	private Element getCellElement(Node node) {
		while (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = node.getNodeName();
				if ("TD".equalsIgnoreCase(nodeName) || "TH".equalsIgnoreCase(nodeName)) {
					return (Element) node;
				} else if ("TR".equalsIgnoreCase(nodeName) || "TABLE".equalsIgnoreCase(nodeName)) {
					// Reached a row or the table without finding a cell
					return null;
				}
			}
			node = node.getParentNode();
		}
		return null;
	}
	
	public IRulerPartListener getElementRulerPartListener(Element element, 
			Node areaNode, int partOrientation) {
		switch (partOrientation) {
		case SWT.HORIZONTAL:
			// The column is the sum of the colspans of the cells before this one; preceding cells
			// with colspan 2 and 1 give column 3.
			int column = 0;
			Node node = areaNode.getPreviousSibling();
			while (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& ("TD".equalsIgnoreCase(node.getNodeName()) || "TH".equalsIgnoreCase(node.getNodeName()))) {
					column += getColspan((Element) node);
				}
				node = node.getPreviousSibling();
			}
			return new ColumnListener(element, column);
		case SWT.VERTICAL:
			// Walks upward until it finds a TR, so areaNode is expected to lie inside a row.
			Element row = null;
			node = areaNode.getParentNode();
			while (row == null) {
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& "TR".equalsIgnoreCase(node.getNodeName())) {
					row = (Element) node;
				}
				node = node.getParentNode();
			}
			return new RowListener(row);
		}
		return null;
	}
	
	/**
	 * Text that does not parse and the value 0 both fall back to a span of 1.
	 */
	private int getColspan(Element element) {
		int columns = 1;
		String colspan = element.getAttribute("colspan");
		if (colspan != null) {
			try {
				columns = Integer.parseInt(colspan.trim());
			} catch (NumberFormatException e) {
			}
		}
		if (columns == 0) {
			columns = 1;
		}
		return columns;
	}
	
	private class RowListener implements IRulerPartListener {
		
		private Element row;
	
		
		public RowListener(Element row) {
			this.row = row;
		}

		/**
		 * Writes the part length as the row's height attribute; the finally block clears the
		 * updating flag even if the write throws.
		 */
		public void sizeChanged(int offset, int length, RulersManager manager) {
			manager.setUpdating(true);
			try {
				row.setAttribute("height", Integer.toString(length));
			} finally {
				manager.setUpdating(false);
			}
		}
	}
	
	private class ColumnListener implements IRulerPartListener {
		
		private Element table;
		
		private int column;
		
		
		public ColumnListener(Element table, int column) {
			this.table = table;
			this.column = column;
		}

		public void sizeChanged(int offset, int length, RulersManager manager) {
			resizeColumns(table, length, manager);
		}
		
		/**
		 * Descends through non-row children such as sections until it reaches TR elements, which
		 * resizeRow handles without searching deeper.
		 */
		private void resizeColumns(Node tableNode, int size, RulersManager manager) {
            NodeList childs = tableNode.getChildNodes();
            for (int i = 0; i < childs.getLength(); ++i) {
                Node child = childs.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && "TR".equalsIgnoreCase(child.getNodeName())) {
                	resizeRow(child, size, manager);
                } else {
                    resizeColumns(child, size, manager);
                }
            }
        }
		
		/**
		 * Counts columns through colspans to find the cell starting at this listener's column. For
		 * column 2, cells with colspan 2 and 1 hit the second cell; a first cell with colspan 3
		 * jumps the index to 3, and nothing is set. Only a cell spanning exactly one column
		 * receives the new width.
		 */
		private void resizeRow(Node tableRowNode, int size, RulersManager manager) {
			int index = 0;
			NodeList childs = tableRowNode.getChildNodes();
            for (int i = 0; i < childs.getLength(); ++i) {
                Node child = childs.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE
                		&& ("TD".equalsIgnoreCase(child.getNodeName()) || "TH".equalsIgnoreCase(child.getNodeName()))) {
                	if (index == column) {
                		String colspan = ((Element) child).getAttribute("colspan");
                		int columns = 1;
                		if (colspan != null) {
                			try {
                				columns = Integer.parseInt(colspan.trim());
                			} catch (NumberFormatException e) {
                			}
                		}
                		if (columns == 1) {
		            		manager.setUpdating(true);
		            		try {
		            			((Element) child).setAttribute("width", Integer.toString(size));
		            		} finally {
		            			manager.setUpdating(false);
		            		}
                		}
            			// only one can exists
	            		return;
                	}
                    index += getColspan((Element) child);
                }
            }
		}
	}
}
