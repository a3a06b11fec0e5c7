/*
 * Carries an HTML fragment to paste and a tag name; the constructor stores both in public fields.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;

public class PasteHTMLAndReturnInsertedTagEvent extends ExtendedInsertionEvent
{

	public String html;

	public String tagName;

	public PasteHTMLAndReturnInsertedTagEvent(String html, String tagName)
	{
		this.html = html;
		this.tagName = tagName;
	}

}
