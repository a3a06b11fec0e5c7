/*
 * Base for composer actions. setEditor stores the container and immediately calls the update hook,
 * which is empty here and overridden by subclasses to recompute enabled state and caption.
 */
package com.solbera.composer.ui.actions;

import com.solbera.ui.util.IHyperComposerContainer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class HyperComposerAction extends Action implements IHyperComposerAction {

	/**
	 * Null until setEditor is called.
	 */
	private IHyperComposerContainer editor;

	public IHyperComposerContainer getEditor() {
		return editor;
	}

	public void setEditor(IHyperComposerContainer newEditor) {
		this.editor = newEditor;
		update();
	}

	protected void update() {
	}

	public HyperComposerAction() {
		super();
	}

	public HyperComposerAction(String text, ImageDescriptor image) {
		super(text, image);
	}

	public HyperComposerAction(String text, int style) {
		super(text, style);
	}

	public HyperComposerAction(String text) {
		super(text);
	}

}
