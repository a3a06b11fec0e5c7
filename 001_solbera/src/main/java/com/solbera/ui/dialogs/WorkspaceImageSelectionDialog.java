/*
 * Extends the file selection dialog for images by setting the image title and message and the
 * image filter as default. The inherited tree, address field and filter combo are placed in the
 * left cell of a two-column grid, with a bordered preview panel on the right. The panel holds a
 * toolbar, a separator and the preview's scrolled area, stacked with FormLayout attachments. The
 * preview object listens to the tree selection, so choosing a file updates it, and it hides the
 * preview when nothing is selected.
 */
package com.solbera.ui.dialogs;

import com.solbera.composer.ui.UIMessages;
import com.solbera.core.util.IRelativePathHandler;
import com.solbera.ui.internal.richtext.Activator;
import com.solbera.ui.preview.PreviewImageBase;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class WorkspaceImageSelectionDialog extends WorkspaceFileSelectionDialog {

	public static final String DEFAULT_IMAGE_TITLE = UIMessages.getString("WorkspaceImageSelectionDialog.dialogTitle"); //$NON-NLS-1$
	
	public static final String DEFAULT_IMAGE_MESSAGE = UIMessages.getString("WorkspaceImageSelectionDialog.dialogMessage"); //$NON-NLS-1$
	
	private PreviewImageBase previewImageBase;
	

	public WorkspaceImageSelectionDialog(Shell parent, IRelativePathHandler pathHandler) {
		super(parent, pathHandler);
		// These calls run after the superclass constructor has set the file title, message and
		// HTML filter, so they replace those values.
		setTitle(DEFAULT_IMAGE_TITLE);
		setMessage(DEFAULT_IMAGE_MESSAGE);
		previewImageBase = new PreviewImageBase();
		previewImageBase.setHidePreviewWhenNothingSelected(true);
		// Only recorded here; the superclass applies it when the dialog area is built.
		setDefaultFilter(IMAGE_FILES);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
	      // The inherited dialog area is built inside this composite instead of directly in
	      // parent, so it becomes the left grid cell.
	      Composite topComposite = new Composite(parent, SWT.NONE);
	      GridLayout layout = new GridLayout();
	      layout.numColumns = 2;
	      topComposite.setLayout(layout);
	      GridData topData = new GridData(GridData.FILL_BOTH);
	      topComposite.setLayoutData(topData);

	      // File tree on the left
	      GridData navigatorData = new GridData(GridData.FILL_VERTICAL);
	      // FILL_VERTICAL keeps the tree column at its natural width, so extra horizontal space
	      // goes to the FILL_BOTH preview cell.
	      Composite navigatorComposite = (Composite)super.createDialogArea(topComposite);
	      navigatorComposite.setLayoutData(navigatorData);
	     
	      // Image preview on the right
	      GridData previewData = new GridData(GridData.FILL_BOTH);
	      previewData.widthHint = 400;
	      Composite previewComposite = new Composite(topComposite, SWT.BORDER);
	      previewComposite.setLayoutData(previewData);
	      previewComposite.setLayout(new FormLayout());
	      
	      Composite toolBarComposite = new Composite(previewComposite, SWT.NONE);
	      toolBarComposite.setLayout(new FormLayout());
	      FormData toolBarCompositeLayoutData = new FormData();
	      toolBarCompositeLayoutData.top = new FormAttachment(0, 0);
	      toolBarCompositeLayoutData.left = new FormAttachment(0, 0);
	      toolBarCompositeLayoutData.right = new FormAttachment(100, 0);
	      toolBarComposite.setLayoutData(toolBarCompositeLayoutData);
	      
	      ToolBar toolBar = new ToolBar(toolBarComposite, SWT.FLAT|SWT.HORIZONTAL);
	      FormData toolBarLayoutData = new FormData();
	      toolBarLayoutData.top = new FormAttachment(0, 0);
	      toolBarLayoutData.left = new FormAttachment(0, 0);
	      toolBarLayoutData.right = new FormAttachment(100, 0);
	      toolBar.setLayoutData(toolBarLayoutData);
	      
	      // The separator is attached below the toolbar and to the composite's bottom, so the
	      // composite is exactly as tall as toolbar plus separator.
	      Label separator = new Label(toolBarComposite, SWT.SEPARATOR|SWT.HORIZONTAL);
	      FormData separatorLayoutData = new FormData();
	      separatorLayoutData.top = new FormAttachment(toolBar);
	      separatorLayoutData.left = new FormAttachment(0, 0);
	      separatorLayoutData.right = new FormAttachment(100, 0);
	      separatorLayoutData.bottom = new FormAttachment(100, 0);
	      separator.setLayoutData(separatorLayoutData);

	      // The resize item is placed on the raw ToolBar before a ToolBarManager wraps it.
	      previewImageBase.createImageResizeContributionItem(toolBar);

	      previewImageBase.createPartControl(previewComposite, SWT.NONE);
	      // Place the preview's scrolled area below the toolbar
	      FormData scrollLayoutData = new FormData();
	      // The scrolled area starts under the toolbar composite and fills the rest of the preview
	      // panel.
	      scrollLayoutData.top = new FormAttachment(toolBarComposite);
	      scrollLayoutData.left = new FormAttachment(0, 0);
	      scrollLayoutData.right = new FormAttachment(100, 0);
	      scrollLayoutData.bottom = new FormAttachment(100, 0);
	      previewImageBase.getScrolledComposite().setLayoutData(scrollLayoutData);
	     
	      ToolBarManager toolBarManager = new ToolBarManager(toolBar);		
	      previewImageBase.createActions(toolBarManager);
	      previewImageBase.updateActions();
	      // update(true) forces the manager to create toolbar items for the actions added by
	      // createActions.
	      toolBarManager.update(true);
	      
	      // This listener is added after the superclass's own listener, so each selection updates
	      // both the address field and the preview.
	      getTreeViewer().addSelectionChangedListener(previewImageBase);
	      
	      // The outer composite is returned, so callers get the whole two-column area rather than
	      // just the tree column.
	      return topComposite;
	}
	
	@Override
	protected DialogSettingsSaver createSettingsSaver() {
	    // A separate settings key lets this dialog store its own settings apart from the file
	    // dialog, with its own default numbers.
	    return new DialogSettingsSaver(Activator.getDefault(), "com.solbera.composer.ui.WorkspaceImageSelectionDialog", 720, 480);
	}
	
}
