/*
 * Shows the CSS classes found in the composer's DOM document in an editable combo and applies the
 * chosen class to the element under the editor selection. setEditorPart and each focus gain fetch
 * the class list through CSSHelper and pass it to initItems, which puts an empty-class entry at
 * index 0. Pressing Enter or picking an item calls setClass, which either toggles the chosen class
 * or replaces the classes already on the element. updateSelection shows the selection's first
 * class in the combo, but does nothing while isChanging is set during setClass.
 */
package com.solbera.composer.ui.combos;

import com.solbera.composer.ui.UIMessages;
import com.solbera.swt.composer.ISelection;
import com.solbera.ui.util.CSSHelper;
import com.solbera.ui.util.IHyperComposerContainer;
import com.solbera.ui.util.ViewManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class TagClassCombo extends RichTextCombo implements FocusListener {
	static final boolean DEBUG = false;

	/**
	 * Last index used; findComboIndex sets it to -1 when the selected class is not in the list.
	 */
	protected int currentIndex;
	/**
	 * True only while setClass runs; updateSelection returns early then, so the class edits made
	 * there are not fed back into the combo.
	 */
	protected boolean isChanging;
	protected int cursorNavigating;

	private IEditorPart editorPart;

	public TagClassCombo(String id, String tooltip) {
		super(id, tooltip, SWT.NONE);
	}

	/**
	 * Fixed width, whatever the control.
	 */
	protected int computeWidth(Control control) {
		return 100;
	}

	private void setClass(String className) {
		this.currentIndex = combo.getSelectionIndex();
		this.isChanging = true;
		String oldClass = getSelectedClasses();
		if (oldClass == null)
			oldClass = "";
		if (className == null)
			className = "";
		// Drops everything up to the first dot, so ".note" becomes "note"; a name without a dot
		// stays whole because indexOf returns -1.
		className = className.substring(className.indexOf(".") + 1);
		if (className.equals(UIMessages.getString("TagClassCombo.emptyClassName")))
			removeAllClasses(oldClass);
		else {
			// Toggle: with old classes "note big", picking "big" removes only big, while picking
			// "x" removes note and big and then adds x.
			if (matches(oldClass, className))
				editor.removeStyleClass(className);
			else {
				removeAllClasses(oldClass);
				editor.addStyleClass(className);
			}
		}
		this.isChanging = false;
	}

	private void removeAllClasses(String classes) {
		// Splits on single spaces, so an empty attribute gives one empty name, which is still
		// passed to removeStyleClass.
		String[] oldClasses = classes.trim().split(" ");
		for (int i = 0; i < oldClasses.length; i++)
			editor.removeStyleClass(oldClasses[i]);
	}

	/**
	 * Exact, case-sensitive match against each space-separated class.
	 */
	private boolean matches(String classes, String className) {
		String[] oldClasses = classes.trim().split(" ");
		for (int i = 0; i < oldClasses.length; i++)
			if (oldClasses[i].equals(className))
				return true;

		return false;
	}

	@Override
	protected Control createControl(Composite parent) {
		super.createControl(parent);
		// Each focus gain reloads the class list through focusGained.
		combo.addFocusListener(this);

		combo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter applies whatever text the user typed, which may be a class that is not in
				// the list.
				if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && editor != null) {
					currentIndex = combo.getSelectionIndex();
					String text = getCurrentText(currentIndex);
					if (text != null)
						setClass(text);
				}
			}
		});

		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (editor != null)
					setClass(combo.getText());
			}
		});

		// If the editor was set before the control existed, null keeps the current items and only
		// makes sure the empty entry is there.
		if (editor != null)
			initItems(null);
		return combo;
	}

	private void initItems(final String[] availableClasses) {
		isChanging = false;
		// Returns if the combo is missing or disposed; isChanging has already been cleared in
		// either case.
		if (combo == null)
			return;
		if (combo.isDisposed())
			return;

		if (availableClasses != null)
			combo.setItems(availableClasses);
		// Adds the empty-class entry at index 0 unless it is already there, so after this call
		// index 0 holds it.
		if (combo.getItemCount() == 0
				|| !UIMessages.getString("TagClassCombo.emptyClassName").equals(combo.getItem(0)))
			combo.add(UIMessages.getString("TagClassCombo.emptyClassName"), 0);

		update();
	}

	@Override
	public void setEditorPart(IEditorPart editorPart) {
		editor = ViewManager.getComposerFromEditorPart(editorPart);
		this.editorPart = editorPart;
		// If the part yields no composer, the items stay as they are and only update runs.
		if (editor != null) {
			IHyperComposerContainer container = ViewManager.getComposerContainer(editorPart);
			initItems(CSSHelper.getAvailableClasses(container.getDOMDocument()));
		} else
			update();
	}

	/**
	 * The index is ignored; the combo's current text is returned.
	 */
	public String getCurrentText(int index) {
		return combo.getText();
	}

	protected int findComboIndex(String value) {
		// Null and empty map to 0, the empty entry; otherwise a case-insensitive search returns
		// the match's index or -1.
		if (value == null)
			return 0;
		if (value.equals(""))
			return 0;
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItem(i).equalsIgnoreCase(value))
				return i;
		return -1;
	}

	@Override
	public void updateSelection() {
		if (isChanging)
			return;
		if (editor == null || editor.isDisposed() == true)
			return;

		// The class comes back with a dot prefix, such as ".note", or null when the selection has
		// no class.
		String clazz = getSelectedClass();
		if (clazz == null)
			clazz = "None";

		// "None" stands for no class; an unlisted class gives index -1 and is shown as text
		// through setText.
		if (!clazz.equals("None")) {
			currentIndex = findComboIndex(clazz);
			combo.select(currentIndex);
			if (currentIndex == -1)
				combo.setText(clazz);
		} else {
			combo.select(0);
			combo.setText("None");
		}
	}

	/**
	 * Returns the raw class attribute of the focus node, or of the nearest ancestor element with a
	 * non-empty one; a text node starts from its parent, and a null or non-element parent gives
	 * null.
	 */
	private String getSelectedClasses() {
		ISelection selection = editor.getSelection();
		if (selection == null)
			return null;
		Node focusNode = selection.getFocusNode();

		if (focusNode instanceof Text)
			focusNode = focusNode.getParentNode();
		if (!(focusNode instanceof Element))
			return null;

		// walk up to the nearest element that has a class attribute
		String clazz = ((Element) focusNode).getAttribute("class");
		while (clazz == null || clazz.length() == 0) {
			focusNode = focusNode.getParentNode();
			if (focusNode == null)
				return null;
			if (!(focusNode instanceof Element))
				return null;
			clazz = ((Element) focusNode).getAttribute("class");
		}

		return clazz;
	}

	private String getSelectedClass() {
		String classes = getSelectedClasses();
		if (classes == null)
			return null;
		// Only the first class, with a dot prefix: "note big" gives ".note", and a leading space
		// gives null.
		int i = classes.indexOf(" ");
		if (i == -1)
			return '.' + classes;
		else if (i == 0)
			return null;
		return '.' + classes.substring(0, i);
	}

	public void focusGained(FocusEvent e) {
		// Re-reads the document on every focus so newly added classes appear; nothing happens
		// until setEditorPart has stored a part.
		if (editorPart != null) {
			IHyperComposerContainer container = ViewManager.getComposerContainer(editorPart);
			initItems(CSSHelper.getAvailableClasses(container.getDOMDocument()));
		}
	}

	public void focusLost(FocusEvent e) {
	}

}
