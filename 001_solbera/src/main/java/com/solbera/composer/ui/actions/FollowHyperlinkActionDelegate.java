/*
 * Binds the shared follow-hyperlink action from ActionFactory to this editor contribution.
 */
package com.solbera.composer.ui.actions;

public class FollowHyperlinkActionDelegate extends
		ComposerForwardingActionDelegate {

	protected HyperComposerAction getImplementingAction() {
		return ActionFactory.FOLLOW_HYPERLINK;
	}

}
