/*
 * Opens a workspace file as two pages over one SSE model taken for edit: a source page, which is a
 * structured text editor, and a design page, which holds a DOMViewer whose control is the
 * composer. createPages wires the model's document, a shared undo manager, an adapter factory and
 * the source viewer into the viewer, then shows the design page. Design-page selections are
 * mirrored into the source editor and refired through the site's selection provider. Switching to
 * the design page pulls the source selection back. Saving goes through the source editor, and
 * dispose unhooks the factory and releases the model.
 */
package com.solbera.composer.sse.viewer;

import com.solbera.composer.sse.internal.SsePlugin;
import com.solbera.composer.sse.viewer.internal.ComposerNodeAdapterFactory;
import com.solbera.composer.ui.internal.reporters.MutationReporter;
import com.solbera.composer.ui.internal.reporters.SelectionReporter;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.ui.richtext.actions.IRichTextOperationTarget;
import com.solbera.ui.util.IHyperComposerContainer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;

/**
 * The visual HTML editor: a design page that shows the page in the composer
 * ({@link DOMViewer}) and a source page (WST's {@link StructuredTextEditor}),
 * both over one SSE model of the file.
 */
public class HTMLVisualEditor extends MultiPageEditorPart implements IHyperComposerContainer {

	/**
	 * The object fields stay null until createPages sets them; designPage is the design tab's
	 * index, 0.
	 */
	private SourceEditor sourceEditor;
	private DOMViewer viewer;
	private IDOMModel model;
	private ComposerNodeAdapterFactory factory;
	private int designPage;

	/**
	 * The source page; it hands out the content formatter of its configuration.
	 */
	private static class SourceEditor extends StructuredTextEditor {
		/**
		 * Hands the viewer the same formatter that the source page's configuration gives its text
		 * viewer.
		 */
		IContentFormatter getContentFormatter() {
			return getSourceViewerConfiguration().getContentFormatter(getTextViewer());
		}
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Non-file inputs are rejected before super.init, because getFile casts the input to
		// IFileEditorInput.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("The visual HTML editor opens workspace files only"); //$NON-NLS-1$
		super.init(site, input);
		setPartName(input.getName());
	}

	protected void createPages() {
		try {
			// the model first: its document takes the viewer's undo manager before anyone asks for one
			model = (IDOMModel) StructuredModelManager.getModelManager().getModelForEdit(getFile());
			DOMViewerUndoManager undoManager = new DOMViewerUndoManager();
			model.getStructuredDocument().setUndoManager(undoManager);

			sourceEditor = new SourceEditor();
			// This page is added at index 0, and inserting the design page at index 0 below shifts
			// it to index 1, so Design becomes the first tab.
			int sourcePage = addPage(sourceEditor, getEditorInput());
			setPageText(sourcePage, "Source"); //$NON-NLS-1$

			Composite design = new Composite(getContainer(), SWT.NONE);
			design.setLayout(new FillLayout());
			viewer = new DOMViewer(design);
			designPage = 0;
			addPage(designPage, design);
			setPageText(designPage, "Design"); //$NON-NLS-1$

			// Once the factory is registered with the model and the viewer listens to it, nodes
			// adapted by the factory report their changes to the viewer.
			factory = new ComposerNodeAdapterFactory();
			model.getFactoryRegistry().addFactory(factory);
			factory.addListener(viewer);
			viewer.setContentProvider(new IStructuredContentProvider() {
				// Only adapts the input node to the factory; the viewer gets no elements from it,
				// hence the empty array.
				public Object[] getElements(Object inputElement) {
					factory.adapt((INodeNotifier) inputElement);
					return new Object[0];
				}

				public void dispose() {
				}

				public void inputChanged(Viewer v, Object oldInput, Object newInput) {
				}
			});
			viewer.setDocument(model.getStructuredDocument());
			viewer.setSourceViewer(sourceEditor.getTextViewer());
			viewer.setContentFormatter(sourceEditor.getContentFormatter());
			viewer.setTextUndoManager(undoManager);
			// The viewer hears undo and redo of the undo manager that the model's document was
			// given above.
			undoManager.addUndoListener(viewer);
			viewer.setLocationPath(getFile().getLocation());
			viewer.setInput(model.getDocument());
			viewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// Only text selections carry an offset and length to reveal in the source
					// page, but every selection is refired to the workbench.
					if (event.getSelection() instanceof ITextSelection) {
						ITextSelection selection = (ITextSelection) event.getSelection();
						sourceEditor.selectAndReveal(selection.getOffset(), selection.getLength());
					}
					fireSelectionChanged(event.getSelection());
				}
			});

			HyperComposer composer = getHyperComposer();
			// The reporters are attached only when the viewer's control is a non-null composer.
			if (composer != null) {
				MutationReporter.monitor(composer, SsePlugin.PLUGIN_ID);
				SelectionReporter.monitor(composer, SsePlugin.PLUGIN_ID);
			}
			setActivePage(designPage);
		} catch (Exception e) {
			// Any failure while building the pages, such as a model that is not an IDOMModel,
			// surfaces unchecked with the input's name.
			throw new IllegalStateException("Cannot open " + getEditorInput().getName(), e); //$NON-NLS-1$
		}
	}

	protected void pageChange(int newPageIndex) {
		// Before the switch, the composer takes the source page's selection; after
		// super.pageChange, the design selection is refired so the workbench sees it.
		if (newPageIndex == designPage) {
			refreshWidgetSelection();
		}
		super.pageChange(newPageIndex);
		if (newPageIndex == designPage) {
			fireSelectionChanged(viewer.getSelection());
		}
	}

	/**
	 * Tells the workbench (the editor actions among others) of a selection of the design page.
	 */
	private void fireSelectionChanged(ISelection selection) {
		// MultiPageEditorPart installs a MultiPageSelectionProvider on its site, which makes this
		// cast hold.
		MultiPageSelectionProvider provider = (MultiPageSelectionProvider) getSite().getSelectionProvider();
		provider.fireSelectionChanged(new SelectionChangedEvent(provider, selection));
	}

	public void setFocus() {
		if (isInVisualEditingMode()) {
			getHyperComposer().setFocus();
		} else {
			super.setFocus();
		}
	}

	public void dispose() {
		super.dispose();
		// Nothing is released if createPages failed before getting the model; otherwise the
		// listener and factory go first, and releaseFromEdit balances getModelForEdit.
		if (model != null) {
			if (factory != null) {
				factory.removeListener(viewer);
				model.getFactoryRegistry().removeFactory(factory);
			}
			model.releaseFromEdit();
		}
	}

	public void doSave(IProgressMonitor monitor) {
		// Both pages edit one model, so saving the source editor also saves changes made on the
		// design page.
		sourceEditor.doSave(monitor);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	// IHyperComposerContainer ------------------------------------------------

	public HyperComposer getHyperComposer() {
		return (HyperComposer) viewer.getControl();
	}

	public IFile getFile() {
		return ((IFileEditorInput) getEditorInput()).getFile();
	}

	public void adjustSelectionBeforePasteHTML(String ignoreTag) {
		viewer.adjustSelectionAfterPasteHTML(ignoreTag);
	}

	/**
	 * Shows the source selection in the composer.
	 */
	public void refreshWidgetSelection() {
		viewer.setSelection(sourceEditor.getSelectionProvider().getSelection());
	}

	public Document getDOMDocument() {
		return viewer.getComposerDocument();
	}

	public boolean isInVisualEditingMode() {
		// True only while the design tab at index 0 is active.
		return getActivePage() == designPage;
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (IHyperComposerContainer.class.equals(adapter)) {
			return adapter.cast(this);
		}
		if (ITextOperationTarget.class.equals(adapter) || IRichTextOperationTarget.class.equals(adapter)) {
			// Operation targets follow the active page: the viewer's on the design page, the
			// source editor's otherwise; ITextEditor and TextEditor always get the source editor.
			return isInVisualEditingMode() ? adapter.cast(viewer.getAdapter(adapter)) : sourceEditor.getAdapter(adapter);
		}
		if (ITextEditor.class.equals(adapter) || TextEditor.class.equals(adapter)) {
			return adapter.cast(sourceEditor);
		}
		return super.getAdapter(adapter);
	}
}
