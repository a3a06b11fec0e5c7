package com.solbera.composer.ui.combos;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.ui.util.ViewManager;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * A combo of a tool bar that works on the composer of the active editor. While the combo has
 * focus, the global edit actions (cut, copy, paste, ...) work on its text.
 */
public abstract class RichTextCombo extends ControlContribution {

	private final String tooltip;

	private final int style;

	/** the combo, made by createControl */
	protected Combo combo;

	/** the composer of the editor set with setEditorPart, or null */
	protected HyperComposer editor;

	/**
	 * @param id the id of the contribution item
	 * @param tooltip the tool tip of the combo
	 * @param style the SWT style of the combo
	 */
	public RichTextCombo(String id, String tooltip, int style) {
		super(id);
		this.tooltip = tooltip;
		this.style = style;
	}

	protected Control createControl(Composite parent) {
		// combo stays null until createControl has run, so subclasses check it before use.
		combo = new Combo(parent, style);
		combo.setToolTipText(tooltip);
		// Per the provider's doc, this listener makes the global edit actions work on the combo's
		// text while it has focus.
		combo.addFocusListener(new WidgetFocusKeyBindingsRemover(combo));
		return combo;
	}

	/**
	 * Sets the editor whose composer the combo works on.
	 * 
	 * @param editorPart the active editor, or null
	 */
	public void setEditorPart(IEditorPart editorPart) {
		// Null when the part holds no composer; the combo then has nothing to work on.
		editor = ViewManager.getComposerFromEditorPart(editorPart);
	}

	/**
	 * Shows in the combo what the composer's selection holds.
	 */
	public abstract void updateSelection();
}
