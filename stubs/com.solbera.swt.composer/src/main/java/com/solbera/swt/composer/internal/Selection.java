/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.ISelection;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

/**
 * The composer's selection: live W3C ranges of its document. The anchor and focus are
 * the boundaries of the last range, the focus at its end unless the selection was
 * extended backwards. Every change is told to the selection listeners.
 */
public class Selection implements ISelection {

	private final Core core;
	private final List<Range> ranges = new ArrayList<Range>();
	private boolean backward;
	private int changes;

	Selection(Core core) {
		this.core = core;
	}

	/** Adds a range of the composer's document (called reflectively by the project). */
	public void addRange(Range range) {
		ranges.add(range);
		changes++;
		core.selectionChanged();
	}

	public int rangeCount() {
		return ranges.size();
	}

	public Object getRangeAt(int index) {
		return ranges.get(index);
	}

	/** Returns the last range, or <code>null</code>. */
	Range last() {
		return ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
	}

	public Node getAnchorNode() {
		Range range = last();
		return range == null ? null : backward ? range.getEndContainer() : range.getStartContainer();
	}

	public int getAnchorOffset() {
		Range range = last();
		return range == null ? 0 : backward ? range.getEndOffset() : range.getStartOffset();
	}

	public Node getFocusNode() {
		Range range = last();
		return range == null ? null : backward ? range.getStartContainer() : range.getEndContainer();
	}

	public int getFocusOffset() {
		Range range = last();
		return range == null ? 0 : backward ? range.getStartOffset() : range.getEndOffset();
	}

	public boolean isCollapsed() {
		for (Range range : ranges)
			if (!range.getCollapsed())
				return false;
		return true;
	}

	public void removeAllRanges() {
		ranges.clear();
		changes++;
		backward = false;
		core.selectionChanged();
	}

	public void selectAllChildren(Node node) {
		Range range = newRange();
		range.selectNodeContents(node);
		set(range);
	}

	/** Makes the range the only one. */
	void set(Range range) {
		changes++;
		ranges.clear();
		ranges.add(range);
		backward = false;
		core.selectionChanged();
	}

	/** Returns a count that grows with every change of the ranges. */
	int changes() {
		return changes;
	}

	/** Selects from the first point to the second, when both are still in the body. */
	void restore(Node start, int startOffset, Node end, int endOffset) {
		if (!Edit.contains(core.body(), start) || !Edit.contains(core.body(), end) || startOffset > Edit.length(start)
				|| endOffset > Edit.length(end) || Edit.compare(start, startOffset, end, endOffset) > 0)
			return;
		Range range = newRange();
		range.setStart(start, startOffset);
		range.setEnd(end, endOffset);
		boolean wasBackward = backward;
		set(range);
		backward = wasBackward;
	}

	/** Selects the content of the elements from the first to the last. */
	void selectContents(Node first, Node last) {
		Range range = newRange();
		range.setStart(first, 0);
		range.setEnd(last, Edit.length(last));
		set(range);
	}

	/** Selects the nodes from the first to the last, whole. */
	void select(Node first, Node last) {
		Range range = newRange();
		range.setStartBefore(first);
		range.setEndAfter(last);
		set(range);
	}

	/** Selects each node whole, one range a node (as table cells are selected). */
	void selectEach(List<Node> nodes) {
		changes++;
		ranges.clear();
		backward = false;
		for (Node node : nodes) {
			Range range = newRange();
			range.selectNode(node);
			ranges.add(range);
		}
		core.selectionChanged();
	}

	/** Puts the caret at the start of a new document's body, telling no one yet. */
	void reset(Node body) {
		ranges.clear();
		backward = false;
		Range range = newRange();
		range.setStart(body, 0);
		range.collapse(true);
		ranges.add(range);
	}

	/** Collapses the selection to the point. */
	void collapse(Node node, int offset) {
		Range range = newRange();
		range.setStart(node, offset);
		range.collapse(true);
		set(range);
	}

	/** Moves the focus to the point, keeping the anchor. */
	void extend(Node node, int offset) {
		Node anchor = getAnchorNode();
		if (anchor == null) {
			collapse(node, offset);
			return;
		}
		int anchorOffset = getAnchorOffset();
		Range range = newRange();
		backward = Edit.compare(node, offset, anchor, anchorOffset) < 0;
		range.setStart(backward ? node : anchor, backward ? offset : anchorOffset);
		range.setEnd(backward ? anchor : node, backward ? anchorOffset : offset);
		boolean wasBackward = backward;
		set(range);
		backward = wasBackward;
	}

	private Range newRange() {
		return ((DocumentRange) core.document()).createRange();
	}

	public void deleteFromDocument() {
		core.tm.step(this::deleteContents);
	}

	/** Deletes the selected content within the body and collapses the selection where it was. */
	void deleteContents() {
		Range last = last();
		if (last == null)
			return;
		Node body = core.body();
		for (Range range : new ArrayList<Range>(ranges)) {
			if (Edit.compare(range.getStartContainer(), range.getStartOffset(), body, 0) < 0)
				range.setStart(body, 0);
			if (Edit.compare(range.getEndContainer(), range.getEndOffset(), body, Edit.length(body)) > 0)
				range.setEnd(body, Edit.length(body));
			if (!range.getCollapsed())
				range.deleteContents();
		}
		collapse(last.getStartContainer(), last.getStartOffset());
	}

	public void scrollSelectionIntoView(boolean synchronous) {
		core.view.reveal();
	}

	public Element getResizedElement() {
		return null;
	}
}
