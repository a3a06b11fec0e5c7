/*
 * Carries an element to insert at the current selection, plus a flag for whether the selection is
 * to be deleted; both are stored unchanged.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;

import org.w3c.dom.Element;

public class InsertElementAtSelectionEvent extends ExtendedInsertionEvent
{

	public Element element;
	public boolean deleteSelection;
	
	public InsertElementAtSelectionEvent(Element element, boolean deleteSelection)
	{
		this.element = element;
		this.deleteSelection = deleteSelection;
	}

}
