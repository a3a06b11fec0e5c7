/*
 * Static helpers for the Eclipse workbench. They find the active window, page and editor through
 * the plugin's Activator, giving null as soon as any link is missing. They also show, activate or
 * toggle views, reach composer adapters, and open workspace files. showViewPartInActivePage makes
 * a view visible and then reactivates the part that was active before, so activateView and
 * toggleView call page.activate afterwards to give the view focus.
 */
package com.solbera.ui.util;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.ui.internal.richtext.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.FileEditorInput;

public class ViewManager {

	/**
	 * If the view is not open yet it is shown first. Either way a found view is then made the
	 * active part.
	 */
	public static IViewPart activateView(String viewId) {
		IViewPart view = findViewPartInActivePage(viewId);
		if (view == null) {
			view = showViewPartInActivePage(viewId);
		}
		if (view != null) {
			IWorkbenchPage page = getActivePage();
			page.activate(view);
		}
		return view;
	}

	public static IViewPart findViewPartInActivePage(String viewId) {
		IWorkbenchPage page = getActivePage();
		if (page == null)
			return null;

		return page.findView(viewId);
	}

	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		if (page == null)
			return null;
		
		return page.getActiveEditor();
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window == null)
			return null;
		
		return window.getActivePage();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		Activator pluginInstance = Activator.getDefault();
		if (pluginInstance == null)
			return null;
		
		IWorkbench workbench = pluginInstance.getWorkbench();
		if (workbench == null)
			return null;
		
		return workbench.getActiveWorkbenchWindow();
	}

	public static IViewPart showViewPartInActivePage(String viewId) {
		return showViewPartInActivePage(viewId, null);
	}

	/**
	 * The finally block also runs after a successful return, so the part that was active before
	 * gets focus back. A PartInitException is logged and null is returned.
	 */
	private static IViewPart showViewPartInActivePage(String viewId, String secondaryId) {
		IWorkbenchPart activePart = null;
		IWorkbenchPage activePage = null;
		try {
			activePage = getActivePage();
			if (activePage == null)
				return null;

			activePart = activePage.getActivePart();

			// show the view without taking focus; the previous part is re-activated below
			return activePage.showView(viewId, secondaryId, IWorkbenchPage.VIEW_VISIBLE);
		} catch (PartInitException ex) {
			Activator.getDefault().getLog().log(ex.getStatus());
		} finally {
			if (activePage != null && activePart != null) {
				activePage.activate(activePart);
			}
		}
		return null;
	}

	/**
	 * An open view is hidden and null is returned; a view that is not open is shown, activated and
	 * returned.
	 */
	public static IViewPart toggleView(String viewId) {
		IViewPart view = findViewPartInActivePage(viewId);
		if (view == null) {
			view = showViewPartInActivePage(viewId);
			if (view != null) {
				IWorkbenchPage page = getActivePage();
				page.activate(view);
			}
			return view;
		}

		IWorkbenchPage page = getActivePage();
		page.hideView(view);
		
		return null;
	}

	/**
	 * A null part gives null; otherwise the result is whatever the part's adapter gives, which may
	 * also be null.
	 */
	public static IHyperComposerContainer getComposerContainer(IEditorPart part) {
		if (part == null)
			return null;
		
		return part.getAdapter(IHyperComposerContainer.class);
	}

	public static HyperComposer getComposerFromEditorPart(IEditorPart part) {
		IHyperComposerContainer composerContainer = getComposerContainer(part);
		if (composerContainer == null)
			return null;
		
		return composerContainer.getHyperComposer();
	}

	/**
	 * editorPart must not be null unless it is a TextEditor, since getAdapter is called on it.
	 * Focus is set before the range is selected and revealed.
	 */
	public static void selectAndReveal(IEditorPart editorPart, int offset, int length) {
		TextEditor editor =
			(editorPart instanceof TextEditor) ? (TextEditor) editorPart : editorPart
					.getAdapter(TextEditor.class);

		if (editor != null) {
			editor.setFocus();
			editor.selectAndReveal(offset, length);
		}
	}

	/**
	 * filePath is resolved against the workspace root. A phantom resource fails the Assert, and
	 * folders or missing paths give null. currentEditor is used only to find the page to open in,
	 * and the file's default editor is chosen by its name.
	 */
	public static IEditorPart openEditor(String filePath, IEditorPart currentEditor,
			final boolean activate) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IResource resource = root.findMember(filePath);
		Assert.isTrue(resource == null || !resource.isPhantom());
		if (resource instanceof IFile) {
			final IWorkbenchPage page = currentEditor.getSite().getPage();
			String fileName = resource.getFullPath().toString();
			IEditorRegistry registry =
				WorkbenchPlugin.getDefault().getEditorRegistry();
			IEditorDescriptor descriptor = registry.getDefaultEditor(fileName);
			String id = descriptor.getId();
			try {
				IEditorInput input = new FileEditorInput((IFile) resource);
				// activate decides whether the new editor takes focus; a PartInitException gives
				// null.
				return page.openEditor(input, id, activate);
			} catch (PartInitException e) {
				return null;
			}
		}
		return null;
	}
}
