/*
 * Converts selections in both directions between the composer widget's DOM and the structured
 * model's DOM, using a bidirectional node map where get goes from model node to composer node and
 * inverseGet goes back. selectionFromComposerToJFace reads the last composer range, maps its
 * containers to model nodes, turns child-index offsets into character offsets, and gathers the
 * nodes between them into a StructuredTextSelection. The setSelectionToWidget overloads go the
 * other way: they find start and end nodes with offsets in the model, map them to composer nodes,
 * build a range, and replace the widget selection. disableSelectionChange is held true for each
 * outward push, so nested pushes return early; ignoreSelectionChange is only set by callers and
 * also blocks pushes.
 */
package com.solbera.composer.sse.viewer.internal;

import com.solbera.composer.sse.viewer.RangeHelper;
import com.solbera.composer.sse.viewer.SelectionHelper;
import com.solbera.composer.sse.viewer.SelectionHelper.NodeWithOffset;
import com.solbera.composer.sse.viewer.SelectionHelper.StructuredTextSelection;
import com.solbera.composer.sse.viewer.substitude.HTMLElementSubstituteHelper;
import com.solbera.composer.ui.ExtendedComposer;
import com.solbera.composer.ui.wrappers.DocumentRangeWrapper;
import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.composer.ui.wrappers.SelectionWrapper;
import com.solbera.swt.composer.ISelection;
import com.solbera.ui.util.BidirectionalMap;
import com.solbera.ui.util.DOMUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelectionConverter {
	/**
	 * Read once at class load; Boolean.valueOf gives false when the option is absent. When true,
	 * failures while setting a range end are rethrown instead of swallowed.
	 */
	private static final boolean DEBUG_RANGE;
	private static final String OPT_DEBUG_RANGE = "com.solbera.composer.sse/debugRange"; //$NON-NLS-1$
	static{
		String value = Platform.getDebugOption(OPT_DEBUG_RANGE);
		DEBUG_RANGE = Boolean.valueOf(value);
	}
	
	
	private ExtendedComposer composer;
	private BidirectionalMap sync;
	/**
	 * True while a selection is being pushed into the widget, so selection events raised by that
	 * push do not start another one.
	 */
	private boolean disableSelectionChange;
	private boolean ignoreSelectionChange;

	
	public SelectionConverter( ExtendedComposer composer, BidirectionalMap sync ){
		this.sync = sync;
		this.composer = composer;
	}
	
	/**
	 * @return Returns the disableSelectionChange.
	 */
	public boolean isDisableSelectionChange() {
		return disableSelectionChange;
	}
	
	/**
	 * @param disableSelectionChange The disableSelectionChange to set.
	 */
	public void setDisableSelectionChange(boolean disableSelectionChange) {
		this.disableSelectionChange = disableSelectionChange;
	}

	/**
	 * @return Returns the ignoreSelectionChange.
	 */
	public boolean isIgnoreSelectionChange() {
		return ignoreSelectionChange;
	}
	
	/**
	 * @param ignoreSelectionChange The ignoreSelectionChange to set.
	 */
	public void setIgnoreSelectionChange(boolean ignoreSelectionChange) {
		this.ignoreSelectionChange = ignoreSelectionChange;
	}


	private Document getComposerDocument() {
		return composer != null ? composer.getDocument() : null; 
	}
	
	private RangeWrapper createRange(Document document){
		return new DocumentRangeWrapper(document).createRange();
	}
	
	private RangeWrapper createRange(){
		return createRange(getComposerDocument());
	}
	
	/**
	 * Gives the model nodes for the widget's current selection, or an empty list when there is no
	 * composer or no selection.
	 */
	public List getSelectionFromWidget(){
		ISelection composerSelection = composer == null ? null : composer.getSelection();
		if( composerSelection != null ){
			org.eclipse.jface.viewers.ISelection selection = selectionFromComposerToJFace(composerSelection);
			return SelectionHelper.getElements(selection);
		}	
		return new ArrayList();
	}

	public org.eclipse.jface.viewers.ISelection selectionFromComposerToJFace( ISelection selection ) {
		List list = new ArrayList();
		int startOffset = - 1;
		int endOffset = -1;
		if( selection.rangeCount() > 0 ){
			// Only the last range is converted when the widget holds several.
			Object rangeObject = selection.getRangeAt( selection.rangeCount() - 1 );
			if( rangeObject != null ){
				RangeWrapper range = new RangeWrapper(rangeObject);
				Node composerStartNode = range.getStartContainer();
				Node composerEndNode = range.getEndContainer();
				Node composerContainerNode = range.getCommonAncestorContainer();
				
				Node startNode = (Node)sync.inverseGet( composerStartNode );
				Node endNode = (Node)sync.inverseGet( composerEndNode );
				Node containerNode = (Node)sync.inverseGet( composerContainerNode );
				// The range starts and ends in the same encoded substitute node, so the whole
				// substituted element is selected instead of a part of it.
				if( composerStartNode.equals( composerEndNode )
						&& HTMLElementSubstituteHelper.getInstance().isEncoded( composerStartNode )
						&& HTMLElementSubstituteHelper.getInstance().isEncoded( composerEndNode ) ){
					// Neither end maps to a model node, so the substitute container above the
					// parent stands in for both ends.
					if( startNode == null && endNode == null ){
						Node container = HTMLElementSubstituteHelper.getInstance().getContainer( composerStartNode.getParentNode() );
						if( container != null ){
							composerStartNode = container;
							startNode = (Node)sync.inverseGet( composerStartNode );
							endNode = startNode;
						}
					}
					if( startNode != null && endNode != null && startNode == endNode ){
						int start = SelectionHelper.getNodeStartOffset( startNode );
						if( startOffset > start || startOffset == -1 ){
							startOffset = start;
						}
						int end = SelectionHelper.getNodeEndOffset( endNode );
						if( endOffset < end || endOffset == -1 ){
							endOffset = end;
						}
						list.add( startNode );
						// Rewrites the widget selection to span the whole substitute node, so the
						// widget shows the same element that the model selection holds.
						RangeWrapper newRange = new DocumentRangeWrapper(composerStartNode.getOwnerDocument()).createRange();
						newRange.setStartBefore( composerStartNode );
						newRange.setEndAfter( composerStartNode );
						ISelection newSelection =composer.getSelection();
						if( newSelection != null ){
							newSelection.removeAllRanges();
							new SelectionWrapper(newSelection).addRange(newRange);
						}
					}
				} else {
						
					// For non-text containers a DOM range offset is a child index, not a character
					// count, so it is turned into a character offset relative to the model node's
					// start.
					int startNodeOffset = range.getStartOffset();
					boolean startNodeOffsetUpdatedFromSSE  = false;
					
					if( startNode != null && ! ( startNode instanceof CharacterData ) ){
						NodeList childs = composerStartNode.getChildNodes();
						// An index equal to the child count means the position is after the last
						// child. If that child maps, the position becomes the end of the child.
						// Otherwise it becomes the end of the start tag region when one exists, or
						// the end of the node. Example: for a node at 100 whose start tag region
						// ends at 105, the offset is 5 and start becomes 105.
						if( startNodeOffset == childs.getLength() ){
							boolean updated = false;
							if( ! ( startNode instanceof CharacterData ) ){
								Node composerLastChild = composerStartNode.getLastChild();
								Node lastChild = (Node)sync.inverseGet( composerLastChild );
								if( lastChild != null ){
									startNode = lastChild;
								} else 
									if( startNodeOffset > 0 && startNode instanceof IDOMNode ){
									IStructuredDocumentRegion region = ((IDOMNode)startNode).getStartStructuredDocumentRegion();
									if( region != null ){
										startNodeOffset = region.getEndOffset() - SelectionHelper.getNodeStartOffset(startNode);
										updated = true;
									}
								}
							}
							if( ! updated ){
								startNodeOffset = SelectionHelper.getNodeEndOffset( startNode ) - SelectionHelper.getNodeStartOffset(startNode);
							}
						} else {
							// The position sits just before this child. If the model child is last
							// while the composer child still has a next sibling, the model node
							// mapped to that sibling is used. Offset 0 marks that node's start.
							Node composerChild = childs.item( startNodeOffset );
							Node child = (Node)sync.inverseGet( composerChild );
							if( child != null ){
								if( ( child.getNextSibling() == null ) && ( composerChild.getNextSibling() != null ) ){
									startNode = (Node)sync.inverseGet( composerChild.getNextSibling() );
								} else {
									startNode = child;
								}
							}
							startNodeOffset = 0;
						}
					    startNodeOffsetUpdatedFromSSE = true;
					}
					
					// Offsets already derived from the model are character counts; other offsets
					// come from the composer and pass through correctNodeOffsetFromComposer before
					// the node's start is added.
					int start = ( startNodeOffsetUpdatedFromSSE ? startNodeOffset : SelectionHelper.correctNodeOffsetFromComposer( startNode, startNodeOffset ) ) + SelectionHelper.getNodeStartOffset( startNode );
					if( startOffset > start || startOffset == -1 ){
						startOffset = start;
					}
					
					
					
					int endNodeOffset = range.getEndOffset();
					boolean endNodeOffsetUpdatedFromSSE = false;
					// Mirrors the start logic. After the last child, the end goes to that child's
					// end or to the end of the start tag.
					if( endNode != null && ! ( endNode instanceof CharacterData ) ){
						NodeList childs = composerEndNode.getChildNodes();
						if( endNodeOffset == childs.getLength() ){
							boolean updated = false;
							if( ! ( endNode instanceof CharacterData ) ){
								Node composerLastChild = composerEndNode.getLastChild();
								Node lastChild = (Node)sync.inverseGet( composerLastChild );
								if( lastChild != null ){
									endNode = lastChild;
								} else 
								if( endNodeOffset > 0 && endNode instanceof IDOMNode ){
									IStructuredDocumentRegion region = ((IDOMNode)endNode).getStartStructuredDocumentRegion();
									if( region != null ){
										endNodeOffset = region.getEndOffset() - SelectionHelper.getNodeStartOffset(endNode);
										updated = true;
									}
								}
							}
							if( ! updated ){
								endNodeOffset = SelectionHelper.getNodeEndOffset( endNode ) - SelectionHelper.getNodeStartOffset(endNode);
							}
						} else {
							// The length of the container is the default. A mapped child that is
							// first in the model while the composer child has a previous sibling
							// moves the end to that sibling's end; otherwise the end is the start
							// of the child.
							Node composerChild = childs.item( endNodeOffset );
							Node child = (Node)sync.inverseGet( composerChild );
							endNodeOffset = SelectionHelper.getNodeEndOffset( endNode ) - SelectionHelper.getNodeStartOffset(endNode);
							if( child != null ){
								if( ( child.getPreviousSibling() == null ) && ( composerChild.getPreviousSibling() != null ) ){
									endNode = (Node)sync.inverseGet( composerChild.getPreviousSibling() );
									endNodeOffset = SelectionHelper.getNodeEndOffset( endNode ) - SelectionHelper.getNodeStartOffset(endNode);
								} else {
									endNode = child;
									endNodeOffset = 0;
								}
							}
						}
						endNodeOffsetUpdatedFromSSE = true;
					}
					
					int end = ( endNodeOffsetUpdatedFromSSE ? endNodeOffset : SelectionHelper.correctNodeOffsetFromComposer( endNode, endNodeOffset ) ) + SelectionHelper.getNodeStartOffset( endNode );
					if( endOffset < end || endOffset == -1 ){
						endOffset = end;
					}
					
					
					
					// Nodes are collected only when both ends and the common ancestor all map to
					// model nodes.
					if( startNode != null && endNode != null && containerNode != null ){
						list.addAll( SelectionHelper.getNodesBetween(startNode, endNode, containerNode) );
					}
				}
			}
		}
		// Empty character data at either end is dropped from the list, but the offsets are kept;
		// the length is endOffset minus startOffset.
		if( ! list.isEmpty() ){
			if( SelectionHelper.isEmptyCharacterData((Node)list.get(0) )){
				list.remove(0);
			}
			if( ! list.isEmpty() && SelectionHelper.isEmptyCharacterData((Node)list.get( list.size() - 1 ) )){
				list.remove( list.size() - 1 );
			}
			return new StructuredTextSelection(list, startOffset, endOffset - startOffset) ;
		}
		// Returned when nothing was collected, for example when there are no ranges or the ends
		// did not map.
		return StructuredSelection.EMPTY;
	}

	
	public void setSelectionToWidget( Document document, ITextSelection selection, boolean reveal ) throws UpdateSeeModelException {
		
		int startOffset = selection.getOffset();
		int endOffset = startOffset + selection.getLength();
		
		List list = null;
		// A structured selection supplies its nodes directly; a plain text selection has its nodes
		// looked up in the document by offset.
		if( selection instanceof IStructuredSelection ){
			list = ((IStructuredSelection)selection).toList();
		} else {
			list = SelectionHelper.getNodesBetween(document, startOffset, endOffset - startOffset);
		}
		setSelectionToWidget(document, list, startOffset, endOffset, reveal);
	}

	public void setSelectionToWidget( Document document, List l, boolean reveal ) throws UpdateSeeModelException {
		// Offsets of 0 are passed, so the start and end positions are resolved from the list alone
		// by the SelectionHelper lookups.
		setSelectionToWidget(document, l, 0, 0, reveal);
	}

	private void setSelectionToWidget( Document document, List list, int startOffset, int endOffset, boolean reveal) throws UpdateSeeModelException {
		// Silently skipped while either flag is set, which stops a push that was triggered by a
		// widget selection change.
		if( list == null || this.disableSelectionChange || ignoreSelectionChange ){
			return;
		}
		if( getComposerDocument() != null && composer.getSelection() != null ){
			// The finally block clears the flag even when range creation throws
			// UpdateSeeModelException.
			this.disableSelectionChange = true;
			try {
				RangeWrapper range = getS2WRange(document, list, startOffset, endOffset);
				doSetSelectionToWidget(range, reveal);
			} 
			finally{
				this.disableSelectionChange = false;
			}
		}
	}

	/**
	 * It first tries an exact whole-node mapping. If that fails, endPriority records that the
	 * start end mapped exactly. Both ends are then adjusted and mapped separately, and null is
	 * returned if either has no composer counterpart.
	 */
	private RangeWrapper getS2WRange(Document document, List list, int start, int end) throws  UpdateSeeModelException {
		Node body = DOMUtil.getBody(document);
		NodeWithOffset startNodeWO = SelectionHelper.getStartNodeWithOffset(list, body, start);
		NodeWithOffset endNodeWO = SelectionHelper.getEndNodeWithOffset(list, body, end);
		
		RangeWrapper result = getS2WRange(startNodeWO, endNodeWO);
		if( result != null ){
			return result;
		}
		
		boolean endPriority = getStartComposerNode(startNodeWO) != null;
		startNodeWO = updateStartNode( startNodeWO );
		endNodeWO = updateEndNode( endNodeWO );		

		if( startNodeWO != null && endNodeWO != null ){
			return createS2WRange(startNodeWO, endNodeWO, endPriority);
		}
		return null;
	}

	private RangeWrapper createS2WRange(NodeWithOffset startNodeWO, NodeWithOffset endNodeWO, boolean endPriority) throws UpdateSeeModelException {
		// The range collapses onto one endpoint when the endpoints nest or are inverted. The start
		// is checked first, so it wins when both checks would hold.
		if( checkUpdateStartRange(startNodeWO, endNodeWO, endPriority) ){
			startNodeWO=endNodeWO;
		}
		else if( checkUpdateEndRange(startNodeWO, endNodeWO) ){
			endNodeWO = startNodeWO;
		}
		RangeWrapper result = createRange();
		try {
			// Failing to set the start aborts with UpdateSeeModelException. A failure at the end
			// is ignored unless DEBUG_RANGE is on, and the range then keeps whatever end it
			// already had.
			startNodeWO.updateRangeStart(result);
		} catch (RuntimeException e) {
			throw new UpdateSeeModelException();
		}
		try {
			endNodeWO.updateRangeEnd(result);
		} catch (RuntimeException exIgnore) {
			if( DEBUG_RANGE ){
				throw exIgnore;
			}
		}
		return result;
	}

	/**
	 * The same-node inverted-offset case moves the start only when endPriority is set; otherwise
	 * checkUpdateEndRange handles it by moving the end.
	 */
	private boolean checkUpdateStartRange(NodeWithOffset start, NodeWithOffset end, boolean endPriority) {
		Node ndStart = start.getNode();
		Node ndEnd = end.getNode();
		if( DOMUtil.isChild(ndEnd, ndStart, false ) ){
			return true;
		}
		if( endPriority && (ndStart == ndEnd) && start.getOffset() > end.getOffset() ){
			return true;
		}
		return false;
	}


	/**
	 * Also true when the end node is the start node's immediate previous sibling, that is, when
	 * the end lies directly before the start.
	 */
	private boolean checkUpdateEndRange(NodeWithOffset start, NodeWithOffset end) {
		Node ndStart = start.getNode();
		Node ndEnd = end.getNode();
		if( DOMUtil.isChild(ndStart, ndEnd, false ) ){
			return true;
		}
		if( ndStart==ndEnd && start.getOffset()>end.getOffset() ){
			return true;
		}
		Node sibling = start.getNode().getPreviousSibling();
		if( sibling != null && sibling == ndEnd  ){
			return true;
		}
		return false;
	}

	/**
	 * Fast path for a selection that covers whole nodes. The start text node gets offset 0, and an
	 * end text node gets the model region length corrected to composer units. Other nodes use
	 * BEFORE and AFTER.
	 */
	private RangeWrapper getS2WRange( NodeWithOffset startNodeWO, NodeWithOffset endNodeWO ) throws  UpdateSeeModelException {
		Node start = getStartComposerNode(startNodeWO);
		if( start == null){
			return null;
		}
		Node end = getEndComposerNode(endNodeWO);
		if( end == null ){
			return null;
		}
		
		// non-text nodes use BEFORE and AFTER the node instead of a character offset
		int startOffset = start.getNodeType() == Node.TEXT_NODE ? 0 : NodeWithOffset.BEFORE;
		startNodeWO = new NodeWithOffset( start, startOffset );
		if( end.getNodeType() == Node.TEXT_NODE ){
			int length = RangeHelper.getRegionRange( endNodeWO.getNode() ).getLength();
			int offset = SelectionHelper.correctNodeOffsetToComposer( end, length );
			endNodeWO = new NodeWithOffset( end, offset );
		} else {
			endNodeWO = new NodeWithOffset( end, NodeWithOffset.AFTER );
		}
		return createS2WRange(startNodeWO, endNodeWO, false);
	}

	private boolean checkNode(Node node) {
		// The body is rejected, so a selection is never anchored on the body itself.
		if( node == null || DOMUtil.isBody(node) ){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the composer node only when the offset equals the model node's start offset exactly,
	 * and never for empty character data.
	 */
	private Node getStartComposerNode(NodeWithOffset nodeWO) {
		Node result = (Node)sync.get( nodeWO.getNode() );
		if( checkNode(result) && ! SelectionHelper.isEmptyCharacterData( nodeWO.getNode() ) ){
			int nodeOffset = SelectionHelper.getNodeStartOffset( nodeWO.getNode() );
			return nodeOffset == nodeWO.getOffset() ? result : null;
		}
		return null;
	}
	
	/**
	 * Counterpart of getStartComposerNode: the offset must equal the model node's end offset.
	 */
	private Node getEndComposerNode(NodeWithOffset nodeWO) {
		Node result = (Node)sync.get( nodeWO.getNode() );
		if( checkNode(result) && ! SelectionHelper.isEmptyCharacterData( nodeWO.getNode() ) ){
			int nodeOffset = SelectionHelper.getNodeEndOffset( nodeWO.getNode() );
			return nodeOffset == nodeWO.getOffset() ? result : null;
		}
		return null;
	}
	
	/**
	 * Correction applies only to text nodes with a non-negative offset; any negative offset is
	 * passed through unchanged.
	 */
	private boolean needsOffsetCorrection( Node node, int offset ){
		if( node.getNodeType() == Node.TEXT_NODE && offset >= 0 )
			return true;
		return false;
	}
	
	/**
	 * When the node lies inside a substitute container, the whole container is used instead. The
	 * start goes AFTER it when the original offset is at or past the container's end, and BEFORE
	 * it otherwise. Example: container end 80, offset 80 gives AFTER, so the selection begins past
	 * the container.
	 */
	private NodeWithOffset updateStartNode( NodeWithOffset nodeWO ) {		
		int oldOffset = nodeWO.getOffset();
		nodeWO = SelectionHelper.updateStartNode(nodeWO);
		Node nodeSubstitute = HTMLElementSubstituteHelper.getInstance().getContainer( nodeWO.getNode() );
		if( nodeSubstitute != null ){
			int newOffset = SelectionHelper.getNodeEndOffset(nodeSubstitute);
			int offset = oldOffset >= newOffset
					? NodeWithOffset.AFTER
					: NodeWithOffset.BEFORE;
			nodeWO = new NodeWithOffset(nodeSubstitute, offset );
		}
		return updateNode( nodeWO );
	}
	
	/**
	 * Mirror of updateStartNode. An offset at or before the container's start places the end
	 * BEFORE it; any later offset places it AFTER.
	 */
	private NodeWithOffset updateEndNode( NodeWithOffset nodeWO ) {
		int oldOffset = nodeWO.getOffset();
		nodeWO = SelectionHelper.updateEndNode(nodeWO);
		Node nodeSubstitute = HTMLElementSubstituteHelper.getInstance().getContainer( nodeWO.getNode() );
		if( nodeSubstitute != null ){
			int newOffset = SelectionHelper.getNodeStartOffset(nodeSubstitute);
			int offset = oldOffset <= newOffset 
					? NodeWithOffset.BEFORE
					: NodeWithOffset.AFTER;
			nodeWO = new NodeWithOffset(nodeSubstitute, offset );
		}
		return updateNode( nodeWO );
	}
	
	/**
	 * Returns null when the node has no composer counterpart, and getS2WRange then yields no
	 * range.
	 */
	private NodeWithOffset updateNode( NodeWithOffset nodeWO ) {
		Node composerNode = (Node)sync.get(nodeWO.getNode());
		if( composerNode == null ){
			return null;
		}
		int offset = nodeWO.getOffset();
		if( needsOffsetCorrection( composerNode, offset) ){
			offset = SelectionHelper.correctNodeOffsetToComposer( nodeWO );
		}
		return new NodeWithOffset( composerNode, offset );
	}	

	/**
	 * Existing ranges are removed first, so a null range clears the selection. Errors from adding
	 * or scrolling are swallowed and the UI is still refreshed.
	 */
	private void doSetSelectionToWidget(RangeWrapper range, boolean reveal) {
		ISelection selection = composer.getSelection();
		selection.removeAllRanges();
		if( range != null ){
			try {
				new SelectionWrapper(selection).addRange(range);
				if( reveal ) {
					selection.scrollSelectionIntoView(true);
				}
			} catch (Throwable e) {}
			
			// When both ends lie inside the same absolutely positioned element, the grabber is
			// shown on it after the refresh, and the method returns early to skip the second
			// refresh.
			Element startAbsDiv = getAbsolutePosDiv( range.getStartContainer() );
			if( startAbsDiv != null ){
				Element endAbsDiv = getAbsolutePosDiv( range.getEndContainer() );
				if( endAbsDiv != null && startAbsDiv.equals( endAbsDiv ) ){
					composer.refreshUI( true );
					composer.showGrabberOnElement( startAbsDiv );
					return;
				}
			}
		} 
		composer.refreshUI( true );
	}
	
	/**
	 * A non-element node starts the search from its parent. The loop climbs through element
	 * ancestors and returns null once it reaches a non-element parent without a match.
	 */
	private Element getAbsolutePosDiv( Node node ){
		Element result = node instanceof Element ? (Element)node : (Element)node.getParentNode();
		while( result != null && ! isAbsolutePosDiv(result) ){
			Node parent = result.getParentNode();
			result = parent instanceof Element ? (Element)parent : null;
		}
		return result;
	}
	
	/**
	 * Scans the inline style for a position declaration whose value starts with absolute. Example:
	 * "left:0; position : absolute" gives true, while "background-position:absolute" alone gives
	 * false.
	 */
	private boolean isAbsolutePosDiv( Element element ){
	    String style = element.getAttribute( "style" ); //$NON-NLS-1$
	    if( style != null ){
	      int i = style.indexOf( "position" ); //$NON-NLS-1$
	      while( i > 0 && style.charAt( i - 1 ) == '-' ) i = style.indexOf( "position", i + 1 ); //$NON-NLS-1$
	      if( i != -1 ){
	        // 8 is the length of "position"; the text after it must start with a colon.
	        String s = style.substring( i + 8 ).trim();
	        if( s.startsWith( ":" ) ){ //$NON-NLS-1$
	          s = s.substring( 1 ).trim();
	          return s.startsWith( "absolute" ); //$NON-NLS-1$
	        }
	      }
	    }
	    return false;
	 }
	
}
