/*
 * Keeps two DOM trees in step: the source document that is this viewer's input, and the editable
 * document inside the composer widget. The `sync` map pairs each source node with its composer
 * node. Changes to the source flow into the composer through refresh, notifyInserted and
 * notifyRemoved and a text-to-composer copier. Composer mutation callbacks (nodeInserted,
 * nodeRemoved, attrModified, characterDataModified) write edits back through a composer-to-text
 * copier and `sync.inverseGet`. The `refreshing` flag is set while one side is being written, so
 * the mutations that write causes are not echoed back; undo-stack events open and close undo
 * groups, run source formatting and then select the formatted range.
 */
package com.solbera.composer.sse.viewer;

import com.solbera.composer.sse.viewer.internal.ComposerSelectionSaver;
import com.solbera.composer.sse.viewer.internal.MozBRInsertionRules;
import com.solbera.composer.sse.viewer.internal.SelectionConverter;
import com.solbera.composer.sse.viewer.internal.UpdateSeeModelException;
import com.solbera.composer.sse.viewer.internal.attributes.AttributeChangeHandler;
import com.solbera.composer.sse.viewer.internal.attributes.AttributeChangeResult;
import com.solbera.composer.sse.viewer.substitude.HTMLElementSubstituteHelper;
import com.solbera.composer.sse.viewer.substitude.internal.HTMLAttributeSubstituteHelper;
import com.solbera.composer.ui.ExtendedComposer;
import com.solbera.composer.ui.ExtendedInsertionEvent;
import com.solbera.composer.ui.IExtendedInsertionListener;
import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.IDocumentStateListener;
import com.solbera.swt.composer.IInsertionListener;
import com.solbera.swt.composer.IMutationListener;
import com.solbera.swt.composer.ISelectionListener;
import com.solbera.swt.composer.ITransactionManager;
import com.solbera.swt.composer.IURIResolver;
import com.solbera.swt.composer.IUndoStackListener;
import com.solbera.swt.composer.InsertionEvent;
import com.solbera.swt.composer.MutationEvent;
import com.solbera.swt.composer.dom.NSNode;
import com.solbera.ui.richtext.actions.IRichTextOperationTarget;
import com.solbera.ui.util.BidirectionalMap;
import com.solbera.ui.util.DOMCopier;
import com.solbera.ui.util.DOMUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;
import org.eclipse.wst.sse.core.internal.undo.UndoDocumentEvent;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * Main Viewer class, that manages all other classes
 */
public class DOMViewer extends StructuredViewer 
	implements IDOMViewer, IDocumentStateListener, IMutationListener, 
		ISelectionListener, IAdaptable, IUndoStackListener,
		IDocumentSelectionMediator, KeyListener, 
		IInsertionListener, IUndoListener, IExtendedInsertionListener
{

	/**
	 * Editing widget; stays null when the "nocomposer" system property is "true", which is why
	 * several methods test it for null before use.
	 */
	private ExtendedComposer composer;
	
	/** sse to composer mapping */
	private BidirectionalMap sync = new BidirectionalMap();
	
	/**
	 * Nesting counter raised around each composer mutation callback and around parser
	 * post-processing; getDisableNotifications reports true while it is above zero.
	 */
	private int disableNotifications;
	/**
	 * True while one tree is being written from the other; every composer mutation callback
	 * returns at once while it is set. startRefreshing/endRefreshing save and restore it, so only
	 * the outermost bracket switches undo management off and on.
	 */
	private boolean refreshing;
	/**
	 * Set only while undoStackChanged runs the formatter; notifyChanged then drops structure and
	 * content notices for non-text nodes, so reformatting the source does not rebuild composer
	 * content.
	 */
	private boolean formating;
	/**
	 * Text range to select after formatting. Both undoStackChanged and the selection saver handed
	 * to the formatter job read and write it, so the formatter can shift the range it will later
	 * apply.
	 */
	private RangeHelper.Range formatRange;
	/**
	 * Pending selection adjustments requested after HTML pastes. undoStackChanged uses and removes
	 * only the newest entry per call. The list is recreated on every input change.
	 */
	private List adjustSelections;
	private DOMViewerUndoManager fDOMUndoManager;
	private IContentFormatter fContentFormatter;
	private SourceViewer fViewer;
	private IDocument fDocument;
	private IPath locationPath;
	/**
	 * Created lazily by getFormatter; cleared by setDocument when a different document arrives, so
	 * the next call builds a job for the new document.
	 */
	private SourceFormatterJob formatter = null;
	/**
	 * Selection reported by the undo mediator during undo or redo. It is cleared before each
	 * operation and applied once afterwards.
	 */
	private ISelection refreshSelection = null;
	protected boolean keyPressed;
	/**
	 * Whether the composer body currently holds a placeholder br that addDocumentPlaceHolder
	 * appended.
	 */
	private boolean hasDocumentPlaceHolder;
	private ComposerSelectionSaver fComposerSelectionSaver;
    private SelectionConverter selectionConverter;
    
    /**
     * Marker attribute that tells a placeholder br apart from real content. The composer-to-text
     * copier uses it to skip the placeholder.
     */
    private static final String DOCUMENT_PLACE_HOLDER_ATTR = "_wysiwyg_place_holder"; //$NON-NLS-1$
	private static final String DOCUMENT_PLACE_HOLDER_VALUE = "true"; //$NON-NLS-1$
	
	private static final boolean DEBUG = false;
	/**
	 * Read once per instance. When true, no composer is created and source updates only force
	 * adaptation of source nodes.
	 */
	private final boolean nocomposer = "true".equals(System.getProperty("nocomposer"));
	
	
	/**
	 * Instantiates a new DOM Viewer object.
	 * 
	 * @param parent
	 *            parent container
	 */
	public DOMViewer(Composite parent)
	{
		// Uses SWT.NONE as the style of the composer composite.
		this(parent, SWT.NONE);
	}
	
	/**
	 * Instantiates a new DOM Viewer object.
	 * 
	 * @param parent
	 *            parent container
	 * @param style
	 *            SWT style to use to create the composite
	 */
	public DOMViewer(Composite parent, int style)
	{
		// With no composer, every listener registration is skipped, and the selection converter
		// below is given a null composer.
		if (!nocomposer) {
			// Intercept style class changes and apply them to the selected container
			composer = new ExtendedComposer(parent, style) {
				public void addStyleClass(final String styleClass) {
					final Element containerNode = getSelectedContainer();
					if ( containerNode != null ) {
						// The whole class attribute is replaced, so any other classes on the
						// container are dropped. Example: class="a b" plus addStyleClass("c")
						// gives class="c".
						containerNode.setAttribute("class", styleClass);
					}
				}
	
				public void removeStyleClass(final String styleClass) {
					final Element containerNode = getSelectedContainer();
					if ( containerNode != null ) {
						// The whole class attribute goes, whatever styleClass is passed.
						containerNode.removeAttribute("class");
					}
				}
	
				/** Extract the currently selected container.
				 * @return a container node, or <code>null</code>.
				 */
				protected Element getSelectedContainer() {
					Node containerNode = null;
	
					// Only the last non-null range counts: each range overwrites containerNode, so
					// with two ranges the second range's common ancestor is used.
					final com.solbera.swt.composer.ISelection selection = getSelection();
					for ( int i=0; i<selection.rangeCount(); i++ ) {
						final Object rangeObject = selection.getRangeAt(i);
						if ( rangeObject != null ) {
							final RangeWrapper range = new RangeWrapper(rangeObject);
							containerNode = range.getCommonAncestorContainer();
						}
					}
					// make sure containerNode is a container
					for ( ; containerNode != null; containerNode = containerNode.getParentNode() ) {
						if ( containerNode instanceof Element ) break;
					}
					return (Element) containerNode;
				}
			};
			composer.setFlavour("use_css");
			// Registers this viewer for each composer callback it handles: mutations, document
			// state, selection, undo stack, keys, and both kinds of insertion.
			composer.addMutationListener(this);
			composer.addDocumentStateListener(this);
			composer.addSelectionListener(this);
			composer.getTransactionManager().addUndoStackListener(this);
			composer.addKeyListener(this);
			composer.addInsertionListener(this);
			composer.addExtendedInsertionListener(this);
	

		}
		
		// Built even without a composer. It shares `sync` so it can translate selections between
		// the two trees.
		selectionConverter = new SelectionConverter(composer, sync);
	
		// Saver given to the formatter job. beginUpdate/endUpdate mute selection handling while
		// the formatter rewrites text. get/setSelection are backed by formatRange, so an adjusted
		// range ends up where undoStackChanged applies it.
		fComposerSelectionSaver = new ComposerSelectionSaver(){
	
			public void beginUpdate() 
			{
				DOMViewer.this.setIgnoreSelectionChange(true);
				DOMViewer.this.beginUpdate();
			}
	             
			public void endUpdate() 
			{
				DOMViewer.this.setIgnoreSelectionChange(false);
				DOMViewer.this.endUpdate();
			}
			
			protected ISelection getSelection() {
				// null when no range is pending. Otherwise a text selection with formatRange's
				// start and length.
				return DOMViewer.this.formatRange == null ? null : new TextSelection(DOMViewer.this.formatRange.getStart(), DOMViewer.this.formatRange.getLength());
			}
			
			protected void setSelection(ISelection selection) {
				// Whatever selection the formatter passes back replaces the pending range.
				DOMViewer.this.formatRange = RangeHelper.getRange((ITextSelection)selection);
			}
			
		};
		
	}
	
	
	/**
	 * Adds an editor-only style sheet to the composer; does nothing without a composer. It is
	 * called from documentCreated after the content is rebuilt.
	 */
	private void setEditorStyleSheet() {
		if (composer == null) {
			return;
		}
		// Fix to provide editor specific cascading style sheet
		String tableFix = ""
			+ "table[border=\"0\"] th, \n"
			+ "table:not([border]) th, \n"
			+ "table[border=\"0\"] td, \n"
			+ "table:not([border]) td \n"
			+ "{ border: 1px dotted gray; } \n"
			+ "table[border=\"0\"],\n"
			+ "table:not([border])\n"
			+ "{ border: 1px dashed gray; }\n";
		String imageFix = ""
			+ "img[align=\"left\"] { margin-right: 1em; } \n";
		
		// Disabled attributes live in the composer under an encoded name, so these rules must
		// select on that name. Every "$$$" below is replaced with it before the sheet is applied.
		String disabled = HTMLAttributeSubstituteHelper.getEncodedAttribute("disabled");
		String disabledFix = ""
			+ "input[$$$],\n"
			+ "textarea[$$$],\n"
			+ "option[$$$],\n"
			+ "optgroup[$$$],\n"
			+ "select[$$$] {\n"
			+ "  -moz-user-input: disabled;\n"
			+ "  -moz-user-focus: ignore;\n"
			+ "  color: GrayText;\n"
			+ "  background-color: ThreeDFace;\n"
			+ "  cursor: default;\n"
			+ "}\n"
			+ "option[$$$],\n"
			+ "optgroup[$$$] {\n"
			+ "  background-color: transparent;\n"
			+ "}\n"
			+ "input[type=\"image\"][$$$] {\n"
			+ "  cursor: default;\n"
			+ "}\n"
			+ "input[type=\"radio\"][$$$],\n"
			+ "input[type=\"radio\"][$$$]:active,\n"
			+ "input[type=\"radio\"][$$$]:hover,\n"
			+ "input[type=\"radio\"][$$$]:hover:active,\n"
			+ "input[type=\"checkbox\"][$$$],\n"
			+ "input[type=\"checkbox\"][$$$]:active,\n"
			+ "input[type=\"checkbox\"][$$$]:hover,\n"
			+ "input[type=\"checkbox\"][$$$]:hover:active {\n"
			+ "  padding: 1px;\n"
			+ "  border: 1px inset ThreeDShadow ! important;\n"
			+ "  color: GrayText ! important;\n"
			+ "  background-color: ThreeDFace ! important;\n"
			+ "}\n"
			+ "button[$$$]:active, button[$$$],\n"
			+ "input[type=\"reset\"][$$$]:active,\n"
			+ "input[type=\"reset\"][$$$],\n"
			+ "input[type=\"button\"][$$$]:active,\n"
			+ "input[type=\"button\"][$$$],\n"
			+ "select[$$$] > input[type=\"button\"],\n"
			+ "select[$$$] > input[type=\"button\"]:active,\n"
			+ "input[type=\"submit\"][$$$]:active,\n"
			+ "input[type=\"submit\"][$$$] {\n"
			+ "  padding: 1px 7px 1px 7px;\n"
			+ "  border: 1px outset ButtonShadow;\n"
			+ "  color: GrayText;\n"
			+ "}\n";
		disabledFix = disabledFix.replace("$$$", disabled);
		// The three rule groups are joined with spaces into one sheet for a single
		// toggleStyleSheet call.
		composer.toggleStyleSheet(tableFix + " " + imageFix + " " + disabledFix);
	}
	
	/**
	 * Empty hooks that subclasses can override; the selection saver calls them around formatter
	 * updates.
	 */
	protected void beginUpdate() 
    {
    }
	         
	protected void endUpdate() 
    {
    }
	
	public Document getComposerDocument(){
		// null when running without a composer.
		return composer != null ? composer.getDocument() : null;
	}
	
	/**
	 * Called when the composer document is ready, and directly from inputChanged when there is no
	 * composer. The placeholder flag is cleared because a new document holds none. The inherited
	 * refresh then reaches internalRefresh and rebuilds all content, and the editor style sheet is
	 * added last.
	 */
	public void documentCreated() {
		hasDocumentPlaceHolder = false;
		refresh();
		setEditorStyleSheet();
	}
	
	public void documentModified() {
	}

	/**
	 * Undo manager that startRefreshing/endRefreshing switch off and on and that the undo-group
	 * methods drive.
	 */
	protected void setTextUndoManager(DOMViewerUndoManager textUndoManager){
		this.fDOMUndoManager = textUndoManager;
	}
	

	public void setContentFormatter(IContentFormatter contentFormatter){
		this.fContentFormatter = contentFormatter;		
	}

	public void setSourceViewer(SourceViewer viewer){
		this.fViewer = viewer;		
	}
	
	/**
	 * Returns null when no content formatter is set, and every caller then skips formatting. The
	 * job captures the current document, source viewer and selection saver when it is created.
	 */
	protected SourceFormatterJob getFormatter() {
		if (formatter == null && fContentFormatter != null)
			formatter = new SourceFormatterJob(getDocument(), fContentFormatter, fViewer, fComposerSelectionSaver);
		return formatter;
	}
	

	public boolean isIgnoreSelectionChange() {
		// Delegates to the converter, which owns the flag shared with the selection saver.
		return selectionConverter.isIgnoreSelectionChange();
	}
	/**
	 * @param ignoreSelectionChange The ignoreSelectionChange to set.
	 */
	public void setIgnoreSelectionChange(boolean ignoreSelectionChange) {
		selectionConverter.setIgnoreSelectionChange(ignoreSelectionChange);
	}


	public ISelection selectionFromComposerToJFace(com.solbera.swt.composer.ISelection selection){
    	return selectionConverter.selectionFromComposerToJFace(selection);
    }
	
	/**
	 * Called on a new input. It drops all node pairs and queued paste adjustments, since they
	 * refer to the old input. With a composer it installs a URI resolver and loads empty content,
	 * and the composer's documentCreated callback later triggers the rebuild. Without one it
	 * rebuilds at once.
	 */
	protected void inputChanged(Object input, Object oldInput)
	{
		adjustSelections = new ArrayList();
		sync.clear();
		if (composer != null)
		{
			composer.setURIResolver(new IURIResolver(){
    			public URI resolve(URI uri) {
					// Absolute URIs are returned unchanged. Relative ones are resolved against the
					// folder of locationPath, which must be set by then.
					if (!uri.isAbsolute()) {
						try {
							IPath resolvedPath = locationPath.removeLastSegments(1).append(uri.getRawPath());
							// Platform default charset, read from a reader over an empty stream.
							String defaultEncoding = new InputStreamReader(new ByteArrayInputStream(new byte[0])).getEncoding();
							//use document charset to encode 
							String encoding = null;
							try {
								// The input document's encoding is preferred; a DOMException or a
								// null result falls back to the default charset.
								encoding = ((Document) getInput()).getInputEncoding();
							} catch (DOMException e) {
							}
							if (encoding == null) {
								encoding = defaultEncoding;
							}
							String decodedPathString;
							try {
								// "+" is escaped first so URLDecoder keeps it as a literal plus
								// instead of a space. Example: "img/a+b%20c.png" decodes to
								// "img/a+b c.png".
								decodedPathString = URLDecoder.decode(resolvedPath.toString().replace("+", "%2B"), encoding);
							} catch (UnsupportedEncodingException e1) {
								try {
									// Falls back to the default charset when the document's
									// encoding name is not supported.
									decodedPathString = URLDecoder.decode(resolvedPath.toString().replace("+", "%2B"), defaultEncoding);
								} catch (UnsupportedEncodingException e) {
									throw new RuntimeException(e);
								}
							}
				            // Builds a file URI from the decoded path; this URI constructor quotes
				            // illegal characters again. On URISyntaxException the original
				            // relative URI is returned.
				            uri = new URI("file", decodedPathString, null); //$NON-NLS-1$
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					return uri;
    			}
			});
			composer.setContent("");
		} else {
			documentCreated();
		}
	}
	
	protected Widget doFindInputItem(Object element){
		// The viewer keeps no widget items; node lookups go through `sync`.
		return null;
	}
	
	protected Widget doFindItem(Object element) {
		return null;
	}
	
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
    }

	protected List getSelectionFromWidget(){
		// The converter maps the composer selection back to source nodes.
		return selectionConverter.getSelectionFromWidget();
	}

	/**
	 * Returns the previous flag, which must be passed to endRefreshing in a finally block. Undo
	 * management is switched off only when no refresh was already running, so source edits made
	 * while mirroring are not recorded as user undo steps.
	 */
	protected boolean startRefreshing() {
		boolean oldRefreshing = refreshing;
		refreshing = true;
		if (fDOMUndoManager != null && !oldRefreshing) {
			fDOMUndoManager.disableUndoManagement();
		}
		return oldRefreshing;
	}
	
	/**
	 * Restores the saved flag and switches undo management back on only when leaving the outermost
	 * refresh.
	 */
	protected void endRefreshing(boolean oldRefreshing) {
		refreshing = oldRefreshing;
		if (fDOMUndoManager != null && !oldRefreshing) {
			fDOMUndoManager.enableUndoManagement();
		}
	}

	/**
	 * Rebuilds the source body from the composer body when a selection cannot be mapped. The
	 * source body must already be mapped. The composer body is deep-cloned, each source child is
	 * removed last-first together with its pair, and the clone is copied into the emptied source
	 * body.
	 */
	protected void updateSseModelFromComposer() {
		boolean oldRefreshing = startRefreshing();
		try{
		Document sseDoc = (Document)getInput();
		Node sseBody = DOMUtil.getBody(sseDoc);
		Node composerBody = (Node)sync.get(sseBody);
		composerBody = composerBody.cloneNode(true);
		while(sseBody.hasChildNodes()) {
			Node removed = sseBody.getLastChild();
			sync.remove(removed);
			sseBody.removeChild(removed);
		}
		DOMCopier copier = getComposerToTextCopier();
		copier.copy(composerBody, sseBody);
		}finally {
			endRefreshing(oldRefreshing);
		}
	}
	protected void setSelectionToWidget(List l, boolean reveal) {
		try{
		// When the converter cannot place the selection, it throws and the source body is rebuilt
		// from the composer; the selection is not tried again.
		selectionConverter.setSelectionToWidget((Document)getInput(), l, reveal);
		}catch(UpdateSeeModelException ex) {
			updateSseModelFromComposer();
		}
	}
	
	protected void setSelectionToWidget(ISelection selection, boolean reveal) {
		// Only text selections go through the converter; any other selection goes to the
		// superclass handling.
		if(selection instanceof ITextSelection) {
			try{
				selectionConverter.setSelectionToWidget((Document)getInput(), (ITextSelection)selection, reveal);
			}catch(UpdateSeeModelException ex) {
				updateSseModelFromComposer();
			}
		}
		else {
		super.setSelectionToWidget(selection, reveal);
		}
	}

	/**
	 * Source change notice. A change to text inside a style element is widened to the style
	 * element, so the whole sheet is copied again. During formatting, structure and content
	 * changes on non-text nodes are dropped; text changes are always refreshed.
	 */
	public void notifyChanged(Node changed, int eventType, Object oldValue, Object newValue, Object feature)
	{
		if (changed.getNodeType() == Node.TEXT_NODE) {
			Node parent = changed.getParentNode();
			if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE
					&& "style".equalsIgnoreCase(parent.getNodeName())) {
				changed = parent;
			}
		} else
		if (formating && (eventType == INodeNotifier.STRUCTURE_CHANGED || eventType == INodeNotifier.CONTENT_CHANGED)) {
			return;
		}

		refresh(changed, false);
	}
	

	/**
	 * Copies one newly inserted source node to the matching place in the composer. A node that is
	 * already mapped is skipped, so calling this twice is harmless. If the source parent is
	 * unmapped, the input document stands in as the parent.
	 */
	private void refreshInsertedInternal(Node inserted) {
		Node composerInserted = (Node)sync.get(inserted);
		if (composerInserted != null) {
			return;
		}
		
		
		Node parent = inserted.getParentNode();
		
		Node composerParent = (Node)sync.get(parent);
		if (composerParent == null) {
			composerParent = (Document)getInput();
		}

		
		// Skips unmapped empty text after the node, since such text gets no composer node and
		// cannot serve as an anchor. Example: for source "<p/>", "\n  ", "<div/>", the anchor for
		// p is the composer div.
		Node nextSibling = inserted.getNextSibling();
		while (nextSibling != null
				&& SelectionHelper.isEmptyCharacterData(nextSibling)
				&& sync.get(nextSibling) == null) {
			nextSibling = nextSibling.getNextSibling();
		}
		
		Node composerNextSibling = nextSibling != null ? (Node)sync.get(nextSibling) : null;
		// An unmapped non-empty next sibling is copied first, by recursion, so that it can serve
		// as the anchor. Recursion walks forward over each such sibling.
		if (nextSibling != null && composerNextSibling == null) {
			refreshInsertedInternal(nextSibling);
			composerNextSibling = (Node)sync.get(nextSibling);
		}
		if (composerNextSibling != null) {
			Node composerNextSiblingParent = composerNextSibling.getParentNode();
			// If the anchor sits under a different composer parent, exact insertion is impossible
			// and the source parent is refreshed as a whole.
			if (!composerParent.equals(composerNextSiblingParent)) {
				// something wrong with parents
				refresh(parent, false);
				return;
			}
		}
		
		if (!nocomposer) {
			// Copies only when the composer parent lies within the composer head or body.
			if (DOMUtil.inHeadOrBody(composerParent, DOMUtil.getHead(getComposerDocument()), DOMUtil.getBody(getComposerDocument()))) {
				getTextToComposerCopier().processNode(inserted, composerParent, composerNextSibling);
			}
		} else {
			// Without a composer, the node is only adapted.
			getAdaptTextCopier().copy(inserted, null);
		}
	}
	
	
	/**
	 * Mirrors a source insertion inside a refresh bracket, so the composer mutations it causes are
	 * ignored, and then re-checks the placeholder.
	 */
	public void notifyInserted(Node inserted) {
		
		if(nocomposer) return;
		
		boolean oldRefreshing = startRefreshing();
		try{
			refreshInsertedInternal(inserted);
			addDocumentPlaceHolder();
		}finally {
		endRefreshing(oldRefreshing);
		}
	}

	public void notifyRemoved(Node removed) {
		
		if(nocomposer) return;
		
		boolean oldRefreshing = startRefreshing();
		try{
		// The pair is removed first. The composer node is detached only when its parent lies
		// within the composer head or body.
		Node composerNode = (Node)sync.remove(removed);
		if (composerNode != null) {
			Node composerNodeParent = composerNode.getParentNode();
			if (DOMUtil.inHeadOrBody(composerNodeParent, DOMUtil.getHead(getComposerDocument()), DOMUtil.getBody(getComposerDocument()))) {
				composerNodeParent.removeChild(composerNode);
			}
		}
		// When body or html is removed and no body is left in the source, the composer background
		// is reset to white.
		if (("body".equalsIgnoreCase(removed.getNodeName())
			|| "html".equalsIgnoreCase(removed.getNodeName()))
			&& DOMUtil.findElement((Document)getInput(), "body") == null)
		{
			// workaround to clean document 
			composer.setBackgroundColor("#ffffff");
		}
		addDocumentPlaceHolder();
		composer.refreshUI(false);
		}finally {
		endRefreshing(oldRefreshing);
		}
	}

	
    /**
     * Main source-to-composer sync for one node; updateLabels is not used. A node inside a
     * substitute container is widened to that container, so encoded content is encoded again as a
     * whole. The switch relies on fall-through: text, then element, then document. Each step that
     * cannot handle the node passes it to the broader step below.
     */
    public void refresh(Object element, boolean updateLabels) {
		
        
        boolean oldRefreshing = startRefreshing();
        try
        {
	        Node src = (Node)element;
	        
	        Node substituteContainer = HTMLElementSubstituteHelper.getInstance().getContainer(src);
	        if(substituteContainer!=null) {
	        	src = substituteContainer;
	        	
	        }
	        switch (src.getNodeType()) {
	        case Node.TEXT_NODE:
	        	{
	        		Text composerText = (Text)sync.get(src);
	        		if (composerText != null) {
	        			// A mapped text node is updated in place, with no structural change.
	        			composerText.setData(DOMCopier.toComposerString(src.getNodeValue()));
	        			break;
	        		}
	        		// Unmapped empty text has no composer counterpart and needs nothing. Other
	        		// unmapped text continues into the element case.
	        		if (SelectionHelper.isEmptyCharacterData(src)) {
	        			break;
	        		}
	        	}
	        	// unmapped non-empty text is refreshed like an element
	        case Node.ELEMENT_NODE:
	            boolean done = false;
	            
	            while(!done) {
	            
		            // Climbs ancestors until one has a composer counterpart. Example: text in an
		            // unmapped p under body moves to src = p, sourceRoot = body, and p is then
		            // copied into the composer body.
		            Node sourceRoot = src.getParentNode();
		            if (sourceRoot != null) {
		                // Climbing stops before html's children. When src's parent is head, body
		                // or html, the loop exits with done false and the whole document is
		                // rebuilt.
		                if (sourceRoot.getNodeType() != Node.DOCUMENT_NODE 
		                        && sourceRoot.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
		                	
		                    Node composerRoot = (Node)sync.get(sourceRoot);
		                	
		                    if (sourceRoot != null && composerRoot != null) {
		                        Node sourceSibling = src.getNextSibling();
		                        Node composerSibling = sourceSibling != null ? (Node)sync.get(sourceSibling) : null;
		                        
		                        
		                        DOMCopier copier = getTextToComposerCopier();
		                        // If src has a next sibling that is unmapped or lives under
		                        // another composer parent, no anchor can be trusted, and the whole
		                        // parent is copied again. Otherwise the old composer copy of src
		                        // is detached and src is processed again before the anchor; a null
		                        // anchor appends it.
		                        if (sourceSibling != null && (composerSibling == null || (composerSibling != null && !composerRoot.equals(composerSibling.getParentNode())))) {
		                            copier.copy(sourceRoot, composerRoot);
		                        } else {
		                            Node dst = (Node)sync.get(src);						
									if (dst != null) {
										if (dst.getParentNode() != null) {
											dst.getParentNode().removeChild(dst);
										}
									}
		                            copier.processNode(src, composerRoot, composerSibling); 
		                        }
		                        done=true;
		                    } else if (sourceRoot != null) {
		                    	// No counterpart yet: move up one level and try again.
		                    	src=sourceRoot;		                    	
								if (src.getNodeType() != Node.DOCUMENT_NODE) {
								    continue;
								}
		                    }
		                }	
		            } else {
		            	done=true;
		            }
		            break;
	            }	
	                                 
	            if (done) {
	            	break;
	            }
	            // no mapped ancestor found: refresh the whole document
	
	        case Node.DOCUMENT_NODE:
	            // Full rebuild. The document and every ancestor of head and body are adapted
	            // first, so the content provider has adapted each of them.
	            Document doc=(Document)getInput();
	        
	            adapt(doc);
	            
	            Node sourceHead = DOMUtil.findElement(doc, "head");
	            if (sourceHead != null) {
	            	for (Node n = sourceHead; n.getNodeType() != Node.DOCUMENT_NODE; n = n.getParentNode()) {
	            		adapt(n);
	            	}
	            }
	            
	            Node sourceRoot = DOMUtil.getBody(doc);
	            for (Node n = sourceRoot; n.getNodeType() != Node.DOCUMENT_NODE; n = n.getParentNode()) {
	            	adapt(n);
	            }
	            
	            
	            if (!nocomposer) {
		            if (sourceHead != null) {
	            	    Node composerHead = DOMUtil.findElement(getComposerDocument(), "head");
		            	// Head and body are paired before their children are copied, so later
		            	// lookups of these roots succeed.
		            	sync.put(sourceHead, composerHead);
		            	getTextToComposerCopier().copy(sourceHead, composerHead);
		            }
	            	
		            Node composerRoot = DOMUtil.getBody(getComposerDocument());
		            sync.put(sourceRoot, composerRoot);
		            getTextToComposerCopier().copy(sourceRoot, composerRoot);
		            // Cleared so that addDocumentPlaceHolder below decides afresh.
		            hasDocumentPlaceHolder = false;

	            	if (sourceRoot.getNodeType() != Node.DOCUMENT_NODE) {
	            		// Collects nodes to encode that lie outside the body.
	            		// findVisibleOutsideBody returns the count reached when it meets body, so
	            		// nodesBorder is the number found before body in document order, or -1
	            		// when body is not met.
	            		int nodesBorder = -1;
	            		List nodes = new ArrayList();
	            		for (Node node = sourceRoot.getOwnerDocument().getFirstChild(); 
								node != null; node = node.getNextSibling()) {
							int result = findVisibleOutsideBody(nodes, node, sourceRoot);
							if (result != -1) {
								nodesBorder = result;
							}
						}
		            	
						int index = 0;
						Node nextSibling = composerRoot.getFirstChild();
	            		for (Iterator it = nodes.iterator(); it.hasNext();) {
							Node node = (Node) it.next();
							
							// Nodes found before body go ahead of the body's first child, all
							// before the same child, so their order is kept; the rest are
							// appended. Example: two in head and one after body gives nodesBorder
							// 2, so two go first and one goes last.
							if (index < nodesBorder) {
								getTextToComposerCopier().processNode(node, composerRoot, nextSibling);
							} else {
								getTextToComposerCopier().processNode(node, composerRoot, null);
							}
							index++;
						}
		            }
	            } else {
	            	// Without a composer, the body subtree is only walked to adapt nodes.
	            	getAdaptTextCopier().copy(sourceRoot, null);
	            }
	            
	            
	            break;
	        default:
	            break;
	        
	        }
	        
            // Runs after every case, including single-text updates, so the placeholder and the
            // widget display stay current.
            if (!nocomposer) {
				addDocumentPlaceHolder();
				composer.refreshUI(false);
            }

        }
        finally
        {
			endRefreshing(oldRefreshing);
        }
		
    }

	/**
	 * Depth-first walk over node. Nodes to encode are collected, and their children are not
	 * visited. It returns nodes.size() at the moment switchOn is met, and never descends into
	 * switchOn. A parent passes up the last non -1 result of its children, or -1 if switchOn is
	 * not below it.
	 */
	private int findVisibleOutsideBody(List nodes, Node node, Node switchOn) {
		if (node == switchOn) {
			return nodes.size();
		}
		int result= -1;
		if (HTMLElementSubstituteHelper.getInstance().isToEncode(node)) {
			nodes.add(node);
		} else {
    		NodeList childs = node.getChildNodes();
    		for (int i = 0; i < childs.getLength(); i++) {
    			int newResult = findVisibleOutsideBody(nodes, childs.item(i), switchOn);
    			if (newResult != -1) {
    				result = newResult;
    			}
            }
		}
		return result;
	}
    
	private boolean disableInsertionNotification;
	
	/**
	 * Element names never counted as visible body content when deciding whether a placeholder is
	 * needed.
	 */
	private static Set SKIP_NAMES = new HashSet();
	static {
		SKIP_NAMES.add("base");
		SKIP_NAMES.add("basefont");
		SKIP_NAMES.add("head");
		SKIP_NAMES.add("link");
		SKIP_NAMES.add("meta");
		SKIP_NAMES.add("style");
		SKIP_NAMES.add("title");
		SKIP_NAMES.add("marquee");
	}

	/**
	 * Element names that count as visible only when some descendant is visible.
	 */
	private static Set TEST_NAMES = new HashSet();
	static {
		TEST_NAMES.add("a");			
		TEST_NAMES.add("abbr");		
		TEST_NAMES.add("acronym");	
		TEST_NAMES.add("address");	
		TEST_NAMES.add("b");		
		TEST_NAMES.add("bdo");		
		TEST_NAMES.add("big");		
		TEST_NAMES.add("blockquote");
		TEST_NAMES.add("caption");	
		TEST_NAMES.add("center");	
		TEST_NAMES.add("em");		
		TEST_NAMES.add("strong");	
		TEST_NAMES.add("dfn");		
		TEST_NAMES.add("code");		
		TEST_NAMES.add("samp");		
		TEST_NAMES.add("kbd");		
		TEST_NAMES.add("var");		
		TEST_NAMES.add("cite");		
		TEST_NAMES.add("del");		 
		TEST_NAMES.add("dir");		
		TEST_NAMES.add("div");		
		TEST_NAMES.add("dl");		
		TEST_NAMES.add("font");		
		TEST_NAMES.add("h1");		 
		TEST_NAMES.add("h2");		
		TEST_NAMES.add("h3");		 
		TEST_NAMES.add("h4");		 
		TEST_NAMES.add("h5");		 
		TEST_NAMES.add("h6");		 
		TEST_NAMES.add("i");		 
		TEST_NAMES.add("ins");		
		TEST_NAMES.add("menu");		
		TEST_NAMES.add("ol");		
		TEST_NAMES.add("p");		 
		TEST_NAMES.add("s");		 
		TEST_NAMES.add("small");	
		TEST_NAMES.add("tt");		
		TEST_NAMES.add("span");		 
		TEST_NAMES.add("strike");	
		TEST_NAMES.add("strong");	
		TEST_NAMES.add("sub");		
		TEST_NAMES.add("sup");		 
		TEST_NAMES.add("u");		 
	}
	
	/**
	 * Upper-case names of elements under which whitespace-only text is not copied into the
	 * composer; they are compared with the parent name upper-cased.
	 */
	private static Set ELEMENTS_WO_CDATA = new HashSet();
	static {
		ELEMENTS_WO_CDATA.add("AREA");		
		ELEMENTS_WO_CDATA.add("BASE");		
		ELEMENTS_WO_CDATA.add("BASEFONT");	
		ELEMENTS_WO_CDATA.add("BLOCKQUOTE");		
		ELEMENTS_WO_CDATA.add("BR");	
		ELEMENTS_WO_CDATA.add("COL");	
		ELEMENTS_WO_CDATA.add("COLGROUP");		
		ELEMENTS_WO_CDATA.add("DIR");		
		ELEMENTS_WO_CDATA.add("DL");		
		ELEMENTS_WO_CDATA.add("FORM");		
		ELEMENTS_WO_CDATA.add("FRAME");	
		ELEMENTS_WO_CDATA.add("FRAMESET");	
		ELEMENTS_WO_CDATA.add("HEAD");	
		ELEMENTS_WO_CDATA.add("HR");		
		ELEMENTS_WO_CDATA.add("IMG");		
		ELEMENTS_WO_CDATA.add("INPUT");	
		ELEMENTS_WO_CDATA.add("ISINDEX");		
		ELEMENTS_WO_CDATA.add("LINK");		
		ELEMENTS_WO_CDATA.add("MAP");		
		ELEMENTS_WO_CDATA.add("MENU");		
		ELEMENTS_WO_CDATA.add("META");		
		ELEMENTS_WO_CDATA.add("OL");		
		ELEMENTS_WO_CDATA.add("OPTGROUP");	
		ELEMENTS_WO_CDATA.add("PARAM");		
		ELEMENTS_WO_CDATA.add("SELECT");		
		ELEMENTS_WO_CDATA.add("STYLE");		
		ELEMENTS_WO_CDATA.add("TABLE");		
		ELEMENTS_WO_CDATA.add("TBODY");		
		ELEMENTS_WO_CDATA.add("TFOOT");		
		ELEMENTS_WO_CDATA.add("THEAD");		
		ELEMENTS_WO_CDATA.add("TR");		
		ELEMENTS_WO_CDATA.add("UL");		
	}
	
	/**
	 * Decides whether body content shows anything. Empty character data and SKIP_NAMES elements
	 * count as invisible, and TEST_NAMES elements count only through a visible descendant.
	 * Everything else, including non-empty text, counts as visible. Example: <b> </b> is
	 * invisible, <span><img/></span> is visible.
	 */
	private boolean isNodeVisibleInComposer(Node node) {
		if (SelectionHelper.isEmptyCharacterData(node)) {
			return false;
		}
		String nodeName = node.getNodeName().toLowerCase();
		if (SKIP_NAMES.contains(nodeName)) {
			return false;
		}
		
		if (TEST_NAMES.contains(nodeName)) {
			NodeList childs = node.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				if (isNodeVisibleInComposer(childs.item(i))) {
					// has visible childs
					return true;
				}
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Keeps the composer body from being empty, with at most one placeholder added by this method.
	 * A placeholder that is the last child is kept as is. An earlier one, now followed by content,
	 * is searched for backwards and removed. A new one is appended only if no body child is
	 * visible. The edits run with refreshing set, so they never reach the source.
	 */
	private void addDocumentPlaceHolder() {
		if (composer == null) {
			return;
		}
		boolean refreshingSave = refreshing;
		refreshing = true;
		try{
		Node root = DOMUtil.getBody(getComposerDocument());
		Node lastChild = root.getLastChild();
		// Also covers an empty body, where lastChild is null and the check is false.
		if (isDocumentPlaceHolder(lastChild)) {
			return;
		}
		
		if (hasDocumentPlaceHolder && lastChild != null) {
			Node node;
			for (node = lastChild.getPreviousSibling();
				node != null;
				node = node.getPreviousSibling()) {
				if (isDocumentPlaceHolder(node)) {
					root.removeChild(node);
					break;
				}
			}
			hasDocumentPlaceHolder = false;
		}
		
		NodeList childs = root.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			Node child = childs.item(i);
			if (isNodeVisibleInComposer(child)) {
				return;
			}
		}
		
		// Example: an empty body gets a placeholder br. Once text is typed after it, the next call
		// removes that br and adds none.
		root.appendChild(createDocumentPlaceHolder());
		hasDocumentPlaceHolder = true;
		}finally{
		refreshing = refreshingSave;
		}
	}
	
	private Node createDocumentPlaceHolder() {
		// The br carries the marker attribute, so it can be recognised and left out of the source.
		Element result = getComposerDocument().createElement("br");
		result.setAttribute(
			DOCUMENT_PLACE_HOLDER_ATTR,
			DOCUMENT_PLACE_HOLDER_VALUE);
		return result;
	}
	
	/**
	 * Checks by attribute value only. Non-elements and null give false.
	 */
	public boolean isDocumentPlaceHolder(Node node) {
		if (node instanceof Element) {
			String attr = ((Element)node).getAttribute(DOCUMENT_PLACE_HOLDER_ATTR);
			return DOCUMENT_PLACE_HOLDER_VALUE.equals(attr);
		}
		return false;
	}
	
	/**
	 * getElements is called only for its side effect of making the content provider adapt the
	 * node; the result is discarded.
	 */
	private void adapt(Node node) {
	    // force adaptation
	    ((IStructuredContentProvider)getContentProvider()).getElements(node);
	}
	
    /**
     * Returns a new copier on each call that builds nodes in the composer document. map records
     * source-to-composer pairs and adapts each source node.
     */
    public DOMCopier getTextToComposerCopier() {
		return new DOMCopier(getComposerDocument()) {
    		protected void map(Node src, Node dest) {
    		    sync.put(src, dest);
    		    adapt(src);
    		}
    		
    		protected String convertText(String string) {
    			return toComposerString(string);
    		}
    		public Node processNode(Node node, Node parent, Node nextSibling)
    		{
    			// Whitespace-only text under an ELEMENTS_WO_CDATA parent is recorded with a null
    			// counterpart and returns null, so nothing is inserted.
    			if (node.getNodeType() == Node.TEXT_NODE
					&& SelectionHelper.isEmptyCharacterData(node)
					&& parent != null && 
					parent.getNodeType()==Node.ELEMENT_NODE && 
					ELEMENTS_WO_CDATA.contains(parent.getNodeName().toUpperCase())) {
					// Mozilla doesn't like such nodes
    				map(node, null);
    				return null;
    			}
                // Nodes to encode are replaced by their encoded form, inserted before nextSibling,
                // or appended when nextSibling is null.
                if (HTMLElementSubstituteHelper.getInstance().isToEncode(node)) {
                	Node result = HTMLElementSubstituteHelper.getInstance().encode(doc, node);
                	map(node, result);
                	if (parent != null) {
                		parent.insertBefore(result, nextSibling);
                	}
                	return result;
                }
                //	Add replace to prevent multiple replace
                else if (parent != null &&
                		node.getNodeType() == Node.ATTRIBUTE_NODE &&
                		HTMLAttributeSubstituteHelper.encode((Element)parent, node.getNodeName(), node.getNodeValue(), composer.getURIResolver())) {
                	// encode returned true, meaning the helper already wrote the attribute onto
                	// parent, so the default attribute copy is skipped.
                	return parent;
                }
                // now when browser removes empty thead nodes, only caption can be first in table child 
                else if (parent != null &&
                	parent.getNodeType() == Node.ELEMENT_NODE &&
                	"table".equalsIgnoreCase(parent.getNodeName()) &&
                	node.getNodeType() == Node.ELEMENT_NODE &&
					(nextSibling == null && parent.getFirstChild() == null
						|| nextSibling != null && nextSibling.getPreviousSibling() == null))
                {
                    // When an element other than caption or thead would become the first child of
                    // a table, an empty thead is put first. Example: a tbody going into an empty
                    // table gives thead then tbody.
                    String nodeName = node.getNodeName();
                    if (!"caption".equalsIgnoreCase(nodeName)
                        && !"thead".equalsIgnoreCase(nodeName))
                    {
                      	  Node tHead = parent.getOwnerDocument().createElement("thead");
                          parent.insertBefore(tHead, parent.getFirstChild());
                    }
                }
                
                if (node.getNodeType() == Node.COMMENT_NODE)
                {
                    // Source comments become composer comments whose text is the generated source
                    // of the comment node.
                    Node result = doc.createComment(HTMLParser.generateSource(node));
                    map(node, result);
                    if (parent != null) {
                        parent.insertBefore(result, nextSibling);
                    }   
                    return result;
                }
                
                // Default copy. New elements then get the composer's br handling from
                // MozBRInsertionRules.
                Node result = super.processNode(node, parent, nextSibling);
                
                if(node.getNodeType()==Node.ELEMENT_NODE) {
                	MozBRInsertionRules.insertMozBRIfNeeded(result);
                }
                return result;
    		}
    		// After a body is copied, its link, vlink and alink colours are turned into a style
    		// element appended to the composer body. Example: link="red" and alink="blue" give
    		// "a{color: red}\n" and "a:hover{color: blue}\n".
    		public void copy(Node src, Node dest) {
    			super.copy(src, dest);
    			
    			if (src.getNodeType() == Node.ELEMENT_NODE
    					&& "body".equalsIgnoreCase(src.getNodeName())) {
    					Element srcBody = (Element)src;
    					String link = srcBody.hasAttribute("link") ? srcBody.getAttribute("link") : null;
    					String vlink = srcBody.hasAttribute("vlink") ? srcBody.getAttribute("vlink") : null;
    					String alink = srcBody.hasAttribute("alink") ? srcBody.getAttribute("alink") : null;
    				
    					if (link != null || vlink != null || alink != null) {
    						String text = "";
    						if (link != null) {
    							text += "a{color: " + link + "}\n";
    						}
    						if (vlink != null) {
    							text += "a:visited{color: " + vlink + "}\n";
    						}
    						if (alink != null) {
    							text += "a:hover{color: " + alink + "}\n";
    						}
    					
    						Element destBody = (Element)dest;
							Document document = destBody.getOwnerDocument();
							Element style = document.createElement("style");
							Text styleText = document.createTextNode(text);
							style.appendChild(styleText);
							destBody.appendChild(style);
    					}			
    			}
    		}
    	};
    }

	/**
	 * Composer-to-source copier building nodes in the input document. map receives (composer,
	 * source), so it stores the pair reversed, with the source node as key, and adapts the new
	 * source node.
	 */
	private DOMCopier getComposerToTextCopier() {
		return new DOMCopier((Document)getInput()) {
    		protected void map(Node src, Node dest) {
    		    sync.put(dest, src);
    		    adapt(dest);
    		}
    		
    		protected String convertText(String string) {
    			return toTextString(string);
    		}
    		
			protected boolean checkProcessNode(Node node) {
				// Placeholder br elements are never copied into the source.
				if (super.checkProcessNode(node)) {
					if (!isDocumentPlaceHolder(node)) {
						return true;
					}
				}
				return false;
			}
			
			protected Text copyTextNode(Node node) {
				// The source text keeps the composer node's outer HTML in text form as its raw
				// value source, so entity markup is preserved. Composer text nodes must be NSNode.
				String value = convertText(((NSNode)node).getOuterHTML());
				Text text = doc.createTextNode("");
				((IDOMNode)text).setValueSource(value);
				return text;
			}
			
			public Node processNode(Node node, Node parent, Node nextSibling)
    		{
                // type="_moz" attributes never reach the source.
                if (node.getNodeType() == Node.ATTRIBUTE_NODE &&
					"type".equalsIgnoreCase(node.getNodeName()) &&
					"_moz".equals(node.getNodeValue()))
    			{
    				return null;
    			} else
				if (HTMLElementSubstituteHelper.getInstance().isEncoded(node)) {
					
                	// Encoded composer elements are decoded back to source form. A decoded source
                	// node is post-processed by the parser with refreshing set and
                	// disableNotifications raised, so the resulting source changes are not fed
                	// back. Its result is mapped and returned when non-null; otherwise the decoded
                	// node is inserted directly.
                	Node result = HTMLElementSubstituteHelper.getInstance().decode(doc, (Element)node);
                	if (parent != null) {
						if (result instanceof IDOMNode) {
							boolean oldRefreshing = refreshing;
							refreshing = true;
							++disableNotifications;
							try {
								Node newNode = HTMLParser.postProcessParsed((IDOMNode)result, (IDOMNode)parent, (IDOMNode)nextSibling);
								if (newNode != null) {
									map(node, newNode);
									return newNode;
								}
							} finally {
								refreshing = oldRefreshing;
								--disableNotifications;
							}
						}
						if(result!=null) {
							map(node, result);
							parent.insertBefore(result, nextSibling);
						}	
                	}
                	return result;
                }
                else if (parent != null &&
						node.getNodeType() == Node.ATTRIBUTE_NODE &&
						HTMLAttributeSubstituteHelper.decode((Element)parent, node.getNodeName(), node.getNodeValue()))
                {
                	// The helper already restored the attribute on parent.
                	return parent;
                }
				else if (isDocumentPlaceHolder(node)) {
					// Placeholders map to nothing.
					return null;
				}
                return super.processNode(node, parent, nextSibling);
    		}
    	};
    }
	
	/**
	 * Copier that only walks the source tree to adapt nodes; processNode always returns null and
	 * builds nothing. copy skips the root and goes straight to its children. Elements and text are
	 * adapted only when processNode gets a non-null parent, and element children are walked with a
	 * null parent.
	 */
	private DOMCopier getAdaptTextCopier() {
		return new DOMCopier((Document)getInput()) {
    		protected void map(Node src, Node dest) {
    		    adapt(src);
    		}
    		
			public void copy(Node src, Node dest) {
				processChildren(src, dest);
			}
    		
			public Node processNode(Node node, Node parent, Node nextSibling) {
				switch (node.getNodeType()) {
                case Node.ATTRIBUTE_NODE:
                case Node.CDATA_SECTION_NODE:
                case Node.COMMENT_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                case Node.DOCUMENT_NODE:
                case Node.DOCUMENT_TYPE_NODE:
                case Node.ENTITY_NODE:
                case Node.ENTITY_REFERENCE_NODE:
                case Node.NOTATION_NODE:
                case Node.PROCESSING_INSTRUCTION_NODE:
                	break;
                case Node.ELEMENT_NODE:
                	if (parent != null) {
                	    map(node, null);
                	}
                	processChildren(node, null);
                	break;
                case Node.TEXT_NODE:
                	if (parent != null) {
                	    map(node, null);
                	}
                	break;
                }
				return null;
			}
    	};
	}
	

	
	// IDOMViewer methods ---------------------------------------------------

	/**
     * implements IDOMViewer#reveal()
     */
	
	public void reveal(Object element) {
	}

	/**
     * implements IDOMViewer#setSelection()
     */
	public void setSelection(ISelection selection) {
		// Always asks for the selection to be revealed.
		setSelection(selection, true);
	}


	/**
     * implements IDOMViewer#getControl()
     */
	public Control getControl() {
		// null when running without a composer.
		return composer;
	}

	
	/**
     * implements IDOMViewer#getComposite()
     */
	public Composite getComposite() {
		if (composer != null) {
			return composer.getComposite();
		} else {
			return null;
		}
	}

	
	
	// ISelectionProvider methods -----------------------------------------------------

	public ISelectionProvider getSelectionProvider() {
        // The viewer is its own selection provider.
        return this;

	}
	
	// StructuredViewer methods --------------------------------------------------------
	
	/**
     * implements StructuredViewer#internalRefresh()
     */
	
	protected void internalRefresh(Object element) {
    	// The element argument is ignored: any refresh rebuilds the whole input document. Nothing
    	// happens without input.
    	if (getInput() == null) {
    		return;
    	}
		refresh((Document)getInput(), true);
	}
	
	/**
	 * Opens an undo group only if none is open, starting at the current composer selection mapped
	 * to text. A non-text selection starts the group at 0 with length 0.
	 */
	protected void beginUndoRecording() {
		if (fDOMUndoManager != null && !fDOMUndoManager.isGroupRecording()) {
            int offset = 0;
            int length = 0;
    		ISelection selection = selectionFromComposerToJFace(composer.getSelection());
    		if (selection instanceof ITextSelection) {
                offset = ((ITextSelection)selection).getOffset();
                length = ((ITextSelection)selection).getLength();
    		}
    		fDOMUndoManager.beginGroupRecording(fDocument, offset, length);
		}
	}

	/**
     * implements IUndoStackListener#aboutToChangeUndoStack()
     */
	public void aboutToChangeUndoStack() {
		// Called before each composer change. It opens an undo group if needed and counts one
		// change per call, not per undo step.
		beginUndoRecording();
		incrementComposerChangesCounter();
	}
	
	/**
	 * Closes an open undo group, recording the current text selection when there is one.
	 */
	private void forceEndUndoGroupRecording() {
		if (fDOMUndoManager != null && fDOMUndoManager.isGroupRecording()) {
    		ISelection selection = selectionFromComposerToJFace(composer.getSelection());
    		if (selection instanceof ITextSelection) {
                int offset = ((ITextSelection)selection).getOffset();
                int length = ((ITextSelection)selection).getLength();
                fDOMUndoManager.endGroupRecording(fDocument, offset, length);
    		} else {
                fDOMUndoManager.endGroupRecording(fDocument);
    		}
		}
	}
	
	/**
     * implements IMutationListener#nodeInserted()
     */
    public void nodeInserted(MutationEvent e) {
    	nodeInserted(e.getTargetNode(), e.getRelatedNode());

    }
    
    /**
     * Mirrors a composer insertion into the source. It is skipped while refreshing, and undo
     * recording starts unless rulers drive the update. An unmapped composer parent falls back to
     * the input document, unless the node lies inside another substitute container. Insertions
     * under a parent that is inside a substitute container are ignored. The copy goes before the
     * source counterpart of the next composer sibling.
     */
    private void nodeInserted(Node inserted, Node parent) {
    	if (refreshing) {
    	    return;
    	}
    	disableNotifications++;
    	try{

    	if (!composer.isUpdatingByRulers()) {
    		aboutToChangeUndoStack();
    	}
    	
    	Node sseParent = (Node)sync.inverseGet(parent);
    	if (sseParent == null) {
            Node substituteContainer = HTMLElementSubstituteHelper.getInstance().getContainer(inserted);
            if(substituteContainer!=null && !substituteContainer.equals(inserted)) {
            	return;
            }
    		sseParent = (Document)getInput();

    	}
    	Node parentSubstituteContainer = HTMLElementSubstituteHelper.getInstance().getContainer(parent);
    	if(parentSubstituteContainer!=null) {
    		return;
    	}
    	Node result = null;
    	DOMCopier copier = getComposerToTextCopier();
    	try {
    		Node nextSibling = inserted.getNextSibling();
    		Node sseNextSibling = nextSibling != null ? (Node)sync.inverseGet(nextSibling) : null;
    		result = copier.processNode(inserted, sseParent, sseNextSibling);
    		// After a text insert, unmapped source text on both sides is merged into the new text
    		// and removed. The composer text gets the same value under refreshing. Example:
    		// unmapped "a", inserted "b", unmapped "c" give one "abc". Unmapped non-text
    		// neighbours are stepped over but kept.
    		if (result != null && result.getNodeType() == Node.TEXT_NODE) {
    			// merge adjacent unmapped text nodes into the inserted one
    			Node next = result.getNextSibling();
    			String insertAfter = "";
    			while(next != null && sync.get(next) == null) {
        			Node sibling = next.getNextSibling();
    				if (next.getNodeType() == Node.TEXT_NODE) {
    					String data = getNodeTextValue(next);
    					insertAfter += data;
    					sseParent.removeChild(next);
    				}
    				next = sibling;
    			}
    			
    			Node prev = result.getPreviousSibling();
    			String insertBefore = "";
    			while(prev != null && sync.get(prev) == null) {
        			Node sibling = prev.getPreviousSibling();
    				if (prev.getNodeType() == Node.TEXT_NODE) {
    					String data = getNodeTextValue(prev); 
    					insertBefore = data + insertBefore;
    					sseParent.removeChild(prev);
    				}
    				prev = sibling;
    			}
    			String oldValue = getNodeTextValue(result);
    			if (!"".equals(insertBefore)
    				|| !"".equals(insertAfter)) {
    				String newValue = insertBefore + oldValue + insertAfter;
       				setNodeTextValue(result, newValue);
    				refreshing = true;	// avoid refresh operation
					try {
   		   				setNodeTextValue(inserted, newValue);
					} finally {
						refreshing = false;
					}
    			}
    		}
		} catch (DOMException ex) {
			// When the copy fails with a DOMException, the whole composer parent is copied again
			// into the source parent.
			System.err.println("synchronizing parents");
			copier.copy(parent, sseParent);
		} 
    	// Only new elements are queued for formatting; the formatter runs later in
    	// undoStackChanged.
    	if (result != null && result.getNodeType() == Node.ELEMENT_NODE) {
    		SourceFormatterJob format = getFormatter();
    		if (format != null) {
    			format.addRequest(result);
    		}
    	}

    	}finally{
    	disableNotifications--;
    	}
	}

	/**
     * implements IMutationListener#nodeRemoved()
     */
	public void nodeRemoved(MutationEvent e) {
		// Mirrors a composer removal. Unlike the other callbacks, it always starts undo recording.
		// The source counterpart is dropped from the formatter queue before it is detached, and
		// unmapped text directly before and after it is removed as well. Unmapped nodes are
		// ignored.
		if (refreshing) {
    	    return;
    	}
    	disableNotifications++;
    	try{
	    	aboutToChangeUndoStack();
    	    	    
    	    Node removed = e.getTargetNode();
    	    Node sseNode = (Node)sync.inverseGet(removed);
    	    if (sseNode != null) {
    	        Node sseNodeParent = sseNode.getParentNode();
		        if (sseNodeParent != null) {
	        	    SourceFormatterJob format = getFormatter();
                	if (format != null) {
                		format.removeRequest(sseNode);
                	}
	            	Node ssePrevSibling = sseNode.getPreviousSibling();
	            	Node sseNextSibling = sseNode.getNextSibling();
        	        sseNodeParent.removeChild(sseNode);
        	        if (ssePrevSibling != null && ssePrevSibling.getNodeType() == Node.TEXT_NODE
							&& sync.get(ssePrevSibling) == null) {
							sseNodeParent.removeChild(ssePrevSibling);
					}
        	        if (sseNextSibling != null && sseNextSibling.getNodeType() == Node.TEXT_NODE
							&& sync.get(sseNextSibling) == null) {
							sseNodeParent.removeChild(sseNextSibling);
					}
		        }
    	    }
        	
    	}finally{
        	disableNotifications--;
    	}
	}
	
	
	  /**
     * implements IMutationListener#attrModified()
     */
	public void attrModified(MutationEvent e)
	{
	    if (refreshing) {
    	    return;
    	}
    	disableNotifications++;
    	try{
    	Node node = e.getTargetNode();
    	String nodeName = node.getNodeName();
    	// The encoded attribute name is decoded, so checks and the source write use the real
    	// attribute name.
    	String attrName = HTMLAttributeSubstituteHelper.getDecodedAttribute(e.getAttrName());
    	if (("html".equalsIgnoreCase(nodeName)
    			|| "textarea".equalsIgnoreCase(nodeName))
    			&&(attrName.equalsIgnoreCase("pageincrement")
    			|| attrName.equalsIgnoreCase("increment")
    			|| attrName.equalsIgnoreCase("maxpos")
    			|| attrName.equalsIgnoreCase("curpos")
    			|| attrName.equalsIgnoreCase("disabled")
    			|| attrName.equalsIgnoreCase("collapsed"))) {
    		/* Internal document validation works that leads document
    		 * change can be ignored */
    		return;
    	}
    	if ("body".equalsIgnoreCase(nodeName)
    			&& (attrName.equalsIgnoreCase("anonlocation")
    			|| attrName.equalsIgnoreCase("style")
    			|| attrName.equalsIgnoreCase("src")))
    	{
    		/* Internal document validation works that leads document
    		 * change can be ignored */
    		return;
    	}
    	
    	// Only mapped elements are mirrored; other targets are ignored.
    	Node sseNode = (Node) sync.inverseGet(node);
    	if (!(sseNode instanceof Element)) {
    		return;
    	}
    	Element sseElement = (Element) sseNode;
    	
	    if(sseElement == null) {
	        System.err.println("Node not found (attrChange), node=" + node.getNodeName() +
	                ", attr=" + e.getAttrName() + ", value=" + e.getNewValue());
	        return;
	    }
	    else {
	    	
	    	String oldValue = sseElement.getAttribute(attrName);
	    	String newValue = e.getNewValue();
			// A change to the same value is dropped unless it is a removal.
			if (oldValue != null && oldValue.equals(newValue) && e.getAttrChange() != org.w3c.dom.events.MutationEvent.REMOVAL) {
				// ignore same value change
				return;
			}
			
	    	if (!composer.isUpdatingByRulers()) {
	    		aboutToChangeUndoStack();
	    	}
	    	// The handler may change related attributes as well. Each element it lists has its
	    	// composer counterpart updated under refreshing, so those writes are not mirrored
	    	// back.
	    	AttributeChangeResult attributeChangeResult = AttributeChangeHandler.change(sseElement, attrName, oldValue, newValue);
	    	if (attributeChangeResult != null) {
	    		// change some attributes in composer's element
	    		refreshing = true;
	    		try {
		    		List elements = attributeChangeResult.getElements();
		    		for (Iterator it = elements.iterator(); it.hasNext();) {
						AttributeChangeResult.ElementAttribute data = (AttributeChangeResult.ElementAttribute) it.next();
						AttributeChangeResult.update(data.element, (Element)sync.get(data.element), data.attribute);
					}
	    		} finally {
	    			refreshing = false;
	    		}
	    	}
	    	
	    	// Synchronize styles (width and height) for tables with change made by
	    	// resizing action, because it's composer action. 
	    	// For other styled elements changing of width/height it's a user action
	    	
	    	Element element = composer.getSelection().getResizedElement();
	    	// For a resize of a non-div element, width and height declarations move out of style
	    	// into attributes on both elements, and the remaining declarations form the new style.
	    	// Example: "width: 200px; color: red" gives width="200px" and style "color: red". If
	    	// nothing remains, the source style attribute is left unchanged.
	    	if (element != null
					&& node.equals(element)
					&& "style".equalsIgnoreCase(attrName)
	    	        && !node.getNodeName().equalsIgnoreCase("div")) {
	    	    // remove width/height from style attribute and place it as attribute
	    		refreshing=true;
	    		try{
		            String elementStyle = "";
			        StringTokenizer st = new StringTokenizer(newValue, ";");
			        while(st.hasMoreTokens()) {
			            String token = (st.nextToken()).trim();
			            boolean resize = false;
					    int i=token.indexOf(":");
					    if (i!=-1) {
					        String name = token.substring(0, i).trim();
					        String value = token.substring(i+1).trim();
					        if ("width".equalsIgnoreCase(name)) {
					            element.setAttribute("width", value);
					            sseElement.setAttribute("width", value);
					            resize = true;
					            }
					        else if ("height".equalsIgnoreCase(name)) {
					            element.setAttribute("height", value);
					            sseElement.setAttribute("height", value);
					            resize = true;
					            }
					    }
					    if (!resize) {
					        elementStyle+=(elementStyle.length()!=0?"; ":"")+token;
					    }
			        }
					element.setAttribute("style", elementStyle); // update style
			    	if("".equals(elementStyle)){
			    		return;
			    	}
			    	else {
			    		newValue=elementStyle;
			    	}
	    		}finally{
	    		refreshing=false;
	    		}
	    	}
	    	// An element given type="_moz" is removed from the source and unpaired instead of
	    	// receiving the attribute.
	    	if("type".equalsIgnoreCase(e.getAttrName()) && "_moz".equals(newValue)){
	    		Node sseParent = sseElement.getParentNode();
	    		refreshing = true;
	    		try{
	    			sseParent.removeChild(sseElement);
	    			sync.remove(sseElement);
	    		}finally{
	    			refreshing=false;
	    		}
	    	}
	    	else
		    	if ("".equals(newValue.trim())) {
	    	    	// use removeAttribute here to avoid flushing to String and parsing back
		    		sseElement.removeAttribute(attrName);
		    	}
		    	else {
		    		// Whitespace-only values were removed above; any other value is written into
		    		// the source as given.
		    		sseElement.setAttribute(attrName, newValue);
		    	}
	    }
    	}finally{
    		disableNotifications--;
    	}
	}
	
	/**
	 * Only opens undo recording; the actual change is mirrored by the specific mutation callbacks.
	 */
	public void subtreeModified(MutationEvent e)
	{
		if (refreshing) {
    	    return;
    	}
		if (!composer.isUpdatingByRulers()) {
			// Action starting
			aboutToChangeUndoStack();
		}
	}
	
	/**
	 * Copies edited composer text into its source counterpart. For a textarea target, the mapped
	 * node is its first text child.
	 */
	public void characterDataModified(MutationEvent e)
	{
	    if (refreshing) {
    	    return;
    	}
    	disableNotifications++;
    	try{
    	    if (!composer.isUpdatingByRulers()) {
	    		aboutToChangeUndoStack();
	    	}
    	    Node composerText = e.getTargetNode();
    	    if(composerText instanceof HTMLTextAreaElement) {
    	    	composerText = composerText.getFirstChild();
    	    }
	        Node sseText = (Node)sync.inverseGet(composerText);
	        
	        if(sseText == null) {
	            System.err.println("Text not found");
	        }
	        else {
	            String data = getNodeTextValue(composerText);
	            setNodeTextValue(sseText, data);
	        }
	    } 
    	finally{
    		disableNotifications--;
    	}
	}
	
	/**
	 * Reads text in source form. Composer nodes (NSNode) give their outer HTML, source nodes their
	 * raw value source, both converted with toTextString. Any other class throws.
	 */
	private String getNodeTextValue(Node node) {
	    String data;
	    if (node instanceof NSNode) {
			data = DOMCopier.toTextString(((NSNode)node).getOuterHTML());
        } else if (node instanceof IDOMNode) {
        	data = DOMCopier.toTextString(((IDOMNode)node).getValueSource());
        } else {
            throw new RuntimeException("Unsupported node class: " + node.getClass().getName());
        }
	    return data;
	}

	/**
	 * IDOMNode is checked first, because source text is also CharacterData; source nodes take the
	 * raw text form, composer nodes the composer string form.
	 */
	private void setNodeTextValue(Node node, String value) {
        if (node instanceof IDOMNode) {
			((IDOMNode)node).setValueSource(DOMCopier.toTextString(value));
		} else if (node instanceof CharacterData) {
			((CharacterData)node).setData(DOMCopier.toComposerString(value));
		} else {
			throw new RuntimeException("Unsupported node class: " + node.getClass().getName());
		}
	}
	
	public boolean getDisableNotifications() {
	    // True while any callback is running, or when the composer is missing or disposed.
	    return disableNotifications <= 0 && composer != null && !composer.isDisposed() ? false : true;
	}
	
    protected void composerSelectionChanged() {
        
    }
    
    // ISelectionProvider implementation

    public ISelection getSelection() {
        // With no composer or no composer selection, the result is an empty structured selection.
        com.solbera.swt.composer.ISelection sel = composer == null ? null : composer.getSelection();
        return sel == null ? StructuredSelection.EMPTY : selectionFromComposerToJFace(sel);
    }

	/**
     * implements ISelectionListener#selectionChanged()
     */
    public void selectionChanged(com.solbera.swt.composer.ISelection selection)
    {
    	// The disable flag stops re-entry while the event is fired; the ignore flag is set by the
    	// selection saver during formatting.
    	if (selectionConverter.isDisableSelectionChange() || selectionConverter.isIgnoreSelectionChange()) {
    		return;
    	}
    	selectionConverter.setDisableSelectionChange(true);
    	try{

    		composerSelectionChanged();
    	
	        ISelection jfaceSelection = selectionFromComposerToJFace(selection); 
	    	
	        SelectionChangedEvent event;
	        // A selection that is both structured and textual is re-wrapped as a plain
	        // TextSelection carrying only offset and length. Only a post-selection event is fired.
	        if(jfaceSelection instanceof IStructuredSelection &&
					jfaceSelection instanceof ITextSelection) {
	        	event = new SelectionChangedEvent(getSelectionProvider(), new TextSelection(((ITextSelection)jfaceSelection).getOffset(), ((ITextSelection)jfaceSelection).getLength()));
	        
	        } else {
	        	event = new SelectionChangedEvent(getSelectionProvider(), jfaceSelection);
	        }
	        
	        firePostSelectionChanged(event);	    	
    	} finally {
        	selectionConverter.setDisableSelectionChange(false);
    	}
    }

    
    /**
     * implements IAdaptable#getAdapter()
     */
    public Object getAdapter(Class adapter)
    {
        if (ITextOperationTarget.class.equals(adapter)
            || IRichTextOperationTarget.class.equals(adapter))
        {
            // A new adapter is created on each request; any other adapter type gives null.
            return new HTMLOperationAdapter(composer);
        }
        return null;
    }
    
    /**
     * Runs after each composer transaction, unless refreshing. The composer selection becomes
     * formatRange, then the formatter runs with formating set. If a paste adjustment is pending,
     * the newest one picks the range. The undo group is then closed on that range, and the range
     * is selected and announced.
     */
    public void undoStackChanged(ITransactionManager manager) {
    	if (refreshing) {
    	    return;
    	}
    	ISelection selection =
    		selectionFromComposerToJFace(composer.getSelection());
    	formatRange = (!(selection instanceof ITextSelection))
    		? null
    		: RangeHelper.getRange((ITextSelection)selection);
    	SourceFormatterJob format = getFormatter();
    	if (format != null) {
    		formating = true;
    		try {
                if (!adjustSelections.isEmpty()) {
                	int index = adjustSelections.size() - 1; 
                	SelectionHelper.AdjustSelection lastSelection = (SelectionHelper.AdjustSelection)adjustSelections.get(index);
                	// Example: a region at offset 100 with length 20 gives 100–120 for FULL, a
                	// caret at 120 for AFTER, and a caret at 100 for BEFORE. A null region leaves
                	// formatRange as captured.
                	IRegion region = format.formatAll(true, lastSelection.getNodeName());//region is absolute
                	if (region != null) {
						switch (lastSelection.getType()) {
							case SelectionHelper.AdjustSelection.FULL: // select the whole pasted region
								formatRange = RangeHelper.getRange(region);
								break;
							case SelectionHelper.AdjustSelection.AFTER: // caret after the pasted region
								int end = region.getOffset() + region.getLength();
								formatRange = new RangeHelper.Range(end, end);
								break;
							case SelectionHelper.AdjustSelection.BEFORE: // caret before the pasted region
								int start = region.getOffset();
								formatRange = new RangeHelper.Range(start, start);
								break;
						}
                	}
					// Only the newest adjustment is used and removed; older entries stay for later
					// transactions.
					adjustSelections.remove(index);
                } else {
                	format.formatAll();
                }          	
    		} finally {
    			formating = false;
    		}
    	}
		if (formatRange != null) {
			if (fDOMUndoManager != null && fDOMUndoManager.isGroupRecording()) {
                fDOMUndoManager.endGroupRecording(fDocument, formatRange.getStart(), formatRange.getLength());
			}			
			selection = new SelectionHelper.StructuredTextSelection(new ArrayList(), formatRange.getStart(), formatRange.getLength());
			setSelectionToWidget(selection, false);
            firePostSelectionChanged(new SelectionChangedEvent(getSelectionProvider(), selection));
		}
		addDocumentPlaceHolder();
    }
    
	public void adjustSelectionAfterPasteHTML(String ignoreTag) {
		// By default the whole pasted region is selected.
		adjustSelectionAfterPasteHTML(ignoreTag, SelectionHelper.AdjustSelection.FULL);
	}

	public void adjustSelectionAfterPasteHTML(String ignoreTag, int type) {
		adjustSelections.add(new SelectionHelper.AdjustSelection(ignoreTag, type));
	}

	public void redoStackChanged(ITransactionManager manager) {
	}
	
	public void undoOperationSelectionChanged(UndoDocumentEvent event) {
		// Stored here and applied once by afterUndo or afterRedo.
		refreshSelection = new TextSelection(event.getDocument(), event.getOffset(), event.getLength());
	}
	
	public void setDocument(IDocument document) {
		// A different document makes the formatter job stale; it is rebuilt lazily.
		if (fDocument != document) {
			formatter = null;
		}
		fDocument = document;
	}
	
	public IDocument getDocument() {
		return fDocument;
	}
    
	public IPath getLocationPath() {
		return locationPath;
	}
	public void setLocationPath(IPath locationPath) {
		this.locationPath = locationPath;
		if (composer != null)
			composer.setDocumentLocation("file:///" + this.locationPath.toPortableString());	
	}
	
    public void keyPressed(KeyEvent e) {
    	// Records whether a key is currently held down in the composer.
    	keyPressed = true;
    }

    public void keyReleased(KeyEvent e) {
    	keyPressed = false;
    }

	/**
	 * Called before the composer inserts content, such as a paste or a drop. It closes any open
	 * undo group first, so the insertion gets its own group. Siblings are walked from start to
	 * end, and only their direct element children are inspected. Attributes are rewritten, and the
	 * DnD helper may handle the element itself and cancel the default insertion. An element that
	 * needs encoding replaces the fragment with a div holding it and a br, with the caret set
	 * before.
	 */
	public void notifyOfInsertion(InsertionEvent event) {
		if (disableInsertionNotification) {
			return;
		}
		forceEndUndoGroupRecording();
		Node start = event.contentStartNode;
		Node end = event.contentEndNode;
		Node cur = null;
		while (true) {
			cur = cur == null ? start : cur.getNextSibling();
			if (cur == null) {
				break;
			}
			NodeList childs = cur.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
			    Node node = childs.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                	HTMLAttributeSubstituteHelper.replace((Element)node, composer.getURIResolver());
                	if (getHTMLDNDHelper().processComposer(node, cur, event.insertionPointNode, event.insertionPointOffset)) {
                		incrementComposerChangesCounter();
                		event.doit = false;
                	} else if (HTMLElementSubstituteHelper.getInstance().isToEncode(node)) {
                	    Document doc = getComposerDocument();
			            event.docFragment = doc.createDocumentFragment();
			            Node encoded = HTMLElementSubstituteHelper.getInstance().encode(doc, node);
			            
                	      // wrap new node in div       
                        Node div = doc.createElement("div");
                        div.appendChild(encoded);
                        div.appendChild(doc.createElement("br"));
                        event.docFragment.appendChild(div);
                        event.contentStartNode = div;
                        event.contentStartOffset = 0;
                        event.contentEndNode = div;
                        // The content range spans the div's two children, the encoded node and the
                        // br, so its end offset is 2.
                        event.contentEndOffset = 2;
		    			adjustSelectionAfterPasteHTML(null, SelectionHelper.AdjustSelection.BEFORE);
					}
				}
			}
			if (cur.equals(end)) {
				break;
			}
		}
	}
	
	public void beforeUndo() {
		// Cleared so that only a selection reported during this operation is applied.
		refreshSelection = null;
	}

	public void afterUndo() {
		refreshSelectionAfterUndoRedo();
	}

	public void beforeRedo() {
		refreshSelection = null;
	}

	public void afterRedo() {
		refreshSelectionAfterUndoRedo();
	}
	
	/**
	 * Selects and announces the recorded range, then clears it; does nothing if the operation
	 * reported no range.
	 */
	private void refreshSelectionAfterUndoRedo() {
		if (refreshSelection != null) {
			setSelectionToWidget(refreshSelection, false);
   		    firePostSelectionChanged(new SelectionChangedEvent(getSelectionProvider(), refreshSelection));
   		    refreshSelection = null;
		}
	}

	public void beforeExtendedInsertion(ExtendedInsertionEvent event) {
		// Closes the open undo group, so the extended insertion is recorded separately.
		forceEndUndoGroupRecording();
	}

	public void afterExtendedInsertion(ExtendedInsertionEvent event) {
	}
	
	/**
	 * Number of composer change callbacks since it was last set; callers can reset it through the
	 * setter.
	 */
	private int composerChangesCounter;
	
	/* (non-Javadoc)
	 * @see com.solbera.composer.sse.viewer.IDOMViewer#setComposerChangesCounter(int)
	 */
	public void setComposerChangesCounter(int count) {
		composerChangesCounter = count;
	}

	/* (non-Javadoc)
	 * @see com.solbera.composer.sse.viewer.IDOMViewer#getComposerChangesCounter()
	 */
	public int getComposerChangesCounter() {
		return composerChangesCounter;
	}

	private void incrementComposerChangesCounter() {
		composerChangesCounter++;
	}

	/* (non-Javadoc)
	 * @see com.solbera.composer.sse.viewer.IDOMViewer#isComposerActionInProgress()
	 */
	public boolean isComposerActionInProgress() {
		return false;
	}

	public HTMLDNDHelper getHTMLDNDHelper() {
		// A new helper on each call, bound to the current input, location, composer-to-text copier
		// and formatter.
		return new FixComposerDNDHelper(composer, (Document)getInput(), locationPath, getComposerToTextCopier(), getFormatter());
	}

	/**
	 * DnD helper that resolves nodes through `sync` and handles dropped input and select elements
	 * by pasting their source through the composer.
	 */
	class FixComposerDNDHelper extends HTMLDNDHelper{
		public FixComposerDNDHelper(HyperComposer composer,
				Document sseDocument, IPath documentLocation,
				DOMCopier composerToTextCopier, SourceFormatterJob formatter) {
			super(composer, sseDocument, documentLocation, composerToTextCopier,
					formatter);
			addToElementProcessor(new InputTagProcessor());
			addToElementProcessor(new SelectTagProcessor());				
		}
		
		protected Node toComposer(Node node){
			return ((Node)sync.get(node));
		}
		protected Node fromComposer(Node node){
			return ((Node)sync.inverseGet(node));
		}
		
		class FixComposerTagProcessor extends TagProcessor{
			public FixComposerTagProcessor(String tagName){
				super(tagName);
			}
			protected boolean process(Element element, Node parent,
					Node insertionPointNode, int insertionPointOffset) {
				// Nothing is handled unless the insertion point can be selected, and the default
				// insertion then goes ahead.
				if(!performSelection(insertionPointNode, insertionPointOffset)){
					return false;
				}
				// Stops notifyOfInsertion from reprocessing this paste, and is reset even if the
				// paste throws.
				disableInsertionNotification = true;
				try {
					return doProcess(element);
				} finally {
					disableInsertionNotification = false;
				}
			}
						
			protected boolean doProcess(Element element) {
				String source = HTMLParser.generateSource(element);
				// The element's generated source is pasted, and the inserted tag is mirrored into
				// the source at once.
				Node inserted = DOMViewer.this.composer.getTransactionManager().pasteHTMLAndReturnInsertedTag(source, element.getNodeName());
				DOMViewer.this.nodeInserted(inserted, inserted.getParentNode());
				return true;
			}
		}
		class InputTagProcessor extends FixComposerTagProcessor{
			private static final String TAG_INPUT = "input";//$NON-NLS-1$
			private static final String ATTR_TYPE = "type";//$NON-NLS-1$
			private static final String TYPE_FILE = "file";//$NON-NLS-1$
			private static final String TYPE_RADIO = "radio";//$NON-NLS-1$
			private static final String TYPE_CHECK = "checkbox";//$NON-NLS-1$
			public InputTagProcessor(){
				super(TAG_INPUT);
			}
			public boolean canProcess(Node node, Node parent,
					Node insertionPointNode, int insertionPointOffset) {
				// Only file, radio and checkbox inputs are handled here; other inputs use the
				// default insertion.
				if(!super.canProcess(node, parent, insertionPointNode, insertionPointOffset)){
					return false;
				}
				String type = ((Element)node).getAttribute(ATTR_TYPE);
				if(!TYPE_FILE.equalsIgnoreCase(type) && !TYPE_RADIO.equalsIgnoreCase(type) && !TYPE_CHECK.equalsIgnoreCase(type)) {
					return false;
				}
				return true;
			}			
		}
		class SelectTagProcessor extends FixComposerTagProcessor{
			private static final String TAG_SELECT = "select";//$NON-NLS-1$
			/**
			 * Select elements are handled whenever the base check accepts them.
			 */
			public SelectTagProcessor(){
				super(TAG_SELECT);
			}
		}
	}
	
	
}
