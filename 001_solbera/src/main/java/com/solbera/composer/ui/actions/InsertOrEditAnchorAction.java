/*
 * Inserts a named anchor or renames the one enclosing the selection. update decides the mode: with
 * no enclosing anchor it offers insertion, and with an anchor carrying a name attribute it offers
 * editing. An enclosing anchor without a name disables the action. run recomputes that state and
 * dispatches to editAnchor or doInsert; both prompt with a blocking input dialog and change
 * nothing when it is cancelled.
 */
package com.solbera.composer.ui.actions;

import com.solbera.composer.ui.UIMessages;
import com.solbera.core.util.TagUtils;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.IMutationListener;
import com.solbera.swt.composer.ISelection;
import com.solbera.swt.composer.MutationAdapter;
import com.solbera.swt.composer.MutationEvent;
import com.solbera.ui.util.IHyperComposerContainer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLDocument;

public class InsertOrEditAnchorAction extends HyperComposerAction {

	public final static String ID = "com.solbera.composer.ui.insertOrEditAnchor";

	public static final String COMMAND_ID = "com.solbera.composer.ui.anchorCommand";

	private static final String EDIT_ANCHOR = UIMessages
			.getString("InsertOrEditHyperlinkAction.editAnchorText");

	private static final String INSERT_ANCHOR = UIMessages
			.getString("InsertOrEditAnchorAction.insertAnchorText");

	/**
	 * Anchor enclosing the selection as of the last update; run uses it to choose editing over
	 * insertion.
	 */
	private Element activeAnchor;

	public InsertOrEditAnchorAction() {
		super(EDIT_ANCHOR);
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
	}

	protected void update() {
		boolean enabled = false;
		String text = INSERT_ANCHOR;
		if (getEditor() != null) {
			if (getEditor().isInVisualEditingMode()) {
				HyperComposer composer = getEditor().getHyperComposer();
				if (composer != null && !composer.isDisposed()) {
					ISelection selection = composer.getSelection();
					if (selection != null) {
						// Any live selection enables insertion; the anchor checks below may switch
						// to editing or disable the action.
						enabled = true;
						activeAnchor = TagUtils.findAnchor(selection);
						if (activeAnchor != null) {
							NamedNodeMap attributes = activeAnchor
									.getAttributes();
							Node item = attributes.getNamedItem("name");
							if (item != null) {
								text = EDIT_ANCHOR;
							} else {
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
				editAnchor(getEditor(), activeAnchor);
			else
				doInsert(composer);
	}

	/**
	 * Elements without a name attribute are left untouched; the dialog is prefilled with the
	 * current name.
	 */
	public static void editAnchor(IHyperComposerContainer editor,
			Element element) {
		NamedNodeMap attributes = element.getAttributes();
		Node item = attributes.getNamedItem("name");
		if (item == null)
			return;
		String value = item.getNodeValue();
		InputDialog dialog;
		dialog = new InputDialog(null, UIMessages
				.getString("InsertOrEditAnchorAction.editDialog.title"),
				UIMessages.getString("InsertOrEditAnchorAction.editDialog.message"),
				value, null);
		dialog.setBlockOnOpen(true);
		if (dialog.open() == Dialog.CANCEL)
			return;
		String name = dialog.getValue();
		element.setAttribute("NAME", name);
	}

	private void doInsert(HyperComposer composer) {

		InputDialog dialog = new InputDialog(null,
				UIMessages.getString("InsertOrEditAnchorAction.insertDialog.title"),
				UIMessages
						.getString("InsertOrEditAnchorAction.insertDialog.message"), null,
				null);
		dialog.setBlockOnOpen(true);
		if (dialog.open() == Dialog.CANCEL)
			return;
		// Whitespace is trimmed, and a blank name inserts nothing.
		String name = dialog.getValue().trim();
		if (name.length() == 0)
			return;
		HTMLDocument document = composer.getDocument();
		HTMLAnchorElement element = (HTMLAnchorElement) document
				.createElement("A");
		element.setAttribute("NAME", name);
		// An href is set for the wrapping call and removed from the inserted node afterwards,
		// leaving only the name on it.
		element.setHref("");
		// A one-slot array lets the anonymous listener hand back the node it saw; if several A
		// nodes are reported, the last one wins.
		final Element[] newEl = new Element[1];
		// Captures the anchor element actually inserted into the document
		IMutationListener listener = new MutationAdapter() {
			public void nodeInserted(MutationEvent event) {
				Node targetNode = event.getTargetNode();
				if (targetNode instanceof Element) {
					Element element = (Element) targetNode;
					if (element.getNodeName().equals("A"))
						newEl[0] = element;
				}
			}
		};
		// The listener is attached only for the insert call, so only nodes reported during that
		// call are captured.
		composer.addMutationListener(listener);
		composer.getTransactionManager().insertLinkAroundSelection(element);
		composer.removeMutationListener(listener);
		// If no A element was reported, the href stays in place.
		if (newEl[0] != null) {
			newEl[0].removeAttribute("href");
		}
	}
}
