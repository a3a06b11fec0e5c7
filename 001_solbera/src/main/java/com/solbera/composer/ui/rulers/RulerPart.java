/*
 * Models one span of a ruler as an offset and length in content pixels, paints it as two 8-pixel
 * grabbers with a ticked bar between them, and keeps chained neighbours consistent while it is
 * resized. Parts are linked through attachBegin and attachEnd, so setLength moves the next part's
 * start and setOffset stretches the previous part, keeping shared edges together. notifyListeners
 * passes the current offset and length to each registered listener, together with the parent
 * ruler's manager. Equality and hashing use only offset and length, so sets of parts collapse
 * identical spans.
 */
package com.solbera.composer.ui.rulers;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class RulerPart {

	/**
	 * Thickness in pixels across the ruler: the height of horizontal parts and the width of
	 * vertical ones in getRectangle.
	 */
	public final static int SIZE = 13;

	public final static int MIN_LENGTH = 1;

	public final static int MIN_OFFSET = 0;
	
	private int offset;
	
	private int length;
	
	private boolean readOnly;
	
	private Set listeners;
	
	private Ruler parent;
	
	private RulerPart attachEnd;

	private RulerPart attachBegin;
			
	public RulerPart(Ruler parent, int offset, int length, boolean readOnly) {
		this.parent = parent;
		this.offset = offset;
		this.length = length;
		this.readOnly = readOnly;
		this.listeners = new LinkedHashSet();
	}
	
	void paint(GC gc, Display display, int orientation) {
		paint(gc, display, orientation, 0);
	}
	
	/**
	 * Converts to widget coordinates by subtracting the scroll position along the ruler's axis;
	 * offset 120 with scrollPos 100 on a horizontal ruler gives x 20. Any other orientation yields
	 * null.
	 */
	Rectangle getRectangle(int orientation, int scrollPos) {
		switch (orientation) {
		case SWT.HORIZONTAL:
			return new Rectangle(offset - scrollPos, 0, length, SIZE);
		case SWT.VERTICAL:
			return new Rectangle(0, offset - scrollPos, SIZE, length);
		default:
			return null;
		}
	}
	
	private ImageData rotateImage(ImageData srcData) {
		ImageData bufferData = new ImageData(srcData.height, srcData.width, srcData.depth, srcData.palette);

        for (int y = 0; y < srcData.height; y++) {
                for (int x = 0; x < srcData.width; x++) {
                	int newX = y;
                	int newY = srcData.width - x - 1;

                    bufferData.setPixel(newX, newY, srcData.getPixel(x, y));
                }
        }
        return bufferData;
	}
	
	/**
	 * Expects HORIZONTAL or VERTICAL. The pixel row or column at coordinate 0 is left undrawn,
	 * each grabber takes 8 pixels at one end, and the bar gets the length minus 16.
	 */
	void paint(GC gc, Display display, int orientation, int scrollPos) {
		gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_BORDER));
		Rectangle rect = getRectangle(orientation, scrollPos);
		switch (orientation) {
		case SWT.HORIZONTAL: 
			drawGrabber(gc, display, rect.x, rect.y + 1, 8, rect.height - 1);
			drawGrabber(gc, display, rect.x + rect.width - 8, rect.y + 1, 8, rect.height - 1);
			drawRuler(gc, display, rect.x + 8, rect.y + 1, rect.width - 16, rect.height - 1, orientation);
			break;
		case SWT.VERTICAL:
			drawGrabber(gc, display, rect.x + 1, rect.y, rect.width - 1, 8);
			drawGrabber(gc, display, rect.x + 1, rect.y + rect.height - 8, rect.width - 1, 8);
			drawRuler(gc, display, rect.x + 1, rect.y + 8, rect.width - 1, rect.height - 16, orientation);
			break;
		}
	}
	
	/**
	 * Fills a 2-pixel blue frame around a shadow-coloured inner area, then sets white dots on
	 * every second pixel; height 12 gives (12 - 4) / 2 = 4 rows of dots. The custom colour is an
	 * OS resource, so it is disposed before returning.
	 */
	private void drawGrabber(GC gc, Display display, int x, int y, int width,
			int height) {
		Color color = new Color(display, 136, 164, 228);
		gc.setBackground(color);
		gc.setForeground(color);
		gc.fillRectangle(x, y, width, height); 
		gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.fillRectangle(x + 2, y + 2, width - 4, height - 4);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		for (int j = 0; j < (height - 4) / 2; ++j) {
			for (int i = 0; i < (width - 4) / 2; ++i) {
				gc.drawPoint(x + 2 + i * 2, y + 2 + j * 2);	
			}
		}
		color.dispose();
	}
	
	/**
	 * A part shorter than 18 pixels leaves a bar under 2 pixels wide, so nothing is drawn between
	 * its grabbers.
	 */
	private void drawRuler(GC gc, Display display, int x, int y, int width,
			int height, int orientation) {
		if (width < 2 || height < 2) {
			return;
		}
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));	
		gc.fillRectangle(x, y, width, height); 
		Color border = new Color(display,136,164,228);
		gc.setForeground(border);
		gc.drawRectangle(x, y, width - 1, height - 1);
		border.dispose();
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		
		switch (orientation) {
		case SWT.HORIZONTAL:
			// Ticks sit on absolute multiples of 10 after the start, so they line up across parts;
			// x 13 gives a first tick at 20. Multiples of 20 get size 2, a 4-pixel mark, and the
			// others a 2-pixel mark, centred on the bar.
			for (int i = x + 10 - x % 10; i < x + width - 1; i += 10) {
				int size = (i % 20 == 0) ? 2 : 1;
				gc.drawLine(i, y + height / 2 - size, i, y + height / 2 + size - 1);
			}
			break;
		case SWT.VERTICAL:
			for (int j = y + 10 - y % 10; j < y + height - 1; j += 10) {
				int size = (j % 20 == 0) ? 2 : 1;
				gc.drawLine(x + width / 2 - size, j, x + width / 2 + size - 1, j);
			}
			break;
		}
	}

	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof RulerPart)) {
			return false;
		}
		RulerPart part = (RulerPart) object;
		if (part.offset == offset && part.length == length) {
			return true;
		}
		return false;
	}
	
	public int hashCode() {
		return offset + (length << 16);
	}

	int getLength() {
		return length;
	}

	/**
	 * Resizes the part and moves the start of the next part so that part's end stays fixed. With
	 * this part at 0 length 50 and the next at 50 length 30, setLength(70) moves the next part to
	 * offset 70, length 10. setLength(100) would leave it at -20, so it is clamped to length 1 at
	 * offset 79 and this part gets length 79.
	 */
	void setLength(int length) {
		if (length < MIN_LENGTH) {
			length = MIN_LENGTH;
		}
		
		if (attachEnd != null) {
			// move attached part
			int newOffset = attachEnd.getOffset() - getLength() + length;
			if (newOffset < MIN_OFFSET) {
				newOffset = MIN_OFFSET;
				length = newOffset - attachEnd.getOffset() + getLength();
				if (length < MIN_LENGTH) {
					length = MIN_LENGTH;
					newOffset = attachEnd.getOffset() - getLength() + length;
				}
			}
			int newLength = attachEnd.getLength() + attachEnd.getOffset() - newOffset;
			
			if (newLength < MIN_LENGTH) {
				newLength = MIN_LENGTH;
				newOffset = attachEnd.getLength() + attachEnd.getOffset() - newLength;
				length = newOffset - attachEnd.getOffset() + getLength(); 
			}

			attachEnd.setOffsetInternal(newOffset);
			attachEnd.setLengthInternal(newLength);
		}
		setLengthInternal(length);
	}
	
	void setLengthInternal(int length){
		this.length = length;
	}
	
	int getOffset() {
		return offset;
	}

	/**
	 * Moves the start without changing the length, so the end moves too, and keeps it at least one
	 * pixel before the next part's start. The previous part is resized so its end meets the new
	 * offset: with it at 0..50 and this part at 50, setOffset(40) gives it length 40.
	 */
	void setOffset(int offset) {
		if (attachEnd != null && offset >= attachEnd.getOffset()) {
			offset = attachEnd.getOffset() - 1;
		}
		if (attachBegin != null) {
			int newLength = attachBegin.getLength() - getOffset() + offset;
			// If the previous part would fall below MIN_LENGTH, the offset is pulled back so that
			// part keeps exactly that length, then clamped against the next part again.
			if (newLength < MIN_LENGTH) {
				newLength = MIN_LENGTH;
				offset = newLength - attachBegin.getLength() + getOffset();
				if (attachEnd != null && offset >= attachEnd.getOffset()) {
					offset = attachEnd.getOffset() - 1;
					newLength = attachBegin.getLength() - getOffset() + offset;
				}
			}
			attachBegin.setLengthInternal(newLength);
		}
		setOffsetInternal(offset);
	}

	void setOffsetInternal(int offset) {
		this.offset = offset;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void setAttachBegin(RulerPart attachBegin) {
		this.attachBegin = attachBegin;
	}
	
	public void setAttachEnd(RulerPart attachEnd) {
		this.attachEnd = attachEnd;
	}

	public RulerPart getAttachBegin(){
		return attachBegin;
	}
	
	public RulerPart getAttachEnd(){
		return attachEnd;
	}
	
	public void addListener(IRulerPartListener listener) {
		listeners.add(listener);
	}
	
	public void notifyListeners() {
		for (Iterator it = listeners.iterator(); it.hasNext(); ) {
			((IRulerPartListener) it.next()).sizeChanged(offset, length, parent.getRulersManager());
		}
	}
}
