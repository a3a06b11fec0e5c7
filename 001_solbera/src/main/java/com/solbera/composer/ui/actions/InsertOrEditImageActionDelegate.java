/*
 * Forwards the delegate's workbench action to the shared image action that ActionFactory holds.
 */
package com.solbera.composer.ui.actions;

public class InsertOrEditImageActionDelegate extends
		ComposerForwardingActionDelegate {

	protected HyperComposerAction getImplementingAction() {
		return ActionFactory.INSERT_EDIT_IMAGE;
	}
}
