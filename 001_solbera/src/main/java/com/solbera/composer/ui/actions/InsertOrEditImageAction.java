package com.solbera.composer.ui.actions;

import com.solbera.composer.ui.UIMessages;
import com.solbera.core.util.TagUtils;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;
import com.solbera.ui.dialogs.ImageDialog;
import com.solbera.ui.dialogs.PathHandlerProvider;

import org.eclipse.jface.window.Window;
import org.w3c.dom.Element;

/**
 * Inserts an image at the composer's selection, or edits the image that is selected or next to
 * the caret, with the image dialog.
 */
public class InsertOrEditImageAction extends HyperComposerAction {

	/**
	 * Command id under which the action is registered; setId in the constructor gives it to the
	 * action.
	 */
	public final static String ID = "com.solbera.composer.ui.insertOrEditImage"; //$NON-NLS-1$

	private static final String INSERT_IMAGE = UIMessages
			.getString("InsertOrEditImageAction.insertImageText"); //$NON-NLS-1$

	private static final String EDIT_IMAGE = UIMessages
			.getString("InsertOrEditImageAction.editImageText"); //$NON-NLS-1$

	/**
	 * The composer keeps the page's own src of an image under this attribute (see
	 * HTMLAttributeSubstituteHelper of com.solbera.composer.sse); what the source gets is read
	 * from it.
	 */
	private static final String WYSIWYG_SRC = "_wysiwyg_src"; //$NON-NLS-1$

	private static final String ALT = "alt"; //$NON-NLS-1$

	private Element activeImage;

	private final PathHandlerProvider pathHandlerProvider;

	public InsertOrEditImageAction(PathHandlerProvider pathHandlerProvider) {
		super(INSERT_IMAGE);
		this.pathHandlerProvider = pathHandlerProvider;
		setId(ID);
	}

	/**
	 * Recomputes enabled state, text and activeImage from the composer's selection. The action is
	 * enabled only in visual mode, with an undisposed composer and a non-null selection.
	 */
	protected void update() {
		boolean enabled = false;
		String text = INSERT_IMAGE;
		// Cleared first so that an image found for an earlier selection is never edited.
		activeImage = null;
		if (getEditor() != null) {
			if (getEditor().isInVisualEditingMode()) {
				HyperComposer composer = getEditor().getHyperComposer();
				if (composer != null && !composer.isDisposed()) {
					ISelection selection = composer.getSelection();
					if (selection != null) {
						enabled = true;
						activeImage = TagUtils.findImage(selection);
						if (activeImage != null)
							text = EDIT_IMAGE;
					}
				}
			}
		}
		setEnabled(enabled);
		setText(text);
	}

	public void run() {
		// Refreshed here because the selection may have changed since the last update, and
		// activeImage is read right after.
		update();
		if (!isEnabled())
			return;
		HyperComposer composer = getEditor().getHyperComposer();
		// Captured before the dialog opens, since any later update resets activeImage.
		Element image = activeImage;
		ImageDialog dialog = new ImageDialog(composer.getShell(),
				image != null ? ImageDialog.MODE_EDIT : ImageDialog.MODE_INSERT, pathHandlerProvider);
		if (image != null) {
			// Prefers the page's own src kept under _wysiwyg_src, and falls back to src when that
			// attribute is absent.
			dialog.setUrl(image.hasAttribute(WYSIWYG_SRC) ? image.getAttribute(WYSIWYG_SRC)
					: image.getAttribute(TagUtils.SRC));
			dialog.setAlt(image.getAttribute(ALT));
		}
		dialog.setBlockOnOpen(true);
		if (dialog.open() != Window.OK)
			return;
		if (image == null) {
			// A new image gets its attributes before it is inserted at the selection.
			image = composer.getDocument().createElement(TagUtils.IMAGE_TAG);
			setAttributes(image, dialog.getUrl(), dialog.getAlt());
			composer.getTransactionManager().insertElementAtSelection(image, true);
		} else
			setAttributes(image, dialog.getUrl(), dialog.getAlt());
	}

	/**
	 * Sets src first: on an image of the page the source takes the new value from that change,
	 * and the same value under _wysiwyg_src then changes nothing more.
	 */
	private static void setAttributes(Element image, String url, String alt) {
		image.setAttribute(TagUtils.SRC, url);
		image.setAttribute(WYSIWYG_SRC, url);
		TagUtils.setOrRemoveAttribute(image, ALT, alt);
	}
}
