/*
 * An IAction that can be bound to a composer container through setEditor.
 */
package com.solbera.composer.ui.actions;

import com.solbera.ui.util.IHyperComposerContainer;

import org.eclipse.jface.action.IAction;

public interface IHyperComposerAction extends IAction {

	public void setEditor(IHyperComposerContainer container);
}
