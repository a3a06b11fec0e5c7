/*
 * Dialog that collects a hyperlink target as text, which callers read through getValue after open.
 * The dialog area is built first, with the input field, a workspace-file browse button, an
 * optional anchor browse button and an error line. The button bar is built afterwards and seeds
 * the field, so the OK button already exists when the first modify event reaches setErrorMessage.
 * The browse and anchor pickers both write into the same field. OK copies the field into value,
 * Cancel sets value to null, and in any mode other than insert a Remove button ends the dialog
 * with ID_REMOVE.
 */
package com.solbera.ui.dialogs;

import com.solbera.composer.ui.UIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Opens a dialog to prompt the user for a URL. The user can type the URL,
 * browse for a workspace file or pick an anchor of the page. In edit mode the
 * dialog also offers a button that closes it with <code>ID_REMOVE</code>.
 */
public class HyperlinkDialog extends Dialog {

	/** Constants define edit mode **/
	public static final int MODE_INSERT = 0;
	public static final int MODE_EDIT = 1;

	/**
	 * Offset from CLIENT_ID so it cannot collide with the standard OK and Cancel ids; open returns
	 * it when the Remove button closes the dialog.
	 */
	public static final int ID_REMOVE = IDialogConstants.CLIENT_ID + 1;

	private int mode;
	/**
	 * Holds the initial text until the button bar seeds the field, and then the result: the field
	 * text after OK, or null after Cancel.
	 */
	private String value = ""; //$NON-NLS-1$
	private IInputValidator validator;
	private Button okButton;
	private Button browseButton;
	private Button browseAnchorButton;
	private Text text;
	private Label errorMessageText;

	private final PathHandlerProvider pathHandlerProvider;

	/**
	 * Anchor names offered by the anchor picker; null unless the five-argument constructor is
	 * used, and the anchor button appears only when it has at least one entry.
	 */
	private String[] anchorsList;
	
	private static final String MESSAGE = UIMessages
			.getString("HyperlinkDialog.enterUrlPrompt"); //$NON-NLS-1$
	private static final String INSERT_TITLE = UIMessages
			.getString("HyperlinkDialog.insertTitle"); //$NON-NLS-1$
	private static final String EDIT_TITLE = UIMessages
			.getString("HyperlinkDialog.editTitle"); //$NON-NLS-1$

	public HyperlinkDialog(Shell parentShell, String initialValue, int mode,
			PathHandlerProvider pathHandlerProvider) {
		super(parentShell);
		this.pathHandlerProvider = pathHandlerProvider;
		this.mode = mode;
		// A null initial value becomes empty, so the field is always seeded with a string.
		value = (initialValue == null) ? "" : initialValue; //$NON-NLS-1$
	}

	public HyperlinkDialog(Shell shell, String initialValue, int mode,
			PathHandlerProvider pathHandlerProvider, String[] anchors) {
		this(shell, initialValue, mode, pathHandlerProvider);
		this.anchorsList = anchors;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			value = text.getText();
		} else {
			// Any id other than OK, including Cancel, clears the result, so callers can recognise
			// a cancelled dialog by a null value.
			value = null;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		// Every mode value other than MODE_INSERT gets the edit title, not just MODE_EDIT.
		String title = mode == MODE_INSERT ? INSERT_TITLE : EDIT_TITLE;

		shell.setText(title);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Uses the same test as the title, so every non-insert mode gets the Remove button, placed
		// leftmost.
		if (mode != MODE_INSERT) {
			createRemoveHyperlinkButton(parent);
		}
		createButtonBarFiller(parent);
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// Runs after createDialogArea, so text exists here; setting its content fires the modify
		// listener, which relies on okButton being created above.
		text.setFocus();
		if (value != null) {
			text.setText(value);
			text.selectAll();
		}
	}

	private void createButtonBarFiller(Composite parent) {
		GridLayout layout = (GridLayout) parent.getLayout();
		// The button bar's grid has one column per child, and createButton adds its own column, so
		// a control added by hand must add one too or the row wraps.
		layout.numColumns += 1;
		// Grabs the spare width, so Remove stays at the left while OK and Cancel are pushed to the
		// right.
		GridData filler = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		Label fillerLabel = new Label(parent, SWT.NONE);
		fillerLabel.setLayoutData(filler);
	}

	protected Button createRemoveHyperlinkButton(Composite parent) {
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns += 1;
		// Created directly rather than through createButton, so buttonPressed never sees this
		// button and value keeps its last content.
		Button button = new Button(parent, SWT.PUSH);
		button.setText(UIMessages.getString("HyperlinkDialog.removeButtomTitle")); //$NON-NLS-1$
		button.setFont(JFaceResources.getDialogFont());
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set before close so that open returns ID_REMOVE instead of the cancel code.
				setReturnCode(ID_REMOVE);
				close();
			}
		});
		return button;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		// create message
		Label label = new Label(composite, SWT.WRAP);
		label.setText(MESSAGE);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		label.setLayoutData(data);
		label.setFont(parent.getFont());
		// create text
		text = new Text(composite, SWT.SINGLE | SWT.BORDER);

		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(UIMessages
				.getString("HyperlinkDialog.browseButtonTitle")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				WorkspaceFileSelectionDialog dialog = createWorkspaceFileDialog();
				if (dialog.open() == Window.OK) {
					// The picker's relative path replaces the whole field and fires validation.
					text.setText(dialog.getRelativePath());
					okButton.setFocus();
				}
			}
		});
		browseButton.setLayoutData(new GridData(SWT.END, SWT.NONE, false,
				false));
		// the anchors list is only set by the five-argument constructor
		if (anchorsList != null && anchorsList.length != 0) {
			browseAnchorButton = new Button(composite, SWT.NONE);
			browseAnchorButton.setText(UIMessages
					.getString("HyperlinkDialog.browsePageButtonTitle")); //$NON-NLS-1$
			browseAnchorButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					AnchorsDialog dialog = createAnchorsDialog();
					if (dialog.open() == Window.OK) {
						if (dialog.getSelectedAnchor() != null) {
							// Anchors are written as a fragment, so "top" becomes "#top"; an OK
							// with no selection leaves the field unchanged but still moves focus.
							text.setText("#" + dialog.getSelectedAnchor()); //$NON-NLS-1$
						}					
						okButton.setFocus();
					}
				}
			});
			browseAnchorButton.setLayoutData(new GridData(SWT.END, SWT.NONE, false,
					false));
		}		
		errorMessageText = new Label(composite, SWT.NONE);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		applyDialogFont(composite);
		
		return composite;
	}
	

	protected AnchorsDialog createAnchorsDialog() {
		return new AnchorsDialog(getShell(), anchorsList);
	}

	protected WorkspaceFileSelectionDialog createWorkspaceFileDialog() {
		WorkspaceFileSelectionDialog dialog = new WorkspaceFileSelectionDialog(
				getShell(), pathHandlerProvider.getPathHandler());
		dialog.setTitle(UIMessages
				.getString("HyperlinkDialog.chooseFileDialogTitle")); //$NON-NLS-1$
		dialog.setMessage(UIMessages
				.getString("HyperlinkDialog.chooseFileDialogText")); //$NON-NLS-1$
		// Seeds the picker with the current text so it can start from the existing link.
		dialog.setRelativePath(text.getText());
		dialog.addFilter(new DeepExtensionFilter(
				ExtensionFilter.HTML_PATTERNS));
		return dialog;
	}

	protected Button getOkButton() {
		return okButton;
	}

	protected Text getText() {
		return text;
	}

	protected IInputValidator getValidator() {
		return validator;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Validates the input.
	 * <p>
	 * The default implementation of this framework method delegates the request
	 * to the supplied input validator object; if it finds the input invalid,
	 * the error message is displayed in the dialog's message line. This hook
	 * method is called whenever the text changes in the input field.
	 * </p>
	 */
	protected void validateInput() {
		// With no validator there is no error, so OK stays enabled for any text, including empty.
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValid(text.getText());
		}
		setErrorMessage(errorMessage);
	}

	public void setErrorMessage(String errorMessage) {
		errorMessageText.setText(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
		// OK is enabled exactly when there is no message; update repaints the error line
		// immediately.
		okButton.setEnabled(errorMessage == null);
		errorMessageText.getParent().update();
	}
	
}
