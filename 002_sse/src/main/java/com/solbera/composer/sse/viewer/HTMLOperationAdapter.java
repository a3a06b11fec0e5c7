/*
 * Extends the rich-text operation adapter so that select-all covers the body's content: it
 * replaces the composer selection with one range from before the body's first child to after its
 * last. Every other operation goes to the superclass.
 */
package com.solbera.composer.sse.viewer;

import com.solbera.composer.ui.wrappers.DocumentRangeWrapper;
import com.solbera.composer.ui.wrappers.RangeWrapper;
import com.solbera.composer.ui.wrappers.SelectionWrapper;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.ui.richtext.actions.RichTextOperationAdapter;
import com.solbera.ui.util.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Rich text operation adapter for HTML with SSE.
 *
 */
public class HTMLOperationAdapter extends RichTextOperationAdapter {

	public HTMLOperationAdapter(HyperComposer composer) {
		super(composer);
	}

	@Override
	public void doOperation(int operation) {
		// Select the whole body content
		if (operation == SELECT_ALL) {
			HyperComposer composer = getComposer();
			Object documentObject = composer.getDocument();
			if ( documentObject != null ) {
				// The cast assumes the composer's document object is a DOM Document.
				Node composerBody = DOMUtil.getBody((Document)documentObject);
				Node composerStart = composerBody.getFirstChild();
				Node composerEnd = composerBody.getLastChild();
				// An empty body leaves the current selection unchanged.
				if (composerStart != null && composerEnd != null) {
					RangeWrapper range = new DocumentRangeWrapper(documentObject).createRange();
					// Setting the boundaries before the first and after the last child keeps whole
					// top-level nodes, including leading and trailing text, inside the range.
					range.setStartBefore(composerStart);
					range.setEndAfter(composerEnd);
					
					composer.getSelection().removeAllRanges();
					new SelectionWrapper(composer.getSelection()).addRange(range);
				}
			}
		} else {
			super.doOperation(operation);
		}
	}

}
