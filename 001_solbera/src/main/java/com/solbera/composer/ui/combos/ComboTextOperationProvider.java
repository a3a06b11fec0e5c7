package com.solbera.composer.ui.combos;

import com.solbera.ui.util.ViewManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Stands for a combo as the text editor of the global edit actions while the combo has focus
 * (see WidgetFocusKeyBindingsRemover): its ITextOperationTarget adapter cuts, copies, pastes,
 * deletes and selects all in the combo's text. It is no editor of the workbench: it is never
 * opened, and its site is that of the active editor.
 */
public class ComboTextOperationProvider extends EditorPart implements ITextEditor {

	private final Combo combo;

	private final ITextOperationTarget target = new ITextOperationTarget() {

		// A disposed combo allows nothing. Cut, paste and delete need a combo without READ_ONLY,
		// and cut and copy need a non-empty selection.
		public boolean canDoOperation(int operation) {
			if (combo.isDisposed())
				return false;
			Point selection = combo.getSelection();
			boolean editable = (combo.getStyle() & SWT.READ_ONLY) == 0;
			switch (operation) {
				case CUT:
					return editable && selection.x != selection.y;
				case COPY:
					return selection.x != selection.y;
				case PASTE:
					return editable;
				case DELETE:
					// With no selection, delete needs a character after the caret. For text "ab"
					// with the caret at 2, it is disabled.
					return editable && (selection.x != selection.y || selection.x < combo.getText().length());
				case SELECT_ALL:
					return true;
				default:
					return false;
			}
		}

		public void doOperation(int operation) {
			// Checked again so that a direct call never cuts from a read-only combo or deletes
			// past the end.
			if (!canDoOperation(operation))
				return;
			switch (operation) {
				case CUT:
					combo.cut();
					break;
				case COPY:
					combo.copy();
					break;
				case PASTE:
					combo.paste();
					break;
				case DELETE:
					delete();
					break;
				case SELECT_ALL:
					combo.setSelection(new Point(0, combo.getText().length()));
					break;
			}
		}
	};

	public ComboTextOperationProvider(Combo combo) {
		this.combo = combo;
	}

	/**
	 * Deletes the selected text, or the character after the caret when none is selected.
	 */
	private void delete() {
		String text = combo.getText();
		Point selection = combo.getSelection();
		// Example: for text "hello", selection (1,3) leaves "hlo", and a caret at 1 with no
		// selection leaves "hllo".
		int end = selection.x != selection.y ? selection.y : selection.x + 1;
		combo.setText(text.substring(0, selection.x) + text.substring(end));
		// The caret is left where the removed text began.
		combo.setSelection(new Point(selection.x, selection.x));
	}

	public Object getAdapter(Class adapter) {
		if (ITextOperationTarget.class.equals(adapter))
			return target;
		return super.getAdapter(adapter);
	}

	/**
	 * The edit actions take the shell of their editor's site: that of the active editor.
	 */
	public IWorkbenchPartSite getSite() {
		// Null when no editor is active, and then the actions have no site.
		IEditorPart editor = ViewManager.getActiveEditor();
		return editor != null ? editor.getSite() : null;
	}

	public boolean isEditable() {
		return (combo.getStyle() & SWT.READ_ONLY) == 0;
	}

	/**
	 * Never opened as a part, so init and createPartControl do nothing.
	 */
	public void init(IEditorSite site, IEditorInput input) {
	}

	public void createPartControl(Composite parent) {
	}

	public void setFocus() {
		combo.setFocus();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * There is no document, action or highlight range here; only the ITextOperationTarget adapter
	 * does any work.
	 */
	public IDocumentProvider getDocumentProvider() {
		return null;
	}

	public void close(boolean save) {
	}

	public void doRevertToSaved() {
	}

	public void setAction(String actionID, IAction action) {
	}

	public IAction getAction(String actionId) {
		return null;
	}

	public void setActionActivationCode(String actionId, char activationCharacter, int activationKeyCode,
			int activationStateMask) {
	}

	public void removeActionActivationCode(String actionId) {
	}

	public boolean showsHighlightRangeOnly() {
		return false;
	}

	public void showHighlightRangeOnly(boolean showHighlightRangeOnly) {
	}

	public void setHighlightRange(int offset, int length, boolean moveCursor) {
	}

	public IRegion getHighlightRange() {
		return null;
	}

	public void resetHighlightRange() {
	}

	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	public void selectAndReveal(int offset, int length) {
	}
}
