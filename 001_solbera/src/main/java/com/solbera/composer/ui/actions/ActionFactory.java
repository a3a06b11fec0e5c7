/*
 * Holds one shared instance of each composer action; the delegates return these instances, so
 * every editor reuses the same action object, which is rebound to it through setEditor.
 */
package com.solbera.composer.ui.actions;

import com.solbera.ui.dialogs.PathHandlerProvider;

public class ActionFactory {

	/**
	 * One provider instance, shared by the hyperlink and image actions.
	 */
	static PathHandlerProvider pathHandlerProvider = new PathHandlerProvider();

	public static final InsertOrEditHyperlinkAction INSERT_EDIT_HYPERLINK = new InsertOrEditHyperlinkAction(
			pathHandlerProvider);

	public static final InsertOrEditAnchorAction INSERT_EDIT_ANCHOR = new InsertOrEditAnchorAction();

	public static final InsertOrEditImageAction INSERT_EDIT_IMAGE = new InsertOrEditImageAction(
			pathHandlerProvider);

	public static final FollowHyperlinkAction FOLLOW_HYPERLINK = new FollowHyperlinkAction();
}
