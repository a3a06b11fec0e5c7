package com.solbera.ui.dialogs;

import com.solbera.composer.ui.UIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal choice of one anchor from a fixed list. getSelectedAnchor returns null until the user
 * clicks an item.
 */
public class AnchorsDialog extends Dialog {

	
    private String selectedAnchor;
    private String title;
    private String[] anchorsList;
    
    /**
     * Creates a dialog that lets the user choose one of the given anchors.
     * @param parent The parent shell of this dialog
     * @param anchorsList The anchors to show in the list
     */
    public AnchorsDialog(Shell parent,String [] anchorsList) {
        super(parent);
        this.anchorsList = anchorsList;
        // The title is read here and applied in configureShell, which runs before the dialog area
        // is built.
        title = UIMessages.getString("AnchorsDialog.title"); //$NON-NLS-1$
    }
	
    /**
     * Creates the area in the dialog where the label and the anchor list
     * will be placed.
     */
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        
        Label topLabel = new Label(comp,SWT.WRAP);
        GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
        data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
        topLabel.setLayoutData(data);
        topLabel.setFont(parent.getFont());
        topLabel.setText(UIMessages.getString("AnchorsDialog.chooseAnchor.label")); //$NON-NLS-1$
        // Without SWT.MULTI at most one item can be selected, so the listener takes the first
        // entry of the selection.
        final List list = new List(comp,SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
        GridData listData = new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_FILL);
        listData.heightHint = convertHorizontalDLUsToPixels(300);
        
        list.setLayoutData(listData);
        list.setItems(anchorsList);
        list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This is set on every selection change, not only on OK, so it holds the last
				// clicked anchor even after Cancel.
				selectedAnchor=list.getSelection()[0];
				list.showSelection();
			}});
        
        return comp;
    }
    
    public String getSelectedAnchor() {
		return selectedAnchor;
	}
  
	
	protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // A null title leaves the shell text as the superclass set it.
        if (title != null) newShell.setText(title);
	}

}
