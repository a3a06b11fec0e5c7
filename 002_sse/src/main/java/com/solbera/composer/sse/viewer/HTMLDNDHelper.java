/*
 * Routes nodes dropped or pasted into the editor through a chain of processors so they land
 * correctly in the source document. processSSE turns a source-text position into a composer node
 * and offset. processComposer then runs the composite chain, where the first processor whose
 * canProcess accepts the node handles it, and afterwards queues every registered drop participant
 * on the UI thread. Element nodes go to a nested chain of tag handlers. These copy head-only tags
 * into the head, rewrite image paths relative to the document, re-route or turn table parts into
 * row, column and cell operations, and write encoded element source into the text. Subclasses
 * supply the mapping between source and composer nodes and may append processors.
 */
package com.solbera.composer.sse.viewer;

import com.solbera.composer.sse.viewer.dnd.IDNDParticipant;
import com.solbera.composer.sse.viewer.dnd.internal.DNDParticipantHandler;
import com.solbera.composer.sse.viewer.substitude.HTMLElementSubstituteHelper;
import com.solbera.composer.sse.viewer.substitude.internal.HTMLAttributeSubstituteHelper;
import com.solbera.composer.ui.wrappers.DocumentRangeWrapper;
import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.composer.ui.wrappers.SelectionWrapper;
import com.solbera.core.util.PathUtil;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;
import com.solbera.ui.dialogs.ExtensionFilter;
import com.solbera.ui.richtext.actions.IRichTextOperationTarget;
import com.solbera.ui.richtext.actions.RichTextOperationAdapter;
import com.solbera.ui.util.DOMCopier;
import com.solbera.ui.util.DOMUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tune insertion from composer to device markup.
 */
public abstract class HTMLDNDHelper {

	private static final String HTML_TAG = "html"; //$NON-NLS-1$
	private static final String BODY_TAG = "body"; //$NON-NLS-1$
	private static final String HEAD_TAG = "head"; //$NON-NLS-1$
	private static final String META_TAG = "meta"; //$NON-NLS-1$
	private static final String LINK_TAG = "link"; //$NON-NLS-1$
	private static final String BASE_TAG = "base"; //$NON-NLS-1$
	private static final String IMG_TAG = "img"; //$NON-NLS-1$
	private static final String SRC_ATTR = "src"; //$NON-NLS-1$
	private static final String A_TAG = "a"; //$NON-NLS-1$
	private static final String HREF_ATTR = "href"; //$NON-NLS-1$
	private static final String TABLE_TAG = "table"; //$NON-NLS-1$
	private static final String CAPTION_TAG = "caption"; //$NON-NLS-1$
	private static final String TBODY_TAG = "tbody"; //$NON-NLS-1$
	private static final String TR_TAG = "tr"; //$NON-NLS-1$
	private static final String TD_TAG = "td"; //$NON-NLS-1$
	
	private final HyperComposer composer;
	private final Document sseDocument;
	private final IPath documentLocation;
	/**
	 * Used only by addHeadTag to copy a dropped node into the source document's head.
	 */
	private final DOMCopier composerToTextCopier;
	/**
	 * May be null, in which case addHeadTag inserts without formatting.
	 */
	private final SourceFormatterJob formatter;
	
	/**
	 * Top-level chain: elementProcessor sits first, and processors from addProcessor follow it.
	 */
	private CompositeProcessor compositeProcessor;
	/**
	 * Holds the built-in tag handlers; addToElementProcessor appends after them.
	 */
	private CompositeProcessor elementProcessor;

	public HTMLDNDHelper(HyperComposer composer, Document sseDocument, IPath documentLocation, DOMCopier composerToTextCopier, SourceFormatterJob formatter) {
		this.composer = composer;
		this.sseDocument = sseDocument;
		this.documentLocation = documentLocation;
		this.composerToTextCopier = composerToTextCopier;
		this.formatter = formatter;
		
		// elementProcessor must exist before the composite is built so it becomes entry 0. Because
		// ElementProcessor.canProcess accepts every element, processors added later through
		// addProcessor only ever see non-element nodes.
		elementProcessor = new ElementProcessor();
		compositeProcessor = new CompositeProcessor(elementProcessor);
	}

	protected void addProcessor(IProcessor processor) {
		compositeProcessor.addProcessor(processor);
	}

	/**
	 * Appended after ElementSubstitute, so it is consulted only for elements that none of the
	 * built-in handlers accept.
	 */
	protected void addToElementProcessor(IProcessor processor) {
		elementProcessor.addProcessor(processor);
	}

	/**
	 * Maps between source-DOM nodes and composer nodes; getSourceOffset treats a null result from
	 * fromComposer as "no source node".
	 */
	protected abstract Node toComposer(Node sseNode);
	protected abstract Node fromComposer(Node composerNode);
	
	/**
	 * The incoming offset is absolute in the source text. Subtracting the node's start offset
	 * makes it node-relative before correction, so a node starting at 120 with insertion at 125
	 * gives 5. parent is passed as null, so AnchorTagProcessor leaves the node alone on this path.
	 */
	public boolean processSSE(final Node node, Node insertionPointNode, int insertionPointOffset) {
		final Node composerNode = toComposer(insertionPointNode);
		int composerOffset = SelectionHelper.correctNodeOffsetToComposer(insertionPointNode, insertionPointOffset - SelectionHelper.getNodeStartOffset(insertionPointNode));

  		return processComposer(node, null, composerNode, composerOffset);
	}
	
	// File protocol prefix stripped from dropped paths (the path keeps its leading slash, which Path drops before a Windows device)
	private static String DEVICE_FILE = "file://";
	
	/**
	 * Participants run after the chain regardless of its result, each in its own asyncExec.
	 * Display.getCurrent() is null off the UI thread, so this must be called on that thread.
	 */
	public boolean processComposer(final Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
		boolean result = compositeProcessor.process(node, parent, insertionPointNode, insertionPointOffset);

		final IDNDParticipant[] participants = DNDParticipantHandler.getInstance().getParticipants();

		for (int i = 0; i < participants.length; i++) {
			final IDNDParticipant participant = participants[i];
			Display.getCurrent().asyncExec(new Runnable() {

				public void run() {
					participant.process(node, sseDocument);
				}

			});
		}
		
		return result;
	}
	
	/**
	 * If no head exists, one is created and placed in this order of preference: inside html before
	 * body, as html's first child, before a top-level body, or as the document's first node.
	 */
	public void addHeadTag(Node node) {
		Node format = null;
		// Add head node if necessary
		Node head = DOMUtil.findElement(sseDocument, HEAD_TAG);
		if (head == null) {
			// Create new
			head = sseDocument.createElement(HEAD_TAG);
			
			// HTML Tag
			Node html = DOMUtil.findElement(sseDocument, HTML_TAG);
			
			// Body Tag
			Node body = DOMUtil.findElement(sseDocument, BODY_TAG);
			if (html != null) {
				// If found, insert head
				if (body != null) {
					// Before body if possible
					html.insertBefore(head, body);
				} else {
					// Otherwise as first child
					html.insertBefore(head, html.getFirstChild());
				}
			} else if (body != null) {
				// Otherwise if possible before body
				sseDocument.insertBefore(head, body);
			} else {
				// Or as first node
				sseDocument.insertBefore(head, sseDocument.getFirstChild());
			}
			
			format = head;
		}
		
		// Copies the node under head; only the copy lives in the source document.
		Node result = composerToTextCopier.processNode(node, head, null);
		
		// A new head is formatted as a whole, otherwise only the copied node is formatted.
		if (format == null) {
			format = result;
		}
		
		if (formatter != null) {
			formatter.format(format, false);
		}
	}

	/**
	 * First match wins: once a processor accepts, its result is returned and later processors are
	 * not tried, even if that result is false. Returns false when none accepts.
	 */
	class CompositeProcessor implements IProcessor {

		private List<IProcessor> processors;
		
		public CompositeProcessor() {
			this(new ArrayList<IProcessor>());
		}
		
		/**
		 * Keeps the given list itself, so addProcessor appends to the caller's list.
		 */
		public CompositeProcessor(List<IProcessor> processors) {
			this.processors = processors;
		}
		
		public CompositeProcessor(IProcessor processor) {
			this();
			addProcessor(processor);
		}
		
		public void addProcessor(IProcessor processor) {
			processors.add(processor);
		}
		
		public boolean canProcess(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			return true;
		}

		/**
		 * For example, an img element reaches ElementProcessor; HeadTagProcessor rejects it,
		 * ImageTagProcessor accepts it, and its false is returned without AnchorTagProcessor ever
		 * being asked.
		 */
		public boolean process(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			for (int index = 0; index < processors.size(); index++) {
				IProcessor processor = processors.get(index);
				if (processor.canProcess(node, parent,insertionPointNode, insertionPointOffset)) {
					return processor.process(node, parent, insertionPointNode, insertionPointOffset);
				}
			}
			
			return false;
		}
		
	}
	
	/**
	 * Registration order sets priority. An encoded element whose name matches an earlier tag
	 * handler is handled there, not by ElementSubstitute.
	 */
	class ElementProcessor extends CompositeProcessor {
	
		public ElementProcessor() {
			addProcessor(new HeadTagProcessor());
			addProcessor(new ImageTagProcessor());
			addProcessor(new AnchorTagProcessor());
			addProcessor(new TableTagProcessor());
			addProcessor(new CaptionTagProcessor());
			addProcessor(new TrTagProcessor());
			addProcessor(new TdTagProcessor());
			addProcessor(new ElementSubstitute());
		}
		
		public boolean canProcess(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		
			return false;
		}
	}
	
	/**
	 * Matches the node name ignoring case. The cast to Element relies on callers passing only
	 * element nodes, which ElementProcessor guarantees.
	 */
	abstract class TagProcessor implements IProcessor {
		private String tagName;
		
		public TagProcessor(String tagName) {
			this.tagName = tagName;
		}
		
		public boolean canProcess(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			return tagName.equalsIgnoreCase(node.getNodeName());
		}
		
		public boolean process(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			return process((Element)node, parent, insertionPointNode, insertionPointOffset);
		}
		
		protected abstract boolean process(Element element, Node parent, Node insertionPointNode, int insertionPointOffset);
		
		/**
		 * Collapses the composer selection to a single caret at the given node and offset,
		 * replacing any existing ranges. Returns false when there is no node or the composer has
		 * no document.
		 */
		protected boolean performSelection(Node insertionPointNode, int insertionPointOffset) {
			if (insertionPointNode == null) {
				return false;
			}
			
			Object documentObject = composer.getDocument();
			if (documentObject == null) {
				return false;
			}
			
			RangeWrapper range = new DocumentRangeWrapper(documentObject).createRange();
			range.setStart(insertionPointNode, insertionPointOffset);
			range.setEnd(insertionPointNode, insertionPointOffset);

			ISelection composerSelection = composer.getSelection();
			composerSelection.removeAllRanges();
			
			new SelectionWrapper(composerSelection).addRange(range);
			
			return true;
		}
	}
	
	/**
	 * meta, link and base go to the head whatever the insertion point is, and the drop is reported
	 * as handled.
	 */
	class HeadTagProcessor implements IProcessor {
		public boolean canProcess(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			String nodeName = node.getNodeName();
			if (META_TAG.equalsIgnoreCase(nodeName) || LINK_TAG.equalsIgnoreCase(nodeName) || BASE_TAG.equalsIgnoreCase(nodeName)) {
				return true;
			}
		
			return false;
		}
		
		public boolean process(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			addHeadTag(node);
			return true;
		}

	}
	
	class ImageTagProcessor extends TagProcessor {

		public ImageTagProcessor() {
			super(IMG_TAG);
		}

		public boolean process(Element element, Node parent, Node insertionPointNode, int insertionPointOffset) {
			String src = element.getAttribute(HTMLAttributeSubstituteHelper.getEncodedAttribute(SRC_ATTR));
			// Strip the file protocol and make the path relative to the document
			if (src != null) {
				if (src.startsWith(DEVICE_FILE)) {
					src = src.substring(DEVICE_FILE.length());
				} 
	
				IPath srcPath = new Path(URLDecoder.decode(src));	 
				String relativeSrc = PathUtil.convertToRelative(srcPath, documentLocation);
				if (relativeSrc != null) {
					element.setAttribute(HTMLAttributeSubstituteHelper.getEncodedAttribute(SRC_ATTR), relativeSrc);
				}
			}
			
			return false;
		}

	}
	
	class AnchorTagProcessor extends TagProcessor {

		public AnchorTagProcessor() {
			super(A_TAG);
		}

		/**
		 * Handles a dropped link to an image file, that is an anchor whose only child is text
		 * equal to its href. It swaps the anchor for an img with a relative src at the same place
		 * in parent. Always returns false.
		 */
		public boolean process(Element element, Node parent, Node insertionPointNode, int insertionPointOffset) {
			String href = element.getAttribute(HTMLAttributeSubstituteHelper.getEncodedAttribute(HREF_ATTR));
			if (href == null || parent == null) {
				return false;
			}
			
			// Anchors with zero or several children, or link text different from href, are left
			// untouched.
			NodeList childs = element.getChildNodes();
			if (childs.getLength() != 1) {
				return false;
			}

			Node child = childs.item(0);
			if (child.getNodeType() != Node.TEXT_NODE || !href.equals(child.getNodeValue())) {
				return false;
			}
			
			if (href.startsWith(DEVICE_FILE)) {
				href = href.substring(DEVICE_FILE.length());
			} 
			IPath srcPath = new Path(href);
			String extension = srcPath.getFileExtension();
			boolean isImage = false;
			// The extension is matched ignoring case against the image patterns; a path without an
			// extension never matches.
			for(int i = 0; i < ExtensionFilter.IMAGE_PATTERNS.length; i++) {
				if (ExtensionFilter.IMAGE_PATTERNS[i].equalsIgnoreCase(extension)) {
					isImage = true;
					break;
				}
			}
			
			if (!isImage) {
				return false;
			}

			srcPath = new Path(URLDecoder.decode(srcPath.toString()));	 
			String relativeSrc = PathUtil.convertToRelative(srcPath, documentLocation);
			if (relativeSrc != null) {
				Element image = element.getOwnerDocument().createElement(IMG_TAG);
				image.setAttribute(HTMLAttributeSubstituteHelper.getEncodedAttribute(SRC_ATTR), relativeSrc);
				// The sibling is taken before removal so the img goes back in the anchor's old
				// position. A null sibling makes insertBefore append at the end.
				Node sibling = element.getNextSibling();
				parent.removeChild(element);
				parent.insertBefore(image, sibling);
			}

			return false;
		}

	}
	
	abstract class BaseTableTagProcessor extends TagProcessor {

		public BaseTableTagProcessor(String tagName) {
			super(tagName);
		}
		
		/**
		 * Only an element marked with drop context "table" is unwrapped: each child is sent back
		 * through processComposer with the same parent and insertion point, and the results are
		 * OR-ed. Each of those calls queues the participants again for that child. Any other
		 * element yields false.
		 */
		protected boolean processDropContextTable(Element element, Node parent, Node insertionPointNode, int insertionPointOffset) {
			boolean result = false;
			
			String context = element.getAttribute("_wysiwyg_drop_context"); //$NON-NLS-1$
			if (TABLE_TAG.equals(context)) {
				NodeList childs = element.getChildNodes();
				for (int i = 0; i < childs.getLength(); i++) {
					Node child = childs.item(i);
					result |= processComposer(child, parent, insertionPointNode, insertionPointOffset);
				}
				
				return result;
			}
			
			return result;
		}
		
		/**
		 * Places a caret first, because the rich text operation acts on the current composer
		 * selection. Returns false if the caret could not be set.
		 */
		protected boolean performInsertionOperation(int operation, Node insertionPointNode, int insertionPointOffset) {
			if (!performSelection(insertionPointNode, insertionPointOffset)) {
				return false;
			}
			
			new RichTextOperationAdapter(composer).doOperation(operation);
			
			return true;
		}
		
		/**
		 * Returns the quoted value of the first comment child shaped like WYSIWYG_META = "...".
		 * For example, " WYSIWYG_META = \"insert.table.row.above\" " gives insert.table.row.above.
		 * Comments with no '=' or unquoted data are skipped and the search goes on.
		 */
		protected String getNodeMetaData(Node node) {
			// Check for drop meta info
			NodeList childs = node.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node child = childs.item(i);
				if (child.getNodeType() == Node.COMMENT_NODE) {
					String value = child.getNodeValue().trim();
					if (value.startsWith("WYSIWYG_META")) { //$NON-NLS-1$
						int j = value.indexOf('=');
						if (j != -1) {
							String data = value.substring(j + 1).trim();
							// Only double quoted data is recognized
							if (data.startsWith("\"") && data.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
								// Data in quotes found
								return data.substring(1, data.length() - 1);
							}
						}
					}
				}
			}
			
			return null;
		}
		
	}
	
	class TableTagProcessor extends BaseTableTagProcessor {

		public TableTagProcessor() {
			super(TABLE_TAG);
		}
	
		/**
		 * Also accepts tbody, so a dropped tbody is unwrapped the same way as a table.
		 */
		@Override
		public boolean canProcess(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			if (TBODY_TAG.equalsIgnoreCase(node.getNodeName()) || super.canProcess(node, parent, insertionPointNode, insertionPointOffset)) {
				return true;
			}
			
			return false;
		}

		public boolean process(Element element, Node parent, Node insertionPointNode, int insertionPointOffset) {
			return processDropContextTable(element, parent, insertionPointNode, insertionPointOffset);
		}
	}
	
	class CaptionTagProcessor extends BaseTableTagProcessor {

		public CaptionTagProcessor() {
			super(CAPTION_TAG);
		}

		/**
		 * Returns true even when nothing is inserted, so a caption is always consumed.
		 * insertBefore moves the dropped element itself into the table.
		 */
		public boolean process(Element element, Node parent, Node insertionPointNode, int insertionPointOffset) {
			if (insertionPointNode == null) {
				return false;
			}

			// Find the enclosing table node
			Node tableRoot = getTableRootNode(insertionPointNode);
			// If a caption exists do nothing
			if (tableRoot != null && DOMUtil.findElement(tableRoot, CAPTION_TAG) == null) {
				// Insert as first child
				tableRoot.insertBefore(element, tableRoot.getFirstChild());
			}
			
			return true;
		}

		/**
		 * Walks up from the node itself through its ancestors; the first table by name, ignoring
		 * case, wins, so nested tables resolve to the innermost one.
		 */
		private Node getTableRootNode(Node node) {
			Node cur = node;
			while (cur != null) {
				if (TABLE_TAG.equalsIgnoreCase(cur.getNodeName())) {
					return cur;
				}
				cur = cur.getParentNode();
			}
			
			return null;
		}
	}

	class TrTagProcessor extends BaseTableTagProcessor {

		public TrTagProcessor() {
			super(TR_TAG);
		}

		/**
		 * Row operations always place the caret at offset 0 of the insertion node, ignoring the
		 * given offset. A row without recognised metadata falls back to drop-context unwrapping.
		 */
		public boolean process(Element element, Node parent, Node insertionPointNode, int insertionPointOffset) {
			// Check for drop meta info
			String meta = getNodeMetaData(element);
			if ("insert.table.row.above".equals(meta)) {
				// Insert row before
				return performInsertionOperation(IRichTextOperationTarget.INSERT_ROW_BEFORE, insertionPointNode, 0);
			} else if ("insert.table.row.below".equals(meta)) {
				// Insert row after
				return performInsertionOperation(IRichTextOperationTarget.INSERT_ROW_AFTER, insertionPointNode, 0);
			}
			
			// Process as usual
			return processDropContextTable(element, parent, insertionPointNode, insertionPointOffset);
		}
	}
	
	class TdTagProcessor extends BaseTableTagProcessor {

		public TdTagProcessor() {
			super(TD_TAG);
		}

		/**
		 * Unlike rows, a cell without one of the four metadata values is not unwrapped and simply
		 * yields false.
		 */
		public boolean process(Element element, Node parent, Node insertionPointNode, int insertionPointOffset) {
			// Check for drop meta info
			String meta = getNodeMetaData(element);
			if ("insert.table.col.before".equals(meta)) {
				// Insert column before
				return performInsertionOperation(IRichTextOperationTarget.INSERT_COLUMN_BEFORE, insertionPointNode, 0);
			} else if ("insert.table.col.after".equals(meta)) {
				// Insert column after
				return performInsertionOperation(IRichTextOperationTarget.INSERT_COLUMN_AFTER, insertionPointNode, 0);
			} else if ("insert.table.cell.before".equals(meta)) {
				// Insert cell before
				return performInsertionOperation(IRichTextOperationTarget.INSERT_CELL_BEFORE, insertionPointNode, 0);
			} else if ("insert.table.cell.after".equals(meta)) {
				// Insert cell after
				return performInsertionOperation(IRichTextOperationTarget.INSERT_CELL_AFTER, insertionPointNode, 0);
			}
			
			return false;
		}
	}
	
	/**
	 * For encoded elements, the first comment child wrapped in <? ?> is written verbatim into the
	 * structured document at the computed offset. It returns true once such a comment is found,
	 * even if nothing was written because of a null insertion point, an offset of -1, a non-IDOM
	 * document or a bad location.
	 */
	class ElementSubstitute implements IProcessor {

		public boolean canProcess(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			return HTMLElementSubstituteHelper.getInstance().isEncoded(node);
		}

		public boolean process(Node node, Node parent, Node insertionPointNode, int insertionPointOffset) {
			// Look for encoded source in comment children
			NodeList childs = node.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node child = childs.item(i);
				if (child.getNodeType() == Node.COMMENT_NODE) {
					String source = child.getNodeValue();
					// Source wrapped in <? ?>
					if (source.startsWith("<?") && source.endsWith("?>")) { //$NON-NLS-1$ //$NON-NLS-2$
						if (insertionPointNode != null) {
							int offset = getSourceOffset(insertionPointNode, insertionPointOffset);

							if (offset != -1 && sseDocument instanceof IDOMDocument) {
								IStructuredDocument structuredDocument = ((IDOMDocument)sseDocument).getModel().getStructuredDocument();
								try {
									structuredDocument.replace(offset, 0, source);
								} catch (BadLocationException e) {
									// Ignored
								}
							}
						}

						return true;
					}
				}
			}
			
			return false;
		}
		
		/**
		 * Returns an absolute source-text offset, or -1 when the composer node is itself encoded.
		 * For a non-text source node there are two cases. At the end, it uses the deepest last
		 * descendant: the end of its start tag for a childless element reached with offset > 0,
		 * otherwise the length of its region. Elsewhere, it uses the start of the source node for
		 * the child at that offset, skipping an empty text child.
		 */
		private int getSourceOffset(Node composerNode, int composerOffset) {
			Node sseNode = fromComposer(composerNode);
			
			if (HTMLElementSubstituteHelper.getInstance().isEncoded(composerNode)) {
				return -1;
			}
			
			boolean startNodeOffsetUpdatedFromSSE = false;
			if (sseNode != null && !(sseNode instanceof CharacterData)) {
				NodeList childs = composerNode.getChildNodes();
				// Offset equal to the child count means the caret is after the last child.
				if (composerOffset == childs.getLength()) {
					boolean updated = false;
					// Descend to the deepest last child
					while (!(sseNode instanceof CharacterData)) {
						Node lastChild = sseNode.getLastChild();
						if (lastChild != null) {
							sseNode = lastChild;
						} else {
							if (composerOffset > 0 && sseNode instanceof IDOMNode) {
								IStructuredDocumentRegion region = ((IDOMNode)sseNode).getStartStructuredDocumentRegion();
								if (region != null) {
									composerOffset = region.getEndOffset() - SelectionHelper.getNodeStartOffset(sseNode);
									updated = true;
								}
							}
							
							break;
						}
					}
					
					if (!updated) {
						// For example, a composer p with 2 children and offset 2, whose source
						// last child is text "abc" starting at 40, gives 3 here and 43 in the
						// result.
						composerOffset = RangeHelper.getRegionRange(sseNode).getLength();
					}
				} else {
					Node child = fromComposer(childs.item(composerOffset));
					if (child != null) {
						if (SelectionHelper.isEmptyCharacterData(child)) {
							child = child.getNextSibling();
						}
							
						if (child != null) {
							sseNode = child;												
						}
					}
					
					// Offset 0 of the chosen child, so the result is that child's start offset.
					composerOffset = 0;
				}
				startNodeOffsetUpdatedFromSSE = true;
			}
			
			// Offsets already in source terms are only made absolute; text offsets are corrected
			// from composer terms first.
			return (startNodeOffsetUpdatedFromSSE ? composerOffset : SelectionHelper.correctNodeOffsetFromComposer(sseNode, composerOffset)) + SelectionHelper.getNodeStartOffset(sseNode);
		}

	}
	
	/**
	 * parent may be null on the processSSE path and insertionPointNode may be null; handlers check
	 * before using them.
	 */
	interface IProcessor {
		boolean canProcess(Node node, Node parent, Node insertionPointNode, int insertionPointOffset);
		boolean process(Node node, Node parent, Node insertionPointNode, int insertionPointOffset);
	}

}
