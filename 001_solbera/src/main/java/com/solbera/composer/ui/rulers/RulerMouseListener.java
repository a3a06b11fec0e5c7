/*
 * Turns mouse activity on a Ruler into edge drags of its parts. While no drag is active, mouseMove
 * finds the part under the pointer, records whether the pointer is within HIT_WIDTH pixels of its
 * begin or end edge, and sets a resize or arrow cursor. mouseDown over an edge starts a drag, and
 * further moves resize the part. mouseUp notifies the part and its attached neighbours, then
 * refreshes the rulers manager.
 */
package com.solbera.composer.ui.rulers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;

public class RulerMouseListener implements MouseListener, MouseMoveListener {

	private static final int HIT_WIDTH = 4;

	private Ruler ruler;

	/**
	 * Set only by mouseMove and left unchanged during a drag, so the edge grabbed at mouseDown is
	 * the one that gets resized.
	 */
	private boolean hitBegin;
	private boolean hitEnd;
	/**
	 * Distances from the pointer to the begin and end edges, taken at hover time. Subtracting them
	 * later keeps the edge from jumping to the pointer.
	 */
	private int hitDeltaBegin;
	private int hitDeltaEnd;

	private boolean startResize;
	private RulerPart part;

	/** Current cursor */
	private Cursor currentCursor;

	/** Arrow cursor */
	private final Cursor fCursorArrow;
	/** Horizontal cursor */
	private final Cursor fCursorHorizontal;
	/** Vertical cursor */
	private final Cursor fCursorVertical;

	public RulerMouseListener(Ruler ruler) {
		this.ruler = ruler;
		startResize = false;
		// System cursors belong to the display, so the listener never disposes them.
		fCursorArrow = ruler.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
		fCursorHorizontal = ruler.getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE);
		fCursorVertical = ruler.getDisplay().getSystemCursor(SWT.CURSOR_SIZENS);
		currentCursor = fCursorArrow;
	}

	/*
	 * @see MouseListener#mouseDoubleClick(MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent e) {
	}

	/*
	 * @see MouseListener#mouseDown(MouseEvent)
	 */
	public void mouseDown(MouseEvent e) {
		if (hitBegin || hitEnd) {
			startResize = true;
			if (part != null && !part.isReadOnly()) {
				doResize(e.x, e.y);
			}
		}
	}

	/*
	 * @see MouseListener#mouseUp(MouseEvent)
	 */
	public void mouseUp(MouseEvent e) {
		// Any release over an editable hovered part notifies and refreshes, even after a plain
		// click with no drag. The begin neighbour, the part and the end neighbour are notified in
		// that order.
		startResize = false;
		if (part != null && !part.isReadOnly()) {
			if (hitBegin) {
				RulerPart beginPart = part.getAttachBegin();
				if (beginPart != null) {
					beginPart.notifyListeners();
				}
			}
			part.notifyListeners();
			if (hitEnd) {
				RulerPart endPart = part.getAttachEnd();
				if (endPart != null) {
					endPart.notifyListeners();
				}
			}
			ruler.getRulersManager().refresh();
		}
	}

	private void doResize(int mouseX, int mouseY) {
		switch (ruler.getOrientation()) {
		case SWT.HORIZONTAL: {
			if (hitBegin) {
				int offset = mouseX - hitDeltaBegin + ruler.getScrollPos();
				int oldOffset = part.getOffset();
				// The end edge stays at oldOffset plus the old length, so the offset is clamped to
				// that end minus MIN_LENGTH. With offset 40 and length 60 the end is 100, and a
				// drag past it stops at 100 minus MIN_LENGTH.
				if (part.getLength() + oldOffset - offset < RulerPart.MIN_LENGTH) {
					offset = part.getLength() + oldOffset - RulerPart.MIN_LENGTH;
				}
				part.setOffset(offset);
				//recalculate width if its properly positioned and sized
				int length = part.getLength() + oldOffset - part.getOffset();
				part.setLengthInternal(length);
				ruler.redraw();
			} else if (hitEnd) {
				// The new end is the pointer minus the grab distance. With rect.x 100, width 50
				// and a grab at 147, hitDeltaEnd is -3, so a pointer at 167 puts the end at 170,
				// before scrollPos is added and the offset is subtracted.
				int length = mouseX - hitDeltaEnd + ruler.getScrollPos()
						- part.getOffset();
				part.setLength(length);
				ruler.redraw();
			}
			break;
		}
		case SWT.VERTICAL: {
			if (hitBegin) {
				int offset = mouseY - hitDeltaBegin + ruler.getScrollPos();
				int oldOffset = part.getOffset();
				if (part.getLength() + oldOffset - offset < RulerPart.MIN_LENGTH) {
					offset = part.getLength() + oldOffset - RulerPart.MIN_LENGTH;
				}
				part.setOffset(offset);
				//recalculate width if its properly positioned and sized
				int length = part.getLength() + oldOffset - part.getOffset();
				part.setLengthInternal(length);
				ruler.redraw();
			} else if (hitEnd) {
				int length = mouseY - hitDeltaEnd + ruler.getScrollPos()
						- part.getOffset();
				part.setLength(length);
				ruler.redraw();
			}
			break;
		}
		default:
			;
		}
	}

	/*
	 * @see MouseMoveListener#mouseMove(MouseEvent)
	 */
	public void mouseMove(MouseEvent e) {
		// During a drag the part and hit flags are not recomputed, so the pointer can leave the
		// part without ending the resize.
		if (startResize) {
			if (!part.isReadOnly()) {
				doResize(e.x, e.y);
			}
		} else {
			hitBegin = false;
			hitEnd = false;
			part = ruler.getPartAt(e.x, e.y);
			if (part == null || part.isReadOnly()) {
				if (currentCursor != fCursorArrow) {
					currentCursor = fCursorArrow;
					ruler.setCursor(fCursorArrow);
				}
				return;
			}
			int orientation = ruler.getOrientation();
			Rectangle rect = part.getRectangle(orientation, ruler.getScrollPos());

			switch (orientation) {
			case SWT.HORIZONTAL: {
				// With rect.x 100 and width 50, the begin zone is x 100 to 104 and the end zone is
				// 145 to 149. A part 9 pixels wide or less can hit both at once, and doResize then
				// moves the begin edge.
				hitBegin = rect.x <= e.x && rect.x + HIT_WIDTH >= e.x;
				hitEnd = rect.x + rect.width - 1 - HIT_WIDTH <= e.x
						&& rect.x + rect.width - 1 >= e.x;
				hitDeltaBegin = e.x - rect.x;
				hitDeltaEnd = e.x - rect.x - rect.width;
				break;
			}
			case SWT.VERTICAL: {
				hitBegin = rect.y <= e.y && rect.y + HIT_WIDTH >= e.y;
				hitEnd = rect.y + rect.height - 1 - HIT_WIDTH <= e.y
						&& rect.y + rect.height - 1 >= e.y;
				hitDeltaBegin = e.y - rect.y;
				hitDeltaEnd = e.y - rect.y - rect.height;
				break;
			}
			default:
				;
			}
			Cursor cursor = currentCursor;
			if (hitBegin | hitEnd) {
				switch (orientation) {
				case SWT.HORIZONTAL:
					cursor = fCursorHorizontal;
					break;
				case SWT.VERTICAL:
					cursor = fCursorVertical;
					break;
				default:
					;
				}
			} else {
				cursor = fCursorArrow;
			}
			if (currentCursor != cursor) {
				currentCursor = cursor;
				ruler.setCursor(cursor);
			}
		}
	}
}
