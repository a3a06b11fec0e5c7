/*
 * Keeps the text selection in place across reformatting of a document region. save records the
 * region's text widened by adjacent whitespace, where that widened text starts, and the current
 * selection. restore reads the widened text again after formatting, shifts each selection end by
 * its own getDelta result and applies the new selection. save must run before restore, which reads
 * the fields save sets; subclasses supply selection access and the beginUpdate and endUpdate
 * bracket.
 */
package com.solbera.composer.sse.viewer.internal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;

public abstract class ComposerSelectionSaver {
    private String oldSource;
    /**
     * Document offset where oldSource starts: the saved offset moved back over preceding
     * whitespace.
     */
    private int oldSourceOffset;
    /**
     * Set by restore, using the same widening applied to the formatted region.
     */
    private String newSource;
    private int oldSelectionOffset;
    private int oldSelectionLength;

    /**
     * Whitespace here means only space, carriage return, line feed and tab.
     */
    private static boolean isSeparator(char ch) {
        if (ch == ' ' ||
            ch == '\r' ||
            ch == '\n' ||
            ch == '\t' ) {
         return true;
        }
        return false;
    }

    /**
     * Returns the region text with the whitespace runs directly before and after it attached.
     * Reading past the document end throws BadLocationException, which ends the forward scan and
     * keeps the text built so far; null comes back only if the first read fails.
     */
    private String getDocumentLocationWithEnclosingSeparators(IDocument document, int offset, int length) {
        String result = null;
        try {
            result = document.get(offset, length);
            char ch;
            int start = offset;
            while (start > 0 && isSeparator(ch = document.getChar(--start))) {
                result = ch + result;
            }
            int i = offset + length;
            while (isSeparator(ch = document.getChar(i++))) {
                result = result + ch;
            }
        } catch (BadLocationException e) {
        }
        return result;
    }

    /**
     * Walks back over the same whitespace as the method above, so the offset lines up with the
     * first character of the widened text; at offset 0 the read before it fails and the offset
     * stays 0.
     */
    private int getLocationOffsetWithEnclosingSeparators(IDocument document, int offset) {
        int result = offset;
        try {
            while (isSeparator(document.getChar(result - 1))) {
                result--;
            }
        } catch (BadLocationException e) {
        }
        return result;
    }

    /**
     * Walks both texts together, adding one to delta for each whitespace character in newText that
     * does not match oldText, and subtracting one when the characters still differ after that.
     * Reaching offset returns the delta so far; running off either text returns the full length
     * difference. Example: old "abc", new "a bc", offset 2: at i=1 the space makes delta 1, 'b'
     * then matches, and at i=2 the result is 1.
     */
    private static int getDelta(String oldText, String newText, int offset) {
        int delta = 0;
        boolean done = false;
        for (int i=0; i<oldText.length() && !done; i++) {
            if (i >= offset) {
                // we have reached the position of cursor
                // and did not detected the final delta, so
                // we return current delta
                return delta;
            }
            if (i + delta >= newText.length()) {
                // our delta overflows actual range of the doc text
                break;
            }
            // searching
            while (newText.charAt(i + delta) != oldText.charAt(i) &&
                    isSeparator(newText.charAt(i + delta))) {
                delta++;
                if (i + delta >= newText.length()) {
                    done = true;
                    break;
                }
            }
            if (!done && i+delta >= 0 && newText.charAt(i + delta) != oldText.charAt(i)) {
                delta--;
            }
        }
        return newText.length() - oldText.length();
    }

    public void save(IDocument document, int offset, int length) {
        oldSourceOffset = getLocationOffsetWithEnclosingSeparators(document, offset);
        oldSource = getDocumentLocationWithEnclosingSeparators(document, offset, length);
        // Subclasses must return an ITextSelection or null here, or the cast fails.
        ITextSelection selection = (ITextSelection)getSelection();
        if (selection != null) {
            oldSelectionOffset = selection.getOffset();
            oldSelectionLength = selection.getLength();
        } else {
            // Without a selection the caret is taken as offset 0 with no length.
            oldSelectionOffset = oldSelectionLength = 0;
        }
    }

    /**
     * Offsets handed to getDelta are relative to oldSourceOffset. Example: a caret at 10 with
     * oldSourceOffset 8 looks up the delta at position 2, and the end is shifted by its own delta
     * in the same way.
     */
    public void restore(IDocument document, int offset, int length) {
        newSource = getDocumentLocationWithEnclosingSeparators(document, offset, length);
        int newSelectionStart = oldSelectionOffset + getDelta(oldSource, newSource, oldSelectionOffset - oldSourceOffset);
        int newSelectionEnd = oldSelectionOffset + oldSelectionLength + getDelta(oldSource, newSource, oldSelectionOffset + oldSelectionLength - oldSourceOffset);
        setSelection(new TextSelection(newSelectionStart, newSelectionEnd - newSelectionStart));
    }

    /**
     * getSelection and setSelection serve save and restore, while beginUpdate and endUpdate are
     * the bracket SourceFormatterJob calls around a batch.
     */
    protected abstract ISelection getSelection();
    protected abstract void setSelection(ISelection selection);
    public abstract void beginUpdate();
    public abstract void endUpdate();
}
