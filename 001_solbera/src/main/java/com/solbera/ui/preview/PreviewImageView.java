/*
 * Eclipse view that hosts a PreviewImageBase. init runs before createPartControl, so it registers
 * the helper for page selection and builds its toolbar while no preview exists, and updateActions
 * therefore starts with every action disabled. dispose disposes the preview, then unregisters the
 * listener.
 */
package com.solbera.ui.preview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class PreviewImageView extends ViewPart {
    /**
     * The ID we must have for the view
     */
    public static final String VIEW_ID = "com.zend.php.wysiwyg.internal.ui.PreviewImageView"; //$NON-NLS-1$

    private PreviewImageBase previewImageBase = new PreviewImageBase();

    /**
     * Creates the preview controls
     */
    public void createPartControl(Composite parent) {
        previewImageBase.createPartControl(parent, SWT.NONE);
    }

    public void setFocus() {
        previewImageBase.setFocus();
    }

    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        getSite().getPage().addSelectionListener(previewImageBase);
        previewImageBase.createActions(getViewSite().getActionBars().getToolBarManager());
        // No preview exists yet at this point, so this only disables the actions.
        previewImageBase.updateActions();
    }

    public void dispose() {
        previewImageBase.dispose();
        getSite().getPage().removeSelectionListener(previewImageBase);
        super.dispose();
    }
}
