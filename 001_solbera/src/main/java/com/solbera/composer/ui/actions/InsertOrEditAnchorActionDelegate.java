/*
 * Binds the shared anchor action from ActionFactory to this editor contribution.
 */
package com.solbera.composer.ui.actions;

public class InsertOrEditAnchorActionDelegate extends
		ComposerForwardingActionDelegate {
	
	protected HyperComposerAction getImplementingAction() {
		return ActionFactory.INSERT_EDIT_ANCHOR;
	}

}
