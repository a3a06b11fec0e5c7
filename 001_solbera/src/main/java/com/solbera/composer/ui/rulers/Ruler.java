/*
 * SWT canvas that draws a strip of resizable ruler parts along one edge, either horizontal or
 * vertical. It paints each part itself and hands mouse handling to a RulerMouseListener. That
 * listener uses getPartAt, the scroll position and the rulers manager to hit-test, resize and
 * refresh. The parts collection and scrollPos are the shared state, and each part turns them into
 * a rectangle for painting and hit-testing.
 */
package com.solbera.composer.ui.rulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Ruler extends Canvas {

  /**
   * Default size in pixels.
   */
  public static final int SIZE= 14;

  private static final String FONT_NAME= "Arial"; 

  private class DOMViewerRulerPaintListener implements PaintListener {
    /*
     * @see PaintListener#paintControl(PaintEvent)
     */
    public void paintControl(PaintEvent e) {
      GC gc= e.gc;
      // Clears the whole client area first. getBounds is in parent coordinates, so x and y are
      // reset to 0 to fill from the canvas's own origin.
      gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
      Rectangle rect= getBounds();
      rect.x= 0;
      rect.y= 0;
      gc.fillRectangle(rect);
      
      gc.setFont(fFont);

      for (Iterator it= parts.iterator(); it.hasNext();) {
        RulerPart part= (RulerPart) it.next();
        part.paint(gc, getDisplay(), orientation, scrollPos);
      }
    }
  }

  /** Orientation, value is either SWT.VERTICAL or SWT.HORIZONTAL */
  private int orientation;
  /** Scroll position of ruler, relative to document. */
  private int scrollPos;
  /** Collections of ruler parts to display */
  private Collection parts;
	/** Rulers manager */
	private RulersManager rulersManager;

  private final Font fFont;
  
  public Ruler(Composite parent, int style, int orientation) {
    super(parent, style);
    this.orientation= orientation;
    scrollPos= 0;
    parts= new ArrayList();
    // The font is created for each ruler and freed by the dispose listener added below.
    this.fFont= new Font(getDisplay(), FONT_NAME, 8, SWT.NONE);
    
    GridData layoutData;
    // The orientation fixes the strip's thickness at SIZE pixels while it stretches along its
    // length. Any other value throws before any listener is added.
    switch (orientation) {
      case SWT.HORIZONTAL:
        layoutData= new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        layoutData.heightHint= SIZE;
        break;
      case SWT.VERTICAL:
        layoutData= new GridData(SWT.BEGINNING, SWT.FILL, false, true);
        layoutData.widthHint= SIZE;
        break;
      default:
        throw new IllegalStateException("Illegal orientation value");
    }
    setLayoutData(layoutData);
    addPaintListener(new DOMViewerRulerPaintListener());
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        fFont.dispose();
      }
    });
    // One instance handles both clicks and moves, because the hover state set in mouseMove is read
    // by mouseDown and mouseUp.
    RulerMouseListener mouseListener= new RulerMouseListener(this);
    addMouseListener(mouseListener);
    addMouseMoveListener(mouseListener);
  }
  
  /**
   * @return the ruler parts
   */
  public Collection getParts() {
    return parts;
  }
  
  /**
   * @param parts The parts to set.
   */
  public void setParts(Collection parts) {
    // Replaces the collection without a redraw, unlike setScrollPos.
    this.parts= parts;
  }
  
  public RulerPart getPartAt(int x, int y) {
    // Returns the first part in iteration order whose rectangle, shifted by the current scroll
    // position, contains the point, or null if none does.
    for (Iterator it= parts.iterator(); it.hasNext();) {
      RulerPart part= (RulerPart) it.next();
      Rectangle rect= part.getRectangle(orientation, scrollPos);
      if (rect.contains(x, y))
        return part;
    }
    return null;
  }
  
  /**
   * @return the scroll position
   */
  public int getScrollPos() {
    return scrollPos;
  }
  
  /**
   * @param scrollPos The scrollPos to set.
   */
  public void setScrollPos(int scrollPos) {
    this.scrollPos= scrollPos;
    redraw();
  }

  /**
   * @return the orientation
   */
  public int getOrientation() {
    return orientation;
  }

	/**
	 * @return the rulers manager
	 */
	public RulersManager getRulersManager() {
		return rulersManager;
	}

	/**
	 * @param rulersManager the rulers manager to set
	 */
	public void setRulersManager(RulersManager rulersManager) {
		// Must be set before the user releases the mouse over an editable part, since
		// RulerMouseListener.mouseUp calls refresh on it.
		this.rulersManager = rulersManager;
	}
}
