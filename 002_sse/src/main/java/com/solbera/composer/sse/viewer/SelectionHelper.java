package com.solbera.composer.sse.viewer;

import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.ui.util.DOMUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SelectionHelper {
	
	public static class StructuredTextSelection extends TextSelection implements IStructuredSelection {

		private List selectedNodes = null;
		
		public StructuredTextSelection(List selectedNodes, int offset, int length) {
			super(offset, length);
			this.selectedNodes = selectedNodes;
		}

		public Object getFirstElement() {
			if (selectedNodes == null || selectedNodes.isEmpty()) {
				return null;
			}
			return selectedNodes.get(0);
		}

		/**
		 * Empty only when both the text range and the node list are empty.
		 */
		public boolean isEmpty() {
			if (super.isEmpty() && (selectedNodes == null || selectedNodes.isEmpty()) ) {
				return true;
			}
			return false;
		}

		public Iterator iterator() {
			return this.selectedNodes.iterator();
		}

		public int size() {
			return this.selectedNodes.size();
		}

		public Object[] toArray() {
			return this.selectedNodes.toArray();
		}

		public List toList() {
			return this.selectedNodes;
		}
		
		public String toString() {
			return getOffset() + ":" + getLength() + "@" + selectedNodes.toString();
		}		
	}
	
	public static class AdjustSelection {
		public static final int FULL			= 0;
		public static final int AFTER			= 1;
		public static final int BEFORE			= 2;		
		private String nodeName;
		private int type;
		public AdjustSelection(String nodeName) {
			this(nodeName, FULL);
		}		
		public AdjustSelection(String nodeName, int type) {
			this.nodeName = nodeName;
			this.type = type;
		}
		public String getNodeName() {
			return nodeName;
		}
		public int getType() {
			return type;
		}
	}
		
	public static List getElements(ISelection selection) {
		// StructuredTextSelection is also an ITextSelection through TextSelection. This check must
		// stay ahead of the ITextSelection check, or such selections would be rejected.
		if (selection instanceof IStructuredSelection) {
			return ((IStructuredSelection)selection).toList();
		}
		if (selection instanceof StructuredTextSelection) {
			return ((StructuredTextSelection)selection).toList();
		}
		if (selection instanceof ITextSelection) {
			throw new IllegalStateException("ITextSelection is not supported");
		}
		return null;
	}
	
	private static final Node[] EMPTY_ELEMENTS = new Node[0];
	
	/**
	 * Returns the children between the range's start and end offsets when both ends share one
	 * element container. Start 1 and end 3 give children 1 and 2. Any other range gives an empty
	 * array.
	 */
	public static Node[] getElements(RangeWrapper range) {
		Node node = range.getStartContainer();
		if ( !node.equals( range.getEndContainer() ) || node.getNodeType() != Node.ELEMENT_NODE) {
			return EMPTY_ELEMENTS;
		}
		int offset = range.getStartOffset();
		int count = range.getEndOffset() - offset;
		NodeList list = node.getChildNodes();
		Node[] result = new Node[count];
		for (int i = 0; i < count; i++) {
			result[i] = list.item( i + offset );
		}
		return result;
	}
	
	public static class NodeWithOffset {
		private Node node;
		private int offset;
		/**
		 * Negative sentinels that cannot clash with real offsets, which are never negative. They
		 * select setStartAfter/setStartBefore and the matching end methods in place of
		 * setStart/setEnd.
		 */
		public static final int AFTER			= -2;
		public static final int BEFORE			= -3;
		public NodeWithOffset(Node node, int offset) {
			this.node = node;
			this.offset = offset;
		}
		public Node getNode() {
			return node;
		}
		public int getOffset() {
			return offset;
		}
		public void updateRangeStart(RangeWrapper range) {
			if (offset == AFTER) {
				range.setStartAfter(node);				
			} else
			if (offset == BEFORE) {
				range.setStartBefore(node);
			} else {			
				range.setStart(node, offset);
			}
		}
		public void updateRangeEnd(RangeWrapper range) {
			if (offset == AFTER) {
				range.setEndAfter(node);				
			} else
			if (offset == BEFORE) {
				range.setEndBefore(node);
			} else {
				range.setEnd(node, offset);
			}
		}
		
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof NodeWithOffset)) {
				return false;
			}
			NodeWithOffset nodeWO = (NodeWithOffset)obj;
			if (offset != nodeWO.offset) {
				return false;
			}
			return (node == null ? nodeWO.node == null : node.equals(nodeWO.node));
		}
		
		public int hashCode() {
			return node.hashCode() ^ offset;
		}
		
	}

	private static boolean inBody(Node node) {
		Node curNode = node;
		while (curNode != null) {
			if ("body".equalsIgnoreCase( curNode.getNodeName() )) {
				return true;
			}
			curNode = curNode.getParentNode();
		}
		return false;
	}
	
	private static boolean inRange(RangeHelper.Range range, int offset) {
		if ( range.getStart() <= offset && offset <= range.getEnd() ) {
			return true;
		}
		return false;			
	}
	
	/**
	 * Only offsets strictly inside the region match, unless a flag lets the matching boundary
	 * count too. A missing region, such as an element without an end tag, never matches.
	 */
	private static boolean inRegion(IStructuredDocumentRegion region, int offset, boolean checkStartEquals, boolean checkEndEquals) {
		if (region == null) {
			return false;
		}
		int startOffset = region.getStart();
		if (checkStartEquals && startOffset == offset) {
			return true;
		}
		int endOffset = region.getEnd();
		if (checkEndEquals && endOffset == offset) {
			return true;
		}
		if (startOffset < offset && offset < endOffset) {
			return true;
		}
		return false;					
	}
	
	private static boolean inStartRegion(IDOMNode node, int offset, boolean checkEndEquals) {
		IStructuredDocumentRegion region = node.getStartStructuredDocumentRegion();
		return inRegion(region, offset, true, checkEndEquals);
	}
	
	private static boolean inEndRegion(IDOMNode node, int offset, boolean checkStartEquals) {
		IStructuredDocumentRegion region = node.getEndStructuredDocumentRegion();
		return inRegion(region, offset, checkStartEquals, true);
	}
	
	private static Node getLeft(Node node)  {
		Node curNode = node;
		while (curNode != null) {
			if ( !isEmptyCharacterData(curNode) ) {
				return curNode;
			}
			curNode = curNode.getPreviousSibling();
		}
		return null;
	}
	
	private static Node getRight(Node node) {
		Node curNode = node;
		while (curNode != null) {
			if ( !isEmptyCharacterData(curNode) ) {
				return curNode;
			}
			curNode = curNode.getNextSibling();
		}
		return null;
	}
	
	/**
	 * Turns a document offset into a start position. Whitespace text and comments are skipped, and
	 * positions at tag boundaries become BEFORE/AFTER a neighbouring node. Returns null when the
	 * offset lies outside the node, so the caller's loop moves on to the next child.
	 */
	public static NodeWithOffset updateStartNode(NodeWithOffset nodeWO) {
		RangeHelper.Range range = RangeHelper.getRegionRange( nodeWO.getNode() );
		if ( !inRange(range, nodeWO.getOffset())) {
			return null;
		}
		// An empty node goes after the previous real sibling, else before the next one, else
		// before the parent.
		if ( isEmptyCharacterData( nodeWO.getNode() ) ) {
			Node result = getLeft( nodeWO.getNode() );
			if (result != null) {
				return new NodeWithOffset(result, NodeWithOffset.AFTER);
			} else {				
				result = getRight( nodeWO.getNode() );
				if (result != null) {
					return new NodeWithOffset(result, NodeWithOffset.BEFORE);
				} else {
					return new NodeWithOffset(nodeWO.getNode().getParentNode(), NodeWithOffset.BEFORE);
				}
			}
		}
		if (nodeWO.getNode() instanceof CharacterData) {
			return nodeWO;
		}
		if (nodeWO.getNode() instanceof IDOMNode) {
			IDOMNode node = (IDOMNode)nodeWO.getNode();
			Node curNode;
			// The start region includes its start boundary but not its end. An offset just past
			// the start tag's end is handled by the child loop instead.
			if ( inStartRegion(node, nodeWO.getOffset(), false) ) {
				curNode = node.getFirstChild();					
				Node result = getRight(curNode);
				if (result != null) {
					return new NodeWithOffset(result, NodeWithOffset.BEFORE);						
				}
			}
			// The end region counts from its first character, so an offset inside the closing tag
			// starts after the whole node.
			if ( inEndRegion(node, nodeWO.getOffset(), true) ) {
				return new NodeWithOffset(node, NodeWithOffset.AFTER);
			}
			curNode = node.getFirstChild();
			while (curNode != null) {
				NodeWithOffset nextStart = updateStartNode( new NodeWithOffset( curNode, nodeWO.getOffset() ));
				if (nextStart != null) {
					return nextStart;
				}
				curNode = curNode.getNextSibling();
			}
			return new NodeWithOffset(node, NodeWithOffset.AFTER);
		}
		throw new RuntimeException("Update node error. Unknown node: " + nodeWO.getNode());
	}
	
	/**
	 * Mirror of updateStartNode for the end of a range. It looks to the right before the left,
	 * scans children last to first, and defaults to BEFORE the node.
	 */
	public static NodeWithOffset updateEndNode(NodeWithOffset nodeWO) {		
		RangeHelper.Range range = RangeHelper.getRegionRange( nodeWO.getNode() );
		if ( !inRange(range, nodeWO.getOffset()) ) {
			return null;
		}
		if ( isEmptyCharacterData( nodeWO.getNode() ) ) {
			Node result = getRight( nodeWO.getNode() );
			if (result != null) {
				return new NodeWithOffset(result, NodeWithOffset.BEFORE);
			} else {				
				result = getLeft( nodeWO.getNode() );
				if (result != null) {
					return new NodeWithOffset(result, NodeWithOffset.AFTER);
				} else {
					return new NodeWithOffset( nodeWO.getNode().getParentNode(), NodeWithOffset.AFTER);
				}
			}
		}		
		if (nodeWO.getNode() instanceof CharacterData) {
			return nodeWO;
		}
		if (nodeWO.getNode() instanceof IDOMNode) {
			IDOMNode iNode = (IDOMNode)nodeWO.getNode();
			Node curNode;
			if ( inEndRegion(iNode, nodeWO.getOffset(), false) ) {
				curNode = iNode.getLastChild();
				Node result = getLeft(curNode);
				if (result != null) {
					return new NodeWithOffset(result, NodeWithOffset.AFTER);
				}
			}
			if ( inStartRegion(iNode, nodeWO.getOffset(), true) ) {
				return new NodeWithOffset(iNode, NodeWithOffset.BEFORE);
			}			
			curNode = iNode.getLastChild();
			while (curNode != null) {
				NodeWithOffset nextStart = updateEndNode( new NodeWithOffset( curNode, nodeWO.getOffset() ));
				if (nextStart != null) {
					return nextStart;
				}
				curNode = curNode.getPreviousSibling();
			}
			return new NodeWithOffset(iNode, NodeWithOffset.BEFORE);
		}
		throw new RuntimeException("Update node error. Unknown node: " + nodeWO.getNode());
	}
	
	/**
	 * Smallest start offset of any descendant, with -1 meaning none seen yet. A node without
	 * children reports its own start.
	 */
	public static int getCharacterDataStartOffset(Node node) {
		if (node instanceof CharacterData) {
			return getNodeStartOffset(node);
		}
		NodeList list = node.getChildNodes();
		if (list != null) {
			int minOffset = -1;
			// TODO optimize for many children
			for (int i = 0; i < list.getLength(); i++) {
				int offset = getCharacterDataStartOffset(list.item(i));
				if (minOffset > offset || minOffset == -1) {
					minOffset = offset;
				}
			}
			if (minOffset != -1) {
				return minOffset; 
			}
		}
		return getNodeStartOffset(node);
	}
	
	/**
	 * Nodes that are not regions report 0.
	 */
	public static int getNodeStartOffset(Node node) {
		if (node instanceof IndexedRegion) {
			return ((IndexedRegion)node).getStartOffset();
		}
		if (node instanceof ITextRegion) {
			return ((ITextRegion)node).getStart();
		}
		return 0;
	}
	
	public static int getNodeEndOffset(Node node) {
		if (node instanceof IndexedRegion) {
			return ((IndexedRegion)node).getEndOffset();
		}
		if (node instanceof ITextRegion) {
			return ((ITextRegion)node).getEnd();
		}
		return 0;
	}
	
	private static boolean isEmptyCharacterDataCompatibility(Node node) {
		if ( !(node instanceof CharacterData) ) {		
			return false;
		}
		String text = node.getNodeValue();
		if (text != null && !"".equals( text.trim() )) {
			return false;						
		}
		return true;
	}
	
	/**
	 * Comments count as empty. Text uses the DOM Level 3 element-content-whitespace flag when
	 * present, otherwise a trim check. Any failure falls back to the trim check.
	 */
	public static boolean isEmptyCharacterData(Node node) {
		if (node instanceof Comment) {
			return true;
		}
		
		if (node instanceof Text) {		
			// Called reflectively; falls back to a whitespace check if unavailable
			try {				
				Method method = Text.class.getMethod("isElementContentWhitespace");
				return ((Boolean)method.invoke(node)).booleanValue();
			} catch (NoSuchMethodException e) {
			} catch (DOMException e) {
			} catch (Exception e) {
			}
			return isEmptyCharacterDataCompatibility(node);
		}
		return false;
	}

	/**
	 * Collects nodes in document order from leftNode to rightNode under parentNode. It climbs from
	 * each end to a child of parentNode, gathering trailing or leading siblings on the way, then
	 * adds the siblings between the two top ancestors. Comments and whitespace-only text are
	 * skipped, except the two end nodes themselves.
	 */
	public static List getNodesBetween(Node leftNode, Node rightNode, Node parentNode) {
		if (leftNode == rightNode) {
			List result = new ArrayList();
			result.add(leftNode);
			return result;
		}
		
		List leftList = new ArrayList();
		leftList.add(leftNode);
		Node curLeftNode = leftNode;
		if (curLeftNode != parentNode) {
			while (curLeftNode.getParentNode() != parentNode) {
				Node nextNode = curLeftNode.getNextSibling();
				while (nextNode != null) {
					if ( !isEmptyCharacterData(nextNode) ) {
						leftList.add(nextNode);
					}
					nextNode = nextNode.getNextSibling();
				}
				Node parent = curLeftNode.getParentNode();
				if (parent == null) {
					break;
				}
				curLeftNode = parent;
			}
		}
		
		List rightList = new ArrayList();
		if (rightNode != null) {
			rightList.add(rightNode);
		}
		Node curRightNode = rightNode;
		if (curRightNode != parentNode) {
			while (curRightNode.getParentNode() != parentNode) {
				Node nextNode = curRightNode.getPreviousSibling();
				while (nextNode != null) {
					if ( !isEmptyCharacterData(nextNode) ) {
						// Inserting at the front keeps rightList in document order while siblings
						// are walked backwards.
						rightList.add(0, nextNode);
					}
					nextNode = nextNode.getPreviousSibling();
				}
				Node parent = curRightNode.getParentNode();
				if (parent == null) {
					break;
				}
				curRightNode = parent;
			}				
		}
		
		if (curLeftNode != curRightNode) {
			Node sibling = curLeftNode.getNextSibling();
			while (sibling != null && sibling != curRightNode) {
				if ( !isEmptyCharacterData(sibling) ) {
					leftList.add(sibling);
				}
				sibling = sibling.getNextSibling();
			}			
		}
		
		List result = new ArrayList();
		result.addAll(leftList);
		result.addAll(rightList);
		return result;
	}

	
	public static Node getDeepestContainer(Node node, int offset, int length) {
		return getDeepestContainer(node, offset, length, false);
	}
		
	/**
	 * Without inverse, an offset equal to a node's end does not count as inside it, so a boundary
	 * offset goes to the following node. Inverse mode accepts the end boundary. It is used as a
	 * second pass for non-empty ranges so that a child ending exactly at the range end can still
	 * be chosen before falling back to this node.
	 */
	private static Node getDeepestContainer(Node node, int offset, int length, boolean inverse) {
		if ( !(node instanceof IndexedRegion) ) {
			return null;
		}
		int startOffset = ((IndexedRegion)node).getStartOffset();
		int endOffset = ((IndexedRegion)node).getEndOffset();
		if (inverse) {
			if (startOffset > offset || offset > endOffset) {
				return null;
			}
			if (startOffset > offset + length || offset + length > endOffset) {
				return null;
			}
		} else {
			if (startOffset > offset || offset >= endOffset) {
				return null;
			}
			if (startOffset > offset + length || offset + length >= endOffset) {
				return null;
			}
		}
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node deeper = getDeepestContainer(list.item(i), offset, length);
			if (deeper != null) {
				return deeper;
			}
		}
		if (!inverse && length >= 1) {
			for (int i = 0; i < list.getLength(); i++) {
				Node deeper = getDeepestContainer(list.item(i), offset, length, true);
				if (deeper != null) {
					return deeper;
				}
			}
			return node;
		}
		return node;
	}
	
	public static List getNodesBetween(Document document, int offset, int length) {
		Node startNode = getDeepestContainer(document, offset, 0);
		Node endNode = getDeepestContainer(document, offset + length, 0);
		Node parentNode = getDeepestContainer(document, offset, length);
		// No node contains the range, so the document itself serves as container and both ends
		// when the range lies within its bounds.
		if (startNode == null && endNode == null && parentNode == null) {
			int start = ((IndexedRegion)document).getStartOffset();
			int end = ((IndexedRegion)document).getEndOffset();
			if (start <= offset && offset + length <= end) {
				parentNode = document;				
				startNode = document;
				endNode = document;
			}
		}
		return SelectionHelper.getNodesBetween(startNode, endNode, parentNode);
	}

	/**
	 * With inverse set, each match moves the end limit forward by substr.length() - 1. This lets
	 * the count run past characters that earlier matches already added to the offset.
	 */
	private static int getSubstringCount(String source, String substr, int start, int end, boolean inverse) {
		int count = 0;
		if (source == null || substr == null) {
			return 0;
		}
		int index = source.indexOf(substr, start);
		while (index != -1 && index < end) {
			count++;
			index = source.indexOf(substr, index + 1);
			if (inverse) {
				end += substr.length() - 1;
			}
		}
		return count;
	}
	
	/**
	 * Maps an offset between the node's decoded value and its raw source text, where each entity
	 * reference takes more characters than the one it decodes to. For source "a&amp;b" and value
	 * "a&b", value offset 2 ('b') gets delta 4 and maps to source offset 6. Each "\r\n" before the
	 * offset adds LINE_SEPARATOR.length() - 1, which is 0 where the separator is one character.
	 */
	private static int getNodeOffsetDelta(IDOMNode node, int offset, boolean inverse) {
		int delta = 0;
		String source = node.getNodeValue();
		String value = node.getValueSource();
		if (source != null && value != null) {
			int index = value.indexOf('&');
			int rn = getSubstringCount(value, "\r\n", 0, index, false) * (LINE_SEPARATOR.length() - 1);
			while (index >= 0 && index < (inverse ? offset : offset + delta + rn)) {
				int end = value.indexOf(';', index + 1);
				if (end > index + 1) {
					// Going back to the value, an offset that falls inside an entity snaps to the
					// entity's start. Source offset 3 in "a&amp;b" gives delta 2 and maps to 1.
					if (inverse && offset <= end) {
						delta += offset - index;
						break;
					}
					String sym = value.substring(index, end + 1);
					String key = source.substring(index - delta);
					// An entity whose text also appears literally in the decoded value was not
					// decoded, so it adds no delta.
					if ( !key.startsWith(sym) ) {
						delta += (end - index - 1 + 1);
						index = end;
					} 								
				}			
				index = value.indexOf('&', index + 1);
				rn = getSubstringCount(value, "\r\n", 0, index, false) * (LINE_SEPARATOR.length() - 1);
			}
		}
		int r = getSubstringCount(value, "\r\n", 0, inverse ? offset : offset + delta, !inverse);
		delta += r * (LINE_SEPARATOR.length() - 1);
		return delta;
	}	
	
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public static int correctNodeOffsetFromComposer(Node node, int offset) {
		if (node instanceof IDOMNode) {
			return offset + getNodeOffsetDelta((IDOMNode)node, offset, false);
		} // TODO XMLNode
		return offset;
	}
	
	public static int correctNodeOffsetToComposer(Node node, int offset) {
		if (node instanceof IDOMNode) {
			return offset - getNodeOffsetDelta((IDOMNode)node, offset, true);
		} // TODO XMLNode
		return offset;
	}

	public static int correctNodeOffsetToComposer(NodeWithOffset nodeWO) {
		// Makes the offset relative to the node's start before it is corrected.
		int offset = nodeWO.getOffset() - getNodeStartOffset( nodeWO.getNode() );
		return correctNodeOffsetToComposer(nodeWO.getNode(), offset);
	}

	/**
	 * Empty list falls back to body. Otherwise picks the node whose region starts first, and the
	 * earlier node wins a tie.
	 */
	public static Node getStartNode(List list, Node body) {
		if ( list.isEmpty() ) {
			return body;
		}
		Node result = null;
		int offset = Integer.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			Node node = (Node)list.get(i);
			RangeHelper.Range range = RangeHelper.getRegionRange(node);
			if ( range.getStart() < offset ) {
				offset = range.getStart();
				result = node;
			}
		}
		return result;
	}

	/**
	 * Picks the node whose region ends last, and the earlier node wins a tie.
	 */
	public static Node getEndNode(List list, Node body) {
		if ( list.isEmpty() ) {
			return body;
		}
		Node result = null;
		int offset = Integer.MIN_VALUE;
		for (int i = 0; i < list.size(); i++) {
			Node node = (Node)list.get(i);
			RangeHelper.Range range = RangeHelper.getRegionRange(node);
			if ( range.getEnd() > offset ) {
				offset = range.getEnd();
				result = node;
			}
		}
		return result;
	}

	public static NodeWithOffset getStartNodeWithOffset(List list, Node body, int offset) {
		Node node = getStartNode(list, body);
		return getNodeWithOffset(node, body, offset);
	}

	public static NodeWithOffset getEndNodeWithOffset(List list, Node body, int offset) {
		Node node = getEndNode(list, body);
		return getNodeWithOffset(node, body, offset);
	}

	/**
	 * When the DOMUtil.isChild check fails, an offset at or beyond body's bounds moves to body's
	 * edge. The offset is then clamped into the node's range, so with range 10..50 an offset of 60
	 * becomes 50.
	 */
	public static NodeWithOffset getNodeWithOffset(Node node, Node body, int offset) {		
		if ( !DOMUtil.isChild( node.getParentNode(), body ) ) {
			RangeHelper.Range bodyRange = RangeHelper.getRegionRange(body);
			int minBodyOffset = bodyRange.getStart();
			if (offset <= minBodyOffset) {
				node = body;
				offset = minBodyOffset;
			}
			int maxBodyOffset = bodyRange.getEnd();
			if (offset >= maxBodyOffset) {
				node = body;
				offset = maxBodyOffset;
			}
		}
		
		RangeHelper.Range range = RangeHelper.getRegionRange(node);
		int doffset = range.getStart();
		if (offset < doffset) {
			offset = doffset;
		}
		doffset = range.getEnd();
		if (offset > doffset) {
			offset = doffset;
		}
		return new NodeWithOffset(node, offset);
	}

}
