/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.IDocumentStateListener;
import com.solbera.swt.composer.IInsertionListener;
import com.solbera.swt.composer.IMutationListener;
import com.solbera.swt.composer.IScrollListener;
import com.solbera.swt.composer.ISelectionListener;
import com.solbera.swt.composer.IURIResolver;
import com.solbera.swt.composer.InsertionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

/**
 * The composer's state behind the {@link HyperComposer} widget: its document, selection,
 * transaction manager, listeners and settings, and the editing steps the transaction
 * manager and the commands share.
 */
public class Core implements EventListener {

	private static final List<String> EVENTS = Arrays.asList("DOMNodeInserted", "DOMNodeRemoved", "DOMAttrModified", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"DOMCharacterDataModified", "DOMSubtreeModified"); //$NON-NLS-1$ //$NON-NLS-2$

	public final HyperComposer widget;
	public final TransactionManager tm;
	public final Selection selection;
	public final View view;
	public final Set<IMutationListener> mutationListeners = new LinkedHashSet<IMutationListener>();
	public final Set<ISelectionListener> selectionListeners = new LinkedHashSet<ISelectionListener>();
	public final Set<IScrollListener> scrollListeners = new LinkedHashSet<IScrollListener>();
	public final Set<IDocumentStateListener> stateListeners = new LinkedHashSet<IDocumentStateListener>();
	public final Set<IInsertionListener> insertionListeners = new LinkedHashSet<IInsertionListener>();
	public String flavour;
	public String overrideStyleSheet;
	public String background;
	public Element grabber;
	private ComposerDocument document;
	private String location;
	private IURIResolver resolver;
	private boolean selectionPending;
	private boolean modified;
	private boolean flushPending;

	public Core(HyperComposer widget) {
		this.widget = widget;
		tm = new TransactionManager(this);
		selection = new Selection(this);
		view = new View(this);
		attach(ComposerDocument.parse("")); //$NON-NLS-1$
	}

	public ComposerDocument document() {
		return document;
	}

	/** Parses the page into a fresh document, and tells it created once the call has returned. */
	public void setContent(String html) {
		ComposerDocument created = ComposerDocument.parse(html == null ? "" : html); //$NON-NLS-1$
		attach(created);
		widget.getDisplay().asyncExec(() -> {
			if (widget.isDisposed() || document != created)
				return;
			for (IDocumentStateListener listener : new ArrayList<IDocumentStateListener>(stateListeners))
				listener.documentCreated();
			fireSelection();
		});
	}

	private void attach(ComposerDocument created) {
		if (document != null)
			for (String type : EVENTS)
				document.removeEventListener(type, this, false);
		document = created;
		created.setBase(location, resolver);
		for (String type : EVENTS)
			created.addEventListener(type, this, false);
		tm.clear();
		modified = false;
		selection.reset(body());
	}

	public void setLocation(String location) {
		this.location = location;
		document.setBase(location, resolver);
		view.redraw();
	}

	public void setResolver(IURIResolver resolver) {
		this.resolver = resolver;
		document.setBase(location, resolver);
	}

	public IURIResolver getResolver() {
		return resolver;
	}

	/** Records the document's change and tells the mutation listeners, with the W3C meaning. */
	public void handleEvent(Event event) {
		MutationEvent e = (MutationEvent) event;
		tm.record(e);
		Node target = (Node) e.getTarget();
		com.solbera.swt.composer.MutationEvent change;
		if ("DOMAttrModified".equals(e.getType())) { //$NON-NLS-1$
			short how = e.getAttrChange();
			change = new com.solbera.swt.composer.MutationEvent(target, e.getRelatedNode(), e.getAttrName(),
					how == MutationEvent.ADDITION || e.getPrevValue() == null ? "" : e.getPrevValue(), //$NON-NLS-1$
					how == MutationEvent.REMOVAL || e.getNewValue() == null ? "" : e.getNewValue(), how); //$NON-NLS-1$
		} else {
			change = new com.solbera.swt.composer.MutationEvent(target, e.getRelatedNode(), null, e.getPrevValue(), e.getNewValue(), (short) 0);
		}
		for (IMutationListener listener : new ArrayList<IMutationListener>(mutationListeners)) {
			try {
				switch (EVENTS.indexOf(e.getType())) {
				case 0:
					listener.nodeInserted(change);
					break;
				case 1:
					listener.nodeRemoved(change);
					break;
				case 2:
					listener.attrModified(change);
					break;
				case 3:
					listener.characterDataModified(change);
					break;
				default:
					listener.subtreeModified(change);
				}
			} catch (RuntimeException x) {
				x.printStackTrace();
			}
		}
		modified = true;
		if (!tm.inStep() && !flushPending && !widget.isDisposed()) {
			flushPending = true;
			widget.getDisplay().asyncExec(this::flush);
		}
	}

	/** Tells the selection listeners, at once or when the open step ends. */
	void selectionChanged() {
		if (tm.inStep())
			selectionPending = true;
		else
			fireSelection();
	}

	private void fireSelection() {
		selectionPending = false;
		for (ISelectionListener listener : new ArrayList<ISelectionListener>(selectionListeners))
			listener.selectionChanged(selection);
		view.redraw();
	}

	/** Called when a step, an undo or a redo ends. */
	void stepDone() {
		boolean changed = modified;
		flush();
		if (selectionPending || changed)
			fireSelection();
	}

	private void flush() {
		flushPending = false;
		if (widget.isDisposed())
			return;
		if (modified) {
			modified = false;
			for (IDocumentStateListener listener : new ArrayList<IDocumentStateListener>(stateListeners))
				listener.documentModified();
		}
		view.redraw();
	}

	public Element body() {
		return document.getBody();
	}

	Range newRange() {
		return ((DocumentRange) document).createRange();
	}

	/** Returns the insertion point: the start of the last range, kept within the body. */
	Range caret() {
		Range range = newRange();
		Range last = selection.last();
		if (last != null && Edit.contains(body(), last.getStartContainer()))
			range.setStart(last.getStartContainer(), last.getStartOffset());
		else if (last != null && Edit.compare(last.getStartContainer(), last.getStartOffset(), body(), 0) < 0)
			range.setStart(body(), 0);
		else
			range.setStart(body(), Edit.length(body()));
		range.collapse(true);
		return range;
	}

	/** Inserts the node, or a fragment's children, at the point, splitting a text node there. */
	static List<Node> insertAt(Node content, Node container, int offset) {
		List<Node> nodes = new ArrayList<Node>();
		if (content instanceof DocumentFragment)
			for (Node child = content.getFirstChild(); child != null; child = child.getNextSibling())
				nodes.add(child);
		else
			nodes.add(content);
		Node parent = container;
		Node ref;
		if (container instanceof CharacterData) {
			parent = container.getParentNode();
			if (offset <= 0)
				ref = container;
			else if (offset >= Edit.length(container))
				ref = container.getNextSibling();
			else
				ref = ((Text) container).splitText(offset);
		} else {
			ref = offset < Edit.length(container) ? container.getChildNodes().item(offset) : null;
		}
		parent.insertBefore(content, ref);
		return nodes;
	}

	void insertAtSelection(Element element, boolean deleteSelection) {
		if (deleteSelection && !selection.isCollapsed())
			selection.deleteContents();
		Range caret = caret();
		insertAt(element, caret.getStartContainer(), caret.getStartOffset());
		selection.collapse(element.getParentNode(), Edit.index(element) + 1);
	}

	/**
	 * Parses the HTML, lets the insertion listeners see, change or cancel it, inserts the
	 * content at the selection and returns the first inserted element of the tag.
	 */
	Element paste(String html, String tag) {
		if (!selection.isCollapsed())
			selection.deleteContents();
		Range caret = caret();
		InsertionEvent event = new InsertionEvent();
		event.docFragment = document.parseFragment(html);
		event.contentStartNode = event.contentEndNode = event.docFragment;
		event.contentEndOffset = Edit.length(event.docFragment);
		event.insertionPointNode = caret.getStartContainer();
		event.insertionPointOffset = caret.getStartOffset();
		for (IInsertionListener listener : new ArrayList<IInsertionListener>(insertionListeners)) {
			listener.notifyOfInsertion(event);
			if (!event.doit)
				return null;
		}
		Node content = event.docFragment;
		if (event.contentStartNode != content || event.contentEndNode != content || event.contentStartOffset != 0
				|| event.contentEndOffset != Edit.length(content)) {
			Range range = newRange();
			range.setStart(event.contentStartNode, event.contentStartOffset);
			range.setEnd(event.contentEndNode, event.contentEndOffset);
			content = range.extractContents();
		}
		Node point = event.insertionPointNode;
		if (point == null || !Edit.contains(body(), point)) {
			point = caret().getStartContainer();
			event.insertionPointOffset = caret().getStartOffset();
		}
		List<Node> inserted = insertAt(content, point, Math.min(event.insertionPointOffset, Edit.length(point)));
		if (inserted.isEmpty())
			return null;
		Node last = inserted.get(inserted.size() - 1);
		selection.collapse(last.getParentNode(), Edit.index(last) + 1);
		if (tag != null)
			for (Element element : Edit.descendants(inserted, tag.toUpperCase(Locale.ENGLISH)))
				return element;
		return null;
	}

	/** Wraps the selected content in the anchor (copies of it past the first run); at a caret inserts it. */
	void linkSelection(HTMLAnchorElement anchor) {
		Range range = selection.last();
		if (range == null || selection.isCollapsed()) {
			insertAtSelection(anchor, false);
			return;
		}
		Element outer = Edit.ancestor(range.getCommonAncestorContainer(), "A"); //$NON-NLS-1$
		if (outer != null) {
			NamedNodeMap attributes = anchor.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
				outer.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			return;
		}
		List<Element> inner = Edit.descendants(Edit.covered(range), "A"); //$NON-NLS-1$
		for (Node end : new Node[] { range.getStartContainer(), range.getEndContainer() }) {
			Element a = Edit.ancestor(end, "A"); //$NON-NLS-1$
			if (a != null)
				inner.add(a);
		}
		for (Element a : inner)
			Edit.unwrap(a);
		Edit.splitText(range);
		Element first = null;
		Element last = null;
		for (List<Node> run : Edit.runs(Edit.covered(range))) {
			last = Edit.wrap(run, first == null ? anchor : (Element) anchor.cloneNode(false));
			if (first == null)
				first = last;
		}
		if (first != null)
			selection.select(first, last);
	}

	/** Types the text at the caret, replacing the selection. */
	public void type(String text) {
		tm.step(() -> {
			if (!selection.isCollapsed())
				selection.deleteContents();
			Range caret = caret();
			Node node = caret.getStartContainer();
			int offset = caret.getStartOffset();
			if (!(node instanceof Text) && offset > 0 && node.getChildNodes().item(offset - 1) instanceof Text) {
				node = node.getChildNodes().item(offset - 1);
				offset = Edit.length(node);
			}
			if (node instanceof Text) {
				((Text) node).insertData(offset, text);
			} else {
				node = document.createTextNode(text);
				insertAt(node, caret.getStartContainer(), offset);
				offset = 0;
			}
			selection.collapse(node, offset + text.length());
		});
	}

	/** Deletes the selection, else the character or empty element before (or after) the caret. */
	public void delete(boolean forward) {
		tm.step(() -> {
			if (!selection.isCollapsed()) {
				selection.deleteContents();
				return;
			}
			Range caret = caret();
			Node node = caret.getStartContainer();
			int offset = caret.getStartOffset();
			if (node instanceof Text && (forward ? offset < Edit.length(node) : offset > 0)) {
				((Text) node).deleteData(forward ? offset : offset - 1, 1);
				selection.collapse(node, forward ? offset : offset - 1);
				return;
			}
			Node leaf = leaf(node, offset, forward);
			if (leaf instanceof Text) {
				int at = forward ? 0 : Edit.length(leaf) - 1;
				((Text) leaf).deleteData(at, 1);
				selection.collapse(leaf, at);
			} else if (leaf != null) {
				Node parent = leaf.getParentNode();
				int at = Edit.index(leaf);
				parent.removeChild(leaf);
				selection.collapse(parent, at);
			}
		});
	}

	/** Returns the nearest non-empty text or childless element before (or after) the point, in the body. */
	private Node leaf(Node node, int offset, boolean forward) {
		Node next;
		if (!(node instanceof CharacterData) && (forward ? offset < Edit.length(node) : offset > 0))
			next = node.getChildNodes().item(forward ? offset : offset - 1);
		else
			next = step(node, forward);
		while (next != null) {
			if (next.getNodeType() == Node.ELEMENT_NODE && next.hasChildNodes())
				next = forward ? next.getFirstChild() : next.getLastChild();
			else if (next.getNodeType() == Node.ELEMENT_NODE || next instanceof Text && Edit.length(next) > 0)
				return next;
			else
				next = step(next, forward);
		}
		return null;
	}

	private Node step(Node node, boolean forward) {
		for (; node != null && node != body(); node = node.getParentNode()) {
			Node sibling = forward ? node.getNextSibling() : node.getPreviousSibling();
			if (sibling != null)
				return sibling;
		}
		return null;
	}

	/** Returns the element holding the focus. */
	Element focusElement() {
		Node node = selection.getFocusNode();
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getParentNode();
		return (Element) node;
	}

	/** Adds or removes one class of the element holding the focus. */
	public void styleClass(String styleClass, boolean add) {
		Element element = focusElement();
		if (element == null || styleClass == null || styleClass.trim().length() == 0)
			return;
		Set<String> classes = new LinkedHashSet<String>();
		Collections.addAll(classes, element.getAttribute("class").trim().split("\\s+")); //$NON-NLS-1$ //$NON-NLS-2$
		classes.remove(""); //$NON-NLS-1$
		if (add)
			classes.add(styleClass.trim());
		else
			classes.remove(styleClass.trim());
		tm.step(() -> {
			if (classes.isEmpty())
				element.removeAttribute("class"); //$NON-NLS-1$
			else
				element.setAttribute("class", String.join(" ", classes)); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}
}
