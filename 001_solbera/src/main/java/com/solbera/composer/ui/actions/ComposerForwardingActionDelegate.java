/*
 * Each subclass picks one shared action from ActionFactory. Every workbench callback first
 * refreshes that action, by binding it to an editor, running it or updating it. It then copies the
 * action's enabled flag onto the contributed IAction, so the menu or toolbar item follows the
 * action's own checks.
 */
package com.solbera.composer.ui.actions;

import com.solbera.ui.util.IHyperComposerContainer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Editor action delegate that forwards to a shared
 * {@link HyperComposerAction} and mirrors its enabled state onto the
 * contributed action.
 */
public abstract class ComposerForwardingActionDelegate implements
		IEditorActionDelegate {

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// The cast requires every editor this delegate is bound to to implement
		// IHyperComposerContainer; setEditor also triggers the action's update.
		getImplementingAction()
				.setEditor((IHyperComposerContainer) targetEditor);
		copyStateToAction(action);
	}

	public void run(IAction action) {
		getImplementingAction().run();
		copyStateToAction(action);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		getImplementingAction().update();
		copyStateToAction(action);
	}

	protected abstract HyperComposerAction getImplementingAction();

	private void copyStateToAction(IAction action) {
		action.setEnabled(getImplementingAction().isEnabled());
	}
}
