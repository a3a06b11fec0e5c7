/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.ITransactionListener;
import com.solbera.swt.composer.ITransactionManager;
import com.solbera.swt.composer.IUndoStackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.ranges.Range;

/**
 * The composer's transaction manager. Every change of the document made during a call,
 * or between {@link #beginTransaction()} and {@link #endTransaction()}, is recorded from
 * the document's mutation events as one undo step; undo and redo revert and replay the
 * recorded changes.
 */
public class TransactionManager implements ITransactionManager {

	/** One recorded change of the document, which can be reverted and replayed. */
	private static final class Change {
		final short kind;
		final Node node;
		final Node parent;
		final Node next;
		final String name;
		final String before;
		final String after;

		Change(short kind, Node node, Node parent, Node next, String name, String before, String after) {
			this.kind = kind;
			this.node = node;
			this.parent = parent;
			this.next = next;
			this.name = name;
			this.before = before;
			this.after = after;
		}

		void apply(boolean forward, Selection selection) {
			switch (kind) {
			case SELECTION:
				// the selection before a step comes back on undo, the one after it on redo
				if (forward == (name != null))
					selection.restore(node, Integer.parseInt(before), parent, Integer.parseInt(after));
				break;
			case INSERT:
			case REMOVE:
				if ((kind == INSERT) == forward)
					parent.insertBefore(node, next != null && next.getParentNode() == parent ? next : null);
				else if (node.getParentNode() == parent)
					parent.removeChild(node);
				break;
			case ATTRIBUTE:
				String value = forward ? after : before;
				if (value == null)
					((Element) node).removeAttribute(name);
				else
					((Element) node).setAttribute(name, value);
				break;
			default:
				((CharacterData) node).setData(forward ? after : before);
			}
		}
	}

	private static final short INSERT = 0;
	private static final short REMOVE = 1;
	private static final short ATTRIBUTE = 2;
	private static final short TEXT = 3;
	private static final short SELECTION = 4;

	private final Core core;
	private final List<List<Change>> undo = new ArrayList<List<Change>>();
	private final List<List<Change>> redo = new ArrayList<List<Change>>();
	private final List<ITransactionListener> transactionListeners = new ArrayList<ITransactionListener>();
	private final List<IUndoStackListener> undoStackListeners = new ArrayList<IUndoStackListener>();
	private List<Change> step;
	private Change selectionBefore;
	private int depth;
	private boolean replaying;
	private boolean moving;

	TransactionManager(Core core) {
		this.core = core;
	}

	/** Forgets the steps, as a new document begins. */
	void clear() {
		undo.clear();
		redo.clear();
	}

	/** Records a change of the document, when a step is open. */
	void record(MutationEvent event) {
		if (step == null || replaying)
			return;
		Node target = (Node) event.getTarget();
		Change change;
		switch (event.getType()) {
		case "DOMNodeInserted": //$NON-NLS-1$
			change = new Change(INSERT, target, event.getRelatedNode(), target.getNextSibling(), null, null, null);
			break;
		case "DOMNodeRemoved": //$NON-NLS-1$
			change = new Change(REMOVE, target, event.getRelatedNode(), target.getNextSibling(), null, null, null);
			break;
		case "DOMAttrModified": //$NON-NLS-1$
			short how = event.getAttrChange();
			change = new Change(ATTRIBUTE, target, null, null, event.getAttrName(), how == MutationEvent.ADDITION ? null : event.getPrevValue(),
					how == MutationEvent.REMOVAL ? null : event.getNewValue());
			break;
		case "DOMCharacterDataModified": //$NON-NLS-1$
			change = new Change(TEXT, target, null, null, null, event.getPrevValue(), event.getNewValue());
			break;
		default:
			return;
		}
		if (step.isEmpty())
			for (IUndoStackListener listener : new ArrayList<IUndoStackListener>(undoStackListeners))
				listener.aboutToChangeUndoStack();
		step.add(change);
	}

	/** Runs the work as one step (or as part of the open one) and returns its result. */
	<T> T step(Supplier<T> work) {
		beginTransaction();
		try {
			return work.get();
		} finally {
			endTransaction();
		}
	}

	void step(Runnable work) {
		step(() -> {
			work.run();
			return null;
		});
	}

	/** Tells whether a step, an undo or a redo is under way. */
	boolean inStep() {
		return depth > 0 || replaying;
	}

	public void beginTransaction() {
		if (depth++ == 0) {
			step = new ArrayList<Change>();
			selectionBefore = selection(null);
		}
	}

	/** The points of the selection, as a change that restores them (after the step when named). */
	private Change selection(String after) {
		Range range = core.selection.last();
		if (range == null)
			return null;
		return new Change(SELECTION, range.getStartContainer(), range.getEndContainer(), null, after,
				Integer.toString(range.getStartOffset()), Integer.toString(range.getEndOffset()));
	}

	public void endTransaction() {
		if (depth == 0 || --depth > 0)
			return;
		List<Change> done = step;
		step = null;
		if (!done.isEmpty()) {
			if (selectionBefore != null)
				done.add(0, selectionBefore);
			Change selectionAfter = selection("after"); //$NON-NLS-1$
			if (selectionAfter != null)
				done.add(selectionAfter);
			undo.add(done);
			boolean hadRedo = !redo.isEmpty();
			redo.clear();
			fire(true);
			if (hadRedo)
				fire(false);
		}
		core.stepDone();
	}

	public void undo(int count) {
		replay(count, undo, redo, false);
	}

	public void redo(int count) {
		replay(count, redo, undo, true);
	}

	private void replay(int count, List<List<Change>> from, List<List<Change>> to, boolean forward) {
		if (depth > 0 || from.isEmpty())
			return;
		for (IUndoStackListener listener : new ArrayList<IUndoStackListener>(undoStackListeners))
			listener.aboutToChangeUndoStack();
		replaying = true;
		try {
			for (int i = 0; i < count && !from.isEmpty(); i++) {
				List<Change> changes = from.remove(from.size() - 1);
				for (int c = 0; c < changes.size(); c++) {
					try {
						changes.get(forward ? c : changes.size() - 1 - c).apply(forward, core.selection);
					} catch (DOMException e) {
						// the node was changed outside the steps since: leave it
					}
				}
				to.add(changes);
			}
		} finally {
			replaying = false;
		}
		fire(true);
		fire(false);
		core.stepDone();
	}

	private void fire(boolean undoStack) {
		for (IUndoStackListener listener : new ArrayList<IUndoStackListener>(undoStackListeners)) {
			if (undoStack)
				listener.undoStackChanged(this);
			else
				listener.redoStackChanged(this);
		}
	}

	public boolean canUndo() {
		return !undo.isEmpty();
	}

	public boolean canRedo() {
		return !redo.isEmpty();
	}

	public int getUndoItemCount() {
		return undo.size();
	}

	public int getRedoItemCount() {
		return redo.size();
	}

	public void addTransactionListener(ITransactionListener listener) {
		transactionListeners.add(listener);
	}

	public void removeTransactionListener(ITransactionListener listener) {
		transactionListeners.remove(listener);
	}

	public void addUndoStackListener(IUndoStackListener listener) {
		undoStackListeners.add(listener);
	}

	public void removeUndoStackListener(IUndoStackListener listener) {
		undoStackListeners.remove(listener);
	}

	public Node createNode(String tag, Node parent, int pos) {
		return step(() -> {
			Element element = core.document().createElement(tag);
			insert(element, parent, pos);
			return element;
		});
	}

	public void insertNode(Node newChild, Node parent, int pos) {
		step(() -> insert(newChild, parent, pos));
	}

	private void insert(Node newChild, Node parent, int pos) {
		moving = newChild.getParentNode() != null;
		try {
			Node ref = pos >= 0 && pos < parent.getChildNodes().getLength() ? parent.getChildNodes().item(pos) : null;
			parent.insertBefore(newChild, ref == newChild ? newChild.getNextSibling() : ref);
		} finally {
			moving = false;
		}
	}

	public void insertNodeAfter(Node newChild, Node parent, Node refNode) {
		step(() -> {
			if (refNode == null)
				insert(newChild, parent, 0);
			else if (refNode.getParentNode() == parent)
				insert(newChild, parent, Edit.index(refNode) + 1);
			else
				insert(newChild, parent, -1);
		});
	}

	public void deleteNode(Node node) {
		step(() -> {
			if (node.getParentNode() != null)
				node.getParentNode().removeChild(node);
		});
	}

	public void setAttribute(Element element, String name, String value) {
		step(() -> element.setAttribute(name, value));
	}

	public void removeAttribute(Element element, String name) {
		step(() -> element.removeAttribute(name));
	}

	public Node splitNode(Node node, int pos) {
		return step(() -> {
			Node left;
			if (node instanceof CharacterData) {
				CharacterData data = (CharacterData) node;
				left = node.cloneNode(false);
				((CharacterData) left).setData(data.getData().substring(0, pos));
				node.getParentNode().insertBefore(left, node);
				data.deleteData(0, pos);
			} else {
				left = node.cloneNode(false);
				node.getParentNode().insertBefore(left, node);
				for (int i = 0; i < pos && node.getFirstChild() != null; i++)
					left.appendChild(node.getFirstChild());
			}
			return left;
		});
	}

	public void insertElementAtSelection(Element element, boolean deleteSelection) {
		step(() -> core.insertAtSelection(element, deleteSelection));
	}

	public void insertLinkAroundSelection(HTMLAnchorElement anchor) {
		step(() -> core.linkSelection(anchor));
	}

	public boolean isMoveInProgress() {
		return moving;
	}

	public void pasteHTML(String html) {
		step(() -> core.paste(html, null));
	}

	public Element pasteHTMLAndReturnInsertedTag(String html, String tagName) {
		return step(() -> core.paste(html, tagName));
	}
}
