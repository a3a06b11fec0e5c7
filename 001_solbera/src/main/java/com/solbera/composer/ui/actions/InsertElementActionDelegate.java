/*
 * Base for editor contributions that insert markup into the composer. setActiveEditor resolves the
 * container of the target editor and caches its composer. The contributed action is enabled only
 * while both exist, the composer is not disposed and the container is in visual editing mode, and
 * this is rechecked on each selection change. Subclasses implement run(IAction) using the
 * insertion and paste helpers, which do nothing or return null when no composer is cached.
 */
package com.solbera.composer.ui.actions;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.ui.util.IHyperComposerContainer;
import com.solbera.ui.util.ViewManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.html.HTMLDocument;

public abstract class InsertElementActionDelegate extends Action implements
		IEditorActionDelegate {

	private HyperComposer editor;

	protected IHyperComposerContainer container;

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// When no container is found the cached composer is cleared too, so the helpers below
		// become no-ops.
		container = ViewManager.getComposerContainer(targetEditor);
		if (container != null)
			editor = container.getHyperComposer();
		else
			editor = null;
		this.update(action);
	}

	private void update(IAction action) {
		if (action != null)
			action.setEnabled(container != null && editor != null
					&& !editor.isDisposed()
					&& container.isInVisualEditingMode());
	}

	protected HyperComposer getComposer() {
		return editor;
	}

	public abstract void run(IAction action);

	protected final void insertElementAtSelection(Element element) {
		if (editor != null)
			editor.getTransactionManager().insertElementAtSelection(element,
					true);
	}

	protected final HTMLDocument getDocument() {
		return (editor != null ? editor.getDocument() : null);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		update(action);
	}

	public Element pasteHTML(String html) {
		return pasteHTML(html, false, null);
	}

	public Element pasteHTML(String html, boolean adjustSelection, String foundTagName) {
		if (editor == null)
			return null;
		com.solbera.swt.composer.ISelection sel = editor.getSelection();
		// A ranged selection is deleted first, so the paste replaces the selected content.
		if (!sel.isCollapsed())
			sel.deleteFromDocument();
		if (adjustSelection)
			container.adjustSelectionBeforePasteHTML(null);
		// With a tag name, the inserted element of that name is returned; otherwise the method
		// returns null after pasting.
		if (foundTagName != null)
			return editor.getTransactionManager()
					.pasteHTMLAndReturnInsertedTag(html, foundTagName);
		else
			editor.getTransactionManager().pasteHTML(html);
		return null;
	}
}
