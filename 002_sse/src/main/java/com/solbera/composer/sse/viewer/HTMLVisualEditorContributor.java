package com.solbera.composer.sse.viewer;

import com.solbera.composer.ui.combos.TagClassCombo;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;
import com.solbera.swt.composer.ISelectionListener;
import com.solbera.ui.richtext.actions.IActionObserver;
import com.solbera.ui.richtext.actions.RichTextAction;
import com.solbera.ui.richtext.actions.RichTextActionsHelper;
import com.solbera.ui.util.IHyperComposerContainer;
import com.solbera.ui.util.ViewManager;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Contributes the rich-text actions (Format menu and tool bar) and the CSS class combo
 * to the visual HTML editor, and keeps them on the active editor and its selection.
 */
public class HTMLVisualEditorContributor extends MultiPageEditorActionBarContributor
		implements ISelectionListener, IActionObserver {

	private FormatActions formatActions;
	private TagClassCombo classCombo;
	private IEditorPart editor;
	private HyperComposer composer;

	/**
	 * The rich-text actions, with access to the collection the helper holds.
	 */
	private static class FormatActions extends RichTextActionsHelper {
		FormatActions(IActionBars bars) {
			super(bars);
		}

		Collection getActions() {
			return actions;
		}
	}

	public void init(IActionBars bars) {
		// Each action reports its finished commands to complete, which updates every action and
		// the combo.
		formatActions = new FormatActions(bars);
		for (Iterator it = formatActions.getActions().iterator(); it.hasNext();)
			((RichTextAction) it.next()).setActionListener(this);
		classCombo = new TagClassCombo("com.solbera.composer.sse.classCombo", "CSS class"); //$NON-NLS-1$ //$NON-NLS-2$
		// super.init runs last because it contributes the menu and tool bar, which use the actions
		// and the combo created above.
		super.init(bars);
	}

	public void contributeToMenu(IMenuManager menu) {
		MenuManager format = new MenuManager("F&ormat", "com.solbera.composer.sse.format"); //$NON-NLS-1$ //$NON-NLS-2$
		for (Iterator it = formatActions.getActions().iterator(); it.hasNext();) {
			IAction action = (IAction) it.next();
			// The Format menu takes actions with no definition id or one under "format.". The tool
			// bar takes only "format." ids that have an image.
			if (action.getActionDefinitionId() == null || action.getActionDefinitionId().startsWith("format.")) //$NON-NLS-1$
				format.add(action);
		}
		menu.insertAfter(IWorkbenchActionConstants.M_EDIT, format);
	}

	public void contributeToToolBar(IToolBarManager toolBar) {
		toolBar.add(classCombo);
		for (Iterator it = formatActions.getActions().iterator(); it.hasNext();) {
			IAction action = (IAction) it.next();
			if (action.getImageDescriptor() != null && action.getId().startsWith("format.")) //$NON-NLS-1$
				toolBar.add(action);
		}
	}

	public void setActiveEditor(IEditorPart part) {
		editor = part;
		// A disposed composer is skipped when the listener is removed from the previous editor.
		if (composer != null && !composer.isDisposed())
			composer.removeSelectionListener(this);
		composer = ViewManager.getComposerFromEditorPart(part);
		if (composer != null)
			composer.addSelectionListener(this);
		classCombo.setEditorPart(part);
		// super.setActiveEditor runs last: for a multi-page editor it calls setActivePage, which
		// reads editor.
		super.setActiveEditor(part);
	}

	/**
	 * On the design page (no nested editor) the rich-text actions work on the composer; on the
	 * source page the edit actions are the text editor's and the others are disabled.
	 */
	public void setActivePage(IEditorPart activeEditor) {
		IActionBars bars = getActionBars();
		for (Iterator it = formatActions.getActions().iterator(); it.hasNext();) {
			IAction action = (IAction) it.next();
			// The source page's action of the same id handles it when one exists; otherwise the
			// rich-text action stays the handler.
			IAction textAction = activeEditor instanceof ITextEditor ? ((ITextEditor) activeEditor).getAction(action.getId()) : null;
			bars.setGlobalActionHandler(action.getId(), textAction != null ? textAction : action);
		}
		IHyperComposerContainer container = ViewManager.getComposerContainer(editor);
		// Actions get the editor's operation target only on the design page, where activeEditor is
		// null. Everywhere else they get null.
		formatActions.retargetActions(container == null || activeEditor != null ? null
				: container.getAdapter(ITextOperationTarget.class));
		bars.updateActionBars();
	}

	public void selectionChanged(ISelection selection) {
		formatActions.updateActions();
		classCombo.updateSelection();
	}

	/**
	 * A command has run: the states of the actions change with the page.
	 */
	public void complete(IAction action) {
		// selectionChanged ignores its argument, so null is passed.
		selectionChanged(null);
	}

	public void dispose() {
		// The listener is removed only from a live composer.
		if (composer != null && !composer.isDisposed())
			composer.removeSelectionListener(this);
		super.dispose();
	}
}
