/*
 * Carries the anchor element meant to wrap the current selection as a link; the constructor only
 * stores it.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;

import org.w3c.dom.html.HTMLAnchorElement;

public class InsertLinkAroundSelectionEvent extends ExtendedInsertionEvent
{

	public HTMLAnchorElement element;

	public InsertLinkAroundSelectionEvent(HTMLAnchorElement element)
	{
		this.element = element;
	}

}
