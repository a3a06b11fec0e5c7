/*
 * Dialog that edits an image's URL and alternative text. Callers preset url and alt with the
 * setters before open. createDialogArea builds both fields, a browse button and an error line, and
 * the button bar then copies the presets into the fields. Every edit to either field runs
 * validation, which copies the trimmed URL and the raw alt text back into the fields that getUrl
 * and getAlt return. The ignoreValidation flag keeps that copy-back off while the presets are
 * written, and OK is refused while the URL is empty.
 */
package com.solbera.ui.dialogs;

import com.solbera.composer.ui.UIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImageDialog extends Dialog {

	/** Constants define edit mode **/
	public static final int MODE_INSERT = 0;
	public static final int MODE_EDIT = 1;

	private String title;
	private String url = ""; //$NON-NLS-1$
	private String alt = ""; //$NON-NLS-1$
	private Button okButton;
	private Button browseButton;
	private Text urlText;
	private Label errorMessageText;
	private Text altText;
	/**
	 * Starts true so the modify events fired while seeding the fields do not validate; it is
	 * cleared once, in createButtonsForButtonBar.
	 */
	private boolean ignoreValidation = true;
	private final PathHandlerProvider pathHandlerProvider;

	private static final String MESSAGE = UIMessages
			.getString("ImageDialog.enterUrlPrompt"); //$NON-NLS-1$
	private static final String ALT_LABEL = UIMessages
			.getString("ImageDialog.enterAltPrompt"); //$NON-NLS-1$
	private static final String INSERT_TITLE = UIMessages
			.getString("ImageDialog.insertImageTitle"); //$NON-NLS-1$
	private static final String EDIT_TITLE = UIMessages
			.getString("ImageDialog.editImageTitle"); //$NON-NLS-1$

	public ImageDialog(Shell parentShell, int mode, PathHandlerProvider pathHandlerProvider) {
		super(parentShell);
		this.pathHandlerProvider = pathHandlerProvider;
		// Any mode other than MODE_INSERT gets the edit title.
		if (mode == MODE_INSERT) {
			title = INSERT_TITLE;
		} else { // edit
			title = EDIT_TITLE;
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Re-checks the input on OK and returns without closing when the URL is empty, so the
			// dialog stays open with the message shown.
			if (!validateInput()) {
				return;
			}
		}
		// Cancel is not validated; url and alt keep whatever the last edit copied from the fields.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		urlText.setFocus();
		// A null preset skips setText and leaves the field empty.
		if (url != null) {
			urlText.setText(url);
			urlText.selectAll();
		}
		if (alt != null) {
			altText.setText(alt);
		}
		// Cleared only after both fields hold their presets. Seeding urlText with validation on
		// would copy the still-empty alt field into alt, turning a preset "logo" into "" before
		// altText is set.
		ignoreValidation = false;
		// Sets the initial state, so an empty preset URL shows the message and disables OK at
		// once.
		validateInput();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);
		// create url text field
		createUrlText(parent, composite);
		// create alt text field
		createAltText(parent, composite);
		// create error text
		createErrorArea(composite);
		applyDialogFont(composite);
		return composite;
	}

	private void createErrorArea(Composite composite) {
		errorMessageText = new Label(composite, SWT.NONE);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}

	private void createUrlText(Composite parent, Composite composite) {
		Label urlLabel = new Label(composite, SWT.WRAP);
		urlLabel.setText(MESSAGE);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		urlLabel.setLayoutData(data);
		urlLabel.setFont(parent.getFont());
		// create text
		urlText = new Text(composite, SWT.SINGLE | SWT.BORDER);

		urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		urlText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(UIMessages.getString("ImageDialog.browseButtonTitle")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new handler is created on each click; the picker starts from the current URL
				// text and shows only image patterns.
				WorkspaceFileSelectionDialog dialog = new WorkspaceImageSelectionDialog(getShell(), pathHandlerProvider.getPathHandler());
				dialog.setTitle(UIMessages.getString("ImageDialog.browseDialogTitle")); //$NON-NLS-1$
				dialog.setMessage(UIMessages.getString("ImageDialog.browseDialogMessage")); //$NON-NLS-1$
				dialog.addFilter(new DeepExtensionFilter(ExtensionFilter.IMAGE_PATTERNS));
				dialog.setRelativePath(urlText.getText());
				if (dialog.open() == Window.OK) {
					urlText.setText(dialog.getRelativePath());
					okButton.setFocus();
				}
			}
		});
		browseButton.setLayoutData(new GridData(SWT.END, SWT.NONE, false,
				false));
	}

	private void createAltText(Composite parent, Composite composite) {
		Label altLabel = new Label(composite, SWT.WRAP);
		altLabel.setText(ALT_LABEL);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		altLabel.setLayoutData(data);
		altLabel.setFont(parent.getFont());
		// create text
		altText = new Text(composite, SWT.SINGLE | SWT.BORDER);

		altText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		altText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
	}

	protected Button getOkButton() {
		return okButton;
	}

	public String getAlt() {
		return alt;
	}

	/**
	 * Takes effect only before open; afterwards the next validation overwrites the field from
	 * altText.
	 */
	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected boolean validateInput() {
		if (ignoreValidation) {
			return true;
		}
		String errorMessage = doValidateInput();
		setErrorMessage(errorMessage);
		if (errorMessage == null) {
			return true;
		}
		return false;
	}

	private String doValidateInput() {

		// The URL is trimmed, so "  a.png " is stored as "a.png" and a blank URL counts as empty.
		url = urlText.getText().trim();
		alt = altText.getText();

		// Empty
		if ("".equals(url)) { //$NON-NLS-1$
			return UIMessages.getString("ImageDialog.urlCantBeEmptyMessage"); //$NON-NLS-1$
		}
		return null;
	}

	public void setErrorMessage(String errorMessage) {
		errorMessageText.setText(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
		// OK is enabled exactly when there is no message; update repaints the error line
		// immediately.
		okButton.setEnabled(errorMessage == null);
		errorMessageText.getParent().update();
	}

}
