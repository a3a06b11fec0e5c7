/*
 * Opens the workspace file that a hyperlink under the caret points to. update finds the anchor
 * around the composer selection, caches its href in activeRef, and builds a caption of prefix plus
 * href. It enables the action only when that href is non-empty. run refreshes this state first and
 * then resolves the href against the edited file.
 */
package com.solbera.composer.ui.actions;

import com.solbera.composer.ui.UIMessages;
import com.solbera.core.util.PathUtil;
import com.solbera.core.util.TagUtils;
import com.solbera.core.util.UIUtil;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;

public class FollowHyperlinkAction extends HyperComposerAction {

	private static final String HREF = "href";

	public final static String ID = "com.solbera.composer.ui.followHyperlink";

	public static final String COMMAND_ID = ID;

	private static final String OPEN_CAPTION = UIMessages
			.getString("FollowHyperlinkAction.text");

	private static final String OPEN_PREFIX = UIMessages
			.getString("FollowHyperlinkAction.prefix");

	protected Element activeAnchor;

	protected String activeRef;

	public FollowHyperlinkAction() {
		super(OPEN_CAPTION);
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
	}

	protected void update() {
		boolean enabled = false;
		String text = OPEN_CAPTION;
		// Cleared up front so an href from an earlier selection does not survive a failed lookup.
		activeRef = null;
		if (getEditor() != null) {
			if (getEditor().isInVisualEditingMode()) {
				HyperComposer composer = getEditor().getHyperComposer();
				if (composer != null && !composer.isDisposed()) {
					ISelection selection = composer.getSelection();
					if (selection != null) {
						activeAnchor = TagUtils.findAnchor(selection);
						if (activeAnchor != null) {
							activeRef = activeAnchor.getAttribute(HREF);
							if (activeRef != null) {
								if (activeRef.length() != 0) {
									text = OPEN_PREFIX + activeRef;
									enabled = true;
								}
							}
						}
					}
				}
			}
		}
		setEnabled(enabled);
		setText(text);
	}

	public void run() {
		// Recomputed here so the href matches the current selection rather than the last update.
		update();
		if (activeRef != null) {
			IFile file = getEditor().getFile();
			// The href is taken as a path relative to the edited file; a result that is not a
			// file, or is null, is ignored below.
			IResource res = PathUtil.getWorkspaceResourceByRelativePath(
					activeRef, file);
			if (res instanceof IFile)
				UIUtil.openFile((IFile) res);
		}
	}
}
