/*
 * Inserts a hyperlink, or edits the href of the one enclosing the selection, through
 * HyperlinkDialog. The dialog is also given the names of the document's anchors. update picks the
 * mode: no enclosing anchor offers insertion, an anchor without a name attribute offers editing,
 * and a named anchor disables the action. run recomputes that state first and then calls
 * editAnchor or doInsert.
 */
package com.solbera.composer.ui.actions;

import com.solbera.composer.ui.UIMessages;
import com.solbera.core.util.DomUtils;
import com.solbera.core.util.TagUtils;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;
import com.solbera.ui.dialogs.HyperlinkDialog;
import com.solbera.ui.dialogs.PathHandlerProvider;
import com.solbera.ui.util.IHyperComposerContainer;
import com.solbera.utils.xml.XmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLDocument;

public class InsertOrEditHyperlinkAction extends HyperComposerAction {

	public final static String ID = "com.solbera.composer.ui.insertOrEditHyperlink";

	public static final String COMMAND_ID = "com.solbera.composer.ui.hyperlinkCommand";

	private static final String EDIT_ANCHOR = UIMessages
			.getString("InsertOrEditHyperlinkAction.editAnchorText");

	private static final String EDIT_HYPERLINK = UIMessages
			.getString("InsertOrEditHyperlinkAction.editHyperlinkText");

	private static final String INSERT_HYPERLINK = UIMessages
			.getString("InsertOrEditHyperlinkAction.insertHyperlinkText");

	/**
	 * Anchor found around the selection on the last update; run relies on it to decide between
	 * editing and inserting.
	 */
	private Element activeAnchor;

	/**
	 * Handed to every HyperlinkDialog this action opens.
	 */
	private final PathHandlerProvider pathHandlerProvider;

	public InsertOrEditHyperlinkAction(PathHandlerProvider pathHandlerProvider) {
		super(EDIT_HYPERLINK);
		this.pathHandlerProvider = pathHandlerProvider;
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
	}

	protected void update() {
		boolean enabled = false;
		String text = INSERT_HYPERLINK;
		if (getEditor() != null) {
			if (getEditor().isInVisualEditingMode()) {
				HyperComposer composer = getEditor().getHyperComposer();
				if (composer != null && !composer.isDisposed()) {
					ISelection selection = composer.getSelection();
					if (selection != null) {
						enabled = true;
						activeAnchor = TagUtils.findAnchor(selection);
						if (activeAnchor != null) {
							NamedNodeMap attributes = activeAnchor
									.getAttributes();
							Node item = attributes.getNamedItem("name");
							if (item == null) {
								text = EDIT_HYPERLINK;
								enabled = true;
							} else {
								text = EDIT_ANCHOR;
								enabled = false;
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
		update();
		if (!isEnabled())
			return;
		HyperComposer composer = getEditor().getHyperComposer();
		if (composer != null)
			if (activeAnchor != null)
				editAnchor(getEditor(), activeAnchor, pathHandlerProvider);
			else
				doInsert(composer);
	}

	public static void editAnchor(IHyperComposerContainer editor,
			final Element anchor, PathHandlerProvider pathHandlerProvider) {
		NamedNodeMap attributes = anchor.getAttributes();
		Node item = attributes.getNamedItem("name");
		// Named anchors are left alone by this hyperlink editor.
		if (item != null)
			return;

		final HyperComposer composer = editor.getHyperComposer();

		String url = anchor.getAttribute("href");
		String[] anchors = getAnchors(composer);
		HyperlinkDialog dialog = new HyperlinkDialog(composer.getShell(), url,
				HyperlinkDialog.MODE_EDIT, pathHandlerProvider, anchors);
		dialog.setBlockOnOpen(true);
		dialog.open();
		int returnCode = dialog.getReturnCode();

		// Cancel leaves the link as it was; any other return code falls through.
		if (returnCode == IDialogConstants.CANCEL_ID) {
			return;
		}
		url = dialog.getValue().trim();

		// The remove button or a blank URL unwraps the anchor via DomUtils. That DOM change is
		// deferred through asyncExec onto the display's event loop, so it runs after this method
		// returns.
		if (returnCode == HyperlinkDialog.ID_REMOVE
				|| url.length() == 0) { // process "Remove link" button
			composer.getDisplay().asyncExec(new Runnable() {
				public void run() {
					DomUtils.removeContainerKeepingContents(composer, anchor);
				}
			});
			return;
		}
		// Otherwise the trimmed URL replaces the href, so " docs/a.html " is stored as
		// "docs/a.html".
		anchor.setAttribute("href", url);
	}

	private void doInsert(HyperComposer composer) {
		String[] anchors = getAnchors(composer);
		HyperlinkDialog dialog = new HyperlinkDialog(composer.getShell(), "",
				HyperlinkDialog.MODE_INSERT, pathHandlerProvider, anchors);

		dialog.setBlockOnOpen(true);
		dialog.open();
		// Only OK proceeds, and a blank URL after trimming inserts nothing.
		if (dialog.getReturnCode() != Dialog.OK) {
			return;
		}
		String url = dialog.getValue().trim();
		if (url.length() == 0)
			return;

		// A collapsed caret has no text to wrap, so a new A element holding prompt text is pasted
		// and its contents selected.
		if (composer.getSelection().isCollapsed()) {

			XmlStringBuilder frag = new XmlStringBuilder(2, 0);
			frag.startTag("A", false);
			frag.addAttribute("href", url);
			frag.addContent(UIMessages
					.getString("InsertOrEditHyperlinkAction.enterHyperlinkTextPrompt"));
			frag.endTag();

			Element anchor = composer.getTransactionManager()
					.pasteHTMLAndReturnInsertedTag(frag.toString(), "A");
			// If the paste does not report an A element, the selection is left as it is.
			if (anchor != null) {
				composer.getSelection().selectAllChildren(anchor);
			}

		} else {
			// A ranged selection is wrapped in a fresh A element carrying the URL.
			HTMLDocument document = composer.getDocument();
			HTMLAnchorElement element = (HTMLAnchorElement) document
					.createElement("A");
			element.setAttribute("href", url);
			composer.getTransactionManager().insertLinkAroundSelection(element);
		}
	}

	/**
	 * Collects the name of each item in the document's anchors collection that is an
	 * HTMLAnchorElement, in collection order. For a page with anchors named top and end, the
	 * dialog receives {"top", "end"}.
	 */
	private static String[] getAnchors(HyperComposer composer) {
		List anchorsList = new ArrayList();
		HTMLCollection anchorsCollection = composer.getDocument().getAnchors();
		for (int i = 0; i < anchorsCollection.getLength(); i++)
			if (anchorsCollection.item(i) instanceof HTMLAnchorElement)
				anchorsList.add(((HTMLAnchorElement) anchorsCollection.item(i))
						.getName());
		return (String[]) anchorsList.toArray(new String[anchorsList.size()]);
	}
}
