/*
 * Abstract dialog that gives subclasses a client area to fill, an optional error strip below it,
 * and per-control error tracking. createDialogArea sets the shell text from the title, adds the
 * client composite, builds the hidden strip when enabled, then calls createContentArea so the
 * subclass fills the client composite. setError and removeError share the errors map, keyed by
 * source control: the strip shows the newest error and, after a removal, switches to one of the
 * errors still left. hasErrors reports whether any entry remains.
 */
package com.solbera.ui.dialogs;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogMessageArea;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseDialog extends Dialog {
	
	private boolean showMessageArea;
	private DialogMessageArea messageArea;
	private Composite messageComposite;
	/**
	 * Maps each source Control to its current message; one entry per control, so a second setError
	 * for the same control replaces its text.
	 */
	private Map errors = new HashMap(8);
	private String title;
	
	public BaseDialog(Shell parentShell) {
		this(parentShell, true);
	}

	public BaseDialog(Shell parentShell, boolean showMessageArea) {
		super(parentShell);
		this.showMessageArea = showMessageArea;
		// This runs inside the subclass's super(...) call, before the subclass's field
		// initializers, so an override of getDefaultTitle must not read instance fields.
		title = getDefaultTitle();
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The title is read only here, so setTitle changes the shell text only if it is called
		// before the dialog area is created.
		composite.getShell().setText(title);
		Composite clientComposite = new Composite(composite, SWT.NULL);
		clientComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The message area object exists even when the strip is off, but its widgets are only
		// created inside the branch below.
		messageArea = new DialogMessageArea();
		
		if(showMessageArea) {
			messageComposite = new Composite(composite, SWT.NULL);
			messageComposite.setData(new RGB(255, 255, 255));
			messageComposite.setBackground(JFaceColors.getErrorBackground(parent.getDisplay()));
			messageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The strip starts hidden; setError shows it and removing the last error hides it
			// again.
			messageComposite.setVisible(false);
			messageComposite.setLayout(new FormLayout());
			
			messageArea.createContents(messageComposite);
			
			// The same FormData is used for both message and title, pinning each to the left,
			// right and bottom edges of the strip.
			FormData data = new FormData();
			data.left = new FormAttachment(0,0);
			data.bottom = new FormAttachment(100,0);
			data.right = new FormAttachment(100, 0);
			messageArea.setMessageLayoutData(data);
			messageArea.setTitleLayoutData(data);
		}
		
		createContentArea(clientComposite);
		
		return composite;
	}
	
	protected abstract void createContentArea(Composite parent);
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String newTitle) {
		title = newTitle;
	}
	
	protected abstract String getDefaultTitle();
	
	protected final void setError(Control source, String error) {
		errors.put(source, error);
		// The error is stored even without a strip, so hasErrors still counts it.
		if(!showMessageArea) return;
		messageComposite.setVisible(true);
		messageArea.updateText(error, WizardPage.ERROR);
	}
	
	protected final void removeError(Object source) {
		// A source with no recorded error is ignored, so focus does not move.
		if(!errors.containsKey(source)) return;
		errors.remove(source);
		if(errors.size() > 0){
			// HashMap order is not defined, so which remaining error gets focus and is shown is
			// arbitrary. The cast holds because setError only stores Control keys.
			Control control = (Control)errors.keySet().iterator().next();
			control.setFocus();
			if(showMessageArea)
				messageArea.updateText((String)errors.get(control), WizardPage.ERROR);
		}
		else if(showMessageArea)
			messageComposite.setVisible(false);
	}
	
	protected DialogMessageArea getMessageArea() {
		return messageArea;
	}
	
	protected Composite getMessageComposite() {
		return messageComposite;
	}
	
	protected final boolean hasErrors() {
		if(errors.size() > 0) return true;
		else return false;
	}

}
