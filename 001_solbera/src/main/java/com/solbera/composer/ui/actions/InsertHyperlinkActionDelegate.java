/*
 * The composer is looked up from the target editor and cached. selectionChanged polls the active
 * page and rebinds only when its active editor differs from the last one seen. This lets the
 * cached composer follow the page's active editor on each selection change.
 */
package com.solbera.composer.ui.actions;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.ui.util.ViewManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLDocument;

/**
 * Inserts an empty hyperlink at the caret of the active composer, or wraps
 * the current selection in one.
 */
public class InsertHyperlinkActionDelegate implements IEditorActionDelegate {

	protected HyperComposer composer;

	/**
	 * Last active editor seen by updateEditor, used to skip rebinding when it has not changed.
	 */
	private IEditorPart oldActiveEditor;

	protected IEditorPart activeEditor;

	public void run(IAction action) {
		if (composer != null) {
			HTMLDocument document = composer.getDocument();
			HTMLAnchorElement element = (HTMLAnchorElement) document
					.createElement("a");
			element.setAttribute("href", "");
			// With nothing selected, a fixed link with an empty href and placeholder text is
			// pasted; otherwise the selection is wrapped in the new anchor.
			if (composer.getSelection().isCollapsed()) {
				composer.getTransactionManager().pasteHTML("<a href=\"\">link</a>");
			} else
				composer.getTransactionManager().insertLinkAroundSelection(
						element);
		}
	}

	public void updateEditor(IAction action) {
		IWorkbenchPage activePage = ViewManager.getActivePage();
		if (activePage != null) {
			IEditorPart activeEditor = activePage.getActiveEditor();
			if (activeEditor != oldActiveEditor) {
				this.setActiveEditor(action, activeEditor);
				oldActiveEditor = activeEditor;
			}
		}

	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		composer = ViewManager.getComposerFromEditorPart(targetEditor);
		activeEditor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		updateEditor(action);
	}
}
