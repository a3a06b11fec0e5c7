/*
 * Moves the active editor's global undo, redo, cut, copy, paste, delete and select-all handlers to
 * follow the keyboard focus of one combo. On focus gain, setActionsEditor points them at a
 * ComboTextOperationProvider that wraps the combo. On focus loss, it points them back at the
 * active editor's ITextEditor adapter and its operation target. setActionsEditor does the actual
 * retargeting for both directions.
 */
package com.solbera.composer.ui.combos;

import com.solbera.ui.richtext.actions.IRichTextAction;
import com.solbera.ui.richtext.actions.IRichTextOperationTarget;
import com.solbera.ui.util.ViewManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Redirects the global edit actions to the combo while it has focus.
 */
public class WidgetFocusKeyBindingsRemover extends FocusAdapter {

	/**
	 * The seven global action ids that are retargeted on each focus change.
	 */
	@SuppressWarnings("deprecation")
	private static final String[] ACTIONS = { ActionFactory.UNDO.getId(),
		ActionFactory.REDO.getId(), ActionFactory.CUT.getId(),
		ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(),
		ActionFactory.DELETE.getId(), ActionFactory.SELECT_ALL.getId() };

	/**
	 * One provider per combo, built in the constructor and handed to the actions on every focus
	 * gain.
	 */
	private final ComboTextOperationProvider textOperationProvider;

	public WidgetFocusKeyBindingsRemover(Combo widget) {
		textOperationProvider = new ComboTextOperationProvider(widget);
	}

	/**
	 * Sets global actions editor
	 * 
	 * @param editor
	 */
	private void setActionsEditor(ITextEditor editor,
			ITextOperationTarget richTextOperationTarget) {

		// Uses whichever editor is active at call time; if there is no active editor or no editor
		// site, no handler changes.
		IEditorPart activeEditor = ViewManager.getActiveEditor();

		if (activeEditor != null) {
			IEditorSite editorSite = activeEditor.getEditorSite();

			if (editorSite != null) {
				IActionBars actionBars = editorSite.getActionBars();

				for (int index = 0; index < ACTIONS.length; index++) {
					String id = ACTIONS[index];
					IAction action = actionBars.getGlobalActionHandler(id);

					// TextEditorAction handlers get the editor and refresh their state through
					// update; IRichTextAction handlers get only the operation target; other
					// handlers stay as they are.
					if (action instanceof TextEditorAction) {
						((TextEditorAction) action).setEditor(editor);
						((TextEditorAction) action).update();
					} else if (action instanceof IRichTextAction)
						((IRichTextAction) action)
								.setOperationTarget(richTextOperationTarget);
				}
			}
		}
	}

	/*
	 * @see FocusListener#focusGained(FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		Object operationTarget = textOperationProvider
				.getAdapter(ITextOperationTarget.class);
		// An adapter of any other type is passed on as null.
		if (!(operationTarget instanceof ITextOperationTarget))
			operationTarget = null;
		setActionsEditor(textOperationProvider, (ITextOperationTarget) operationTarget);

	}

	/*
	 * see FocusListener#focusLost(FocusEvent e)
	 */
	public void focusLost(FocusEvent e) {
		IEditorPart editorPart = ViewManager.getActivePage()
				.getActiveEditor();
		// With no active editor, the handlers keep pointing at the combo.
		if (editorPart == null)
			return;
		Object editor = editorPart.getAdapter(ITextEditor.class);

		// Only editors that adapt to ITextEditor get the handlers back.
		if (editor instanceof ITextEditor) {
			Object operationTarget = editorPart
					.getAdapter(IRichTextOperationTarget.class);
			if (!(operationTarget instanceof ITextOperationTarget))
				operationTarget = null;
			setActionsEditor((ITextEditor) editor,
					(ITextOperationTarget) operationTarget);
		}
	}
}
