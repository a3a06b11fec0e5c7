/*
 * Binds the shared hyperlink action from ActionFactory to this editor contribution.
 */
package com.solbera.composer.ui.actions;

public class InsertOrEditHyperlinkActionDelegate extends
		ComposerForwardingActionDelegate {
	
	protected HyperComposerAction getImplementingAction() {
		return ActionFactory.INSERT_EDIT_HYPERLINK;
	}
}
