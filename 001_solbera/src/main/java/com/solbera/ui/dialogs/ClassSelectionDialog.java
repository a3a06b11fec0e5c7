/*
 * Dialog that lets the user pick several entries from the class list that CSSHelper returns for
 * the active editor's DOM document, and returns them as a space-separated string. Callers set the
 * current value before opening; createContentArea fills the list and preselects the entries that
 * match that value. The selection listener keeps current in step with the list, okPressed copies
 * current into value, and getValue reads it after the dialog closes. Cancelling leaves value as it
 * was.
 */
package com.solbera.ui.dialogs;

import com.solbera.composer.ui.UIMessages;
import com.solbera.ui.util.CSSHelper;
import com.solbera.ui.util.IHyperComposerContainer;
import com.solbera.ui.util.ViewManager;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ClassSelectionDialog extends BaseDialog {
	
	/**
	 * Space-separated class names without the leading dot; empty means nothing is selected.
	 */
	private String value = ""; //$NON-NLS-1$
	/**
	 * Pending selection in the same format, committed to value only by okPressed.
	 */
	private String current = ""; //$NON-NLS-1$
	private org.eclipse.swt.widgets.List list;

	public ClassSelectionDialog(Shell parentShell) {
		super(parentShell, true);
	}
	
	/**
	 * Fixed 300 by 200 pixels, used as the width and height hints of the top composite.
	 */
	protected Point getSize() {
		return new Point(300, 200);
	}

	protected void createContentArea(Composite parent) {
		parent.setLayout(new FormLayout());
		Composite topComposite = new Composite(parent, SWT.NULL);
		topComposite.setLayout(new FormLayout());
		FormData topLayoutData = new FormData();
		topLayoutData.top = new FormAttachment(0,0);
		topLayoutData.left = new FormAttachment(0,0);
		topLayoutData.right = new FormAttachment(100,0);
		topLayoutData.bottom = new FormAttachment(100,0);
		topLayoutData.width = getSize().x;
		topLayoutData.height = getSize().y;
		topComposite.setLayoutData(topLayoutData);
		// SWT.MULTI lets the user select several classes at once.
		list = new org.eclipse.swt.widgets.List(topComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData listLayoutData = new FormData();
		listLayoutData.top = new FormAttachment(0,0);
		listLayoutData.left = new FormAttachment(0,0);
		listLayoutData.right = new FormAttachment(100,0);
		listLayoutData.bottom = new FormAttachment(100,0);
		list.setLayoutData(listLayoutData);
		IHyperComposerContainer composerContainer = ViewManager.getComposerContainer(ViewManager.getActiveEditor());
		String[] classes = CSSHelper.getAvailableClasses(composerContainer.getDOMDocument());
		// A null result leaves the list empty.
		if(classes != null) {
			for(int i = 0; i < classes.length; i++)
				list.add(classes[i]);
		}
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				current = getSelection();
			}
		});
		java.util.List selectedItems = new ArrayList();
		// Each name in value is turned back into a list entry, e.g. "big red" becomes ".big" and
		// ".red"; only names that are present in the list end up selected.
		StringTokenizer st = new StringTokenizer(value, " "); //$NON-NLS-1$
		while( st.hasMoreTokens() )
			selectedItems.add("." + st.nextToken()); //$NON-NLS-1$
		list.setSelection((String[])selectedItems.toArray(new String[selectedItems.size()]));
		// Starting current from the real selection means that pressing OK without touching the
		// list keeps the preselected names and drops any that were not found.
		current = getSelection();
	}
	
	/**
	 * Joins the selected entries with single spaces, e.g. [".big", ".red"] gives "big red"; with
	 * no selection it returns "".
	 */
	private String getSelection() {
		String selection = ""; //$NON-NLS-1$
		String[] classes = list.getSelection();
		for(int i = 0; i < classes.length; i++) {
			if(i > 0) selection += " "; //$NON-NLS-1$
			String clazz = classes[i];
			selection += selectorToClass(clazz);
		}
		return selection;
	}
	
	private String selectorToClass(String clazz) {
		// Drops everything up to and including the first dot, e.g. "p.note" gives "note"; with no
		// dot indexOf gives -1, so the whole string is returned.
		return clazz.substring(clazz.indexOf(".")+1); //$NON-NLS-1$
	}

	protected String getDefaultTitle() {
		return UIMessages.getString("ClassSelectionDialog.dialogTitle"); //$NON-NLS-1$
	}
	
	/**
	 * value is set before super.okPressed closes the dialog, so getValue holds the new selection.
	 */
	protected void okPressed() {
		value = current;
		super.okPressed();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
