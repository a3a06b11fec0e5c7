package com.solbera.composer.examples;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;
import com.solbera.ui.dialogs.ClassSelectionDialog;
import com.solbera.ui.util.ViewManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Opens the class selection dialog on the classes of the selected element, offering the classes
 * of the active page's style sheets, and puts the chosen classes on the element (or removes its
 * <code>class</code> attribute when none is chosen) as one undo step. The selected element is the
 * one the selection covers, else the element holding the caret.
 */
public class SetClassesActionDelegate implements IEditorActionDelegate {

	private static final String CLASS = "class"; //$NON-NLS-1$

	private IEditorPart editor;

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = targetEditor;
		// Sets the enabled state for the new editor at once; selectionChanged ignores its
		// selection, so null is enough.
		selectionChanged(action, null);
	}

	public void selectionChanged(IAction action, org.eclipse.jface.viewers.ISelection selection) {
		HyperComposer composer = ViewManager.getComposerFromEditorPart(editor);
		// Enabled only while the design page shows an undisposed composer, which run then uses
		// without checking.
		action.setEnabled(composer != null && !composer.isDisposed() && ViewManager.getComposerContainer(editor).isInVisualEditingMode());
	}

	public void run(IAction action) {
		HyperComposer composer = ViewManager.getComposerFromEditorPart(editor);
		Element element = selectedElement(composer.getSelection());
		if (element == null)
			return;
		ClassSelectionDialog dialog = new ClassSelectionDialog(editor.getSite().getShell());
		dialog.setValue(element.getAttribute(CLASS));
		if (dialog.open() != Window.OK)
			return;
		// Choosing no class removes the attribute rather than leaving it empty.
		if (dialog.getValue().length() > 0)
			composer.getTransactionManager().setAttribute(element, CLASS, dialog.getValue());
		else
			composer.getTransactionManager().removeAttribute(element, CLASS);
	}

	private static Element selectedElement(ISelection selection) {
		Node node = selection.getFocusNode();
		// The lower offset, so a selection made backwards picks the same child.
		int start = Math.min(selection.getAnchorOffset(), selection.getFocusOffset());
		// A selection of exactly one element child of one node selects that element: offsets 2 and
		// 3 in a p give the p's child 2.
		if (node != null && node == selection.getAnchorNode() && Math.abs(selection.getAnchorOffset() - selection.getFocusOffset()) == 1
				&& node.getChildNodes().item(start) instanceof Element)
			node = node.getChildNodes().item(start);
		// Otherwise the nearest element holding the focus, such as a text node's parent; null
		// without a focus.
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getParentNode();
		return (Element) node;
	}
}
