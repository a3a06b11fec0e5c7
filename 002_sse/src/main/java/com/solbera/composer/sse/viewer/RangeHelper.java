package com.solbera.composer.sse.viewer;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;

/**
 * Class that provides methods to get a <code>Range</code> for different
 * kind of objects.
 * 
 */
public class RangeHelper {

  /**
   * This class represents a <code>Range</code>.
   *  
   */
  public static class Range {
    /**
     * start and end are both offsets. The constructor accepts any pair, so getLength is negative
     * when end is less than start.
     */
    private int start;

    private int end;

    public Range(int start, int end) {
      this.start = start;
      this.end = end;
    }

    public int getStart() {
      return start;
    }

    public int getEnd() {
      return end;
    }

    /**
     * Return the length of the <code>Range</code>
     */
    public int getLength() {
      return end - start;
    }

    /**
     * Make the union of this <code>Range</code> and the given one and store it.
     * 
     * @param another Some other <code>Range</code>.
     */
    public void unite(Range another) {
      // The result spans both ranges and any gap between them, e.g. [2,5] with [8,10] gives
      // [2,10], length 8.
      start = Math.min(start, another.start);
      end = Math.max(end, another.end);
    }
  }

  /**
   * Return a <code>Range</code> for a given <code>IndexedRegion</code>.
   */
  public static Range getRange(IndexedRegion region) {
    int start = region.getStartOffset();
    int end = region.getEndOffset();
    return new Range(start, end);
  }

  /**
   * Return a <code>Range</code> for a given <code>ITextRegion</code>. 
   */
  public static Range getRange(ITextRegion region) {
    int start = region.getStart();
    int end = region.getEnd();
    return new Range(start, end);
  }

  /**
   * Return a <code>Range</code> for a given <code>IRegion</code>.
   */
  public static Range getRange(IRegion region) {
    int start = region.getOffset();
    // IRegion holds offset and length, so end is their sum, e.g. offset 3 and length 4 give end 7.
    int end = region.getLength() + start;
    return new Range(start, end);
  }

  /**
   * Return a <code>Range</code> for a given <code>ITextSelection</code>.
   */
  public static Range getRange(ITextSelection selection) {
    int start = selection.getOffset();
    int length = selection.getLength();
    return new Range(start, start + length);
  }

  /**
   * Return a <code>Range</code> for a given region.
   * 
   * @param region A region for which the <code>Range</code> is needed.
   * @return A <code>Range</code> for the given region or <code>null</code>
   * if the argument is not recognized as a region.
   */
  public static Range getRegionRange(Object region) {
    // The checks run in order, so an object implementing several region types is measured as an
    // IndexedRegion first. Null and unrecognized objects give null.
    if (region instanceof IndexedRegion)
      return getRange((IndexedRegion)region);
    if (region instanceof ITextRegion)
      return getRange((ITextRegion)region);
    if (region instanceof IRegion)
      return getRange((IRegion)region);
    return null;
  }

}
