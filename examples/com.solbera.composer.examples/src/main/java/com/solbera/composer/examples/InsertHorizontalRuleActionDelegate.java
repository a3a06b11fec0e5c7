package com.solbera.composer.examples;

import com.solbera.composer.ui.actions.InsertElementActionDelegate;

import org.eclipse.jface.action.IAction;
import org.w3c.dom.html.HTMLDocument;

/**
 * Inserts a horizontal line (<code>hr</code>) at the selection of the design page, replacing
 * what is selected. The base class keeps the action on the active editor's composer, enables it
 * while the design page shows, and inserts the element as one undo step, which the editor writes
 * into the source.
 */
public class InsertHorizontalRuleActionDelegate extends InsertElementActionDelegate {

	/**
	 * Without a document there is nothing to create the element in, so the action does nothing;
	 * the hr is made by that document.
	 */
	public void run(IAction action) {
		HTMLDocument document = getDocument();
		if (document != null)
			insertElementAtSelection(document.createElement("hr")); //$NON-NLS-1$
	}
}
