/*
 * Places the composer widget in a two-column grid container together with a corner cell and
 * horizontal and vertical rulers. The container is built before the superclass constructor runs.
 * The rulers are passed back through the parent's data slots and wired to selection and scroll
 * events. Parent queries and reparenting go through the container, so callers see the composer as
 * a child of the parent they passed. Command execution and the transaction manager are wrapped so
 * insertion listeners can watch or veto edits.
 */
package com.solbera.composer.ui;

import com.solbera.composer.ui.internal.insertionevents.EditorCommandEvent;
import com.solbera.composer.ui.rulers.Ruler;
import com.solbera.composer.ui.rulers.RulersManager;
import com.solbera.swt.composer.EditorCommand;
import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.IScrollListener;
import com.solbera.swt.composer.ITransactionManager;
import com.solbera.swt.composer.ScrollEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExtendedComposer extends HyperComposer {
	private RulersManager rulersManager;
	/**
	 * Copy-on-write: add and remove build a new array, so a loop over an earlier reference is not
	 * disturbed.
	 */
	private IExtendedInsertionListener[] extendedInsertionListeners;
	/**
	 * True only while super.execCommand runs; queryCommandState then answers from the cache.
	 */
	private boolean executingCommand = false;

	private static final String DATA_KEY_HORIZONTAL_RULER = "HORIZONTAL_RULER";
	private static final String DATA_KEY_VERTICAL_RULER = "VERTICAL_RULER";
	/**
	 * Last superclass answer per command, recorded outside command execution.
	 */
	private Map commandState;
	private List styleSheets = new ArrayList();
	
	public void toggleStyleSheet(String styleSheet) {
		if (styleSheets.contains(styleSheet))
			styleSheets.remove(styleSheet);
		else
			styleSheets.add(styleSheet);
		// Toggled sheets are concatenated in list order and the result replaces the current
		// override.
		StringBuffer buffer = new StringBuffer();
		for (Iterator it = styleSheets.iterator(); it.hasNext();)
			buffer.append((String)it.next());
		removeOverrideStyleSheet();
		setOverrideStyleSheet(buffer.toString());
	}
	
	public boolean isToggledStyleSheet(String styleSheet) {
		return styleSheets.contains(styleSheet);
	}
	
	/**
	 * Static because it must run before the superclass constructor; since no field can be set yet,
	 * the rulers travel through parent.setData and are read back in the constructor.
	 */
	private static Composite createComposerComposite(Composite parent) {
		// create design view container
		Composite designViewContainer = new Composite(parent, SWT.NONE);
		// Children fill two columns row by row in creation order: corner, horizontal ruler,
		// vertical ruler, then the composer, which lands beside the vertical ruler and under the
		// horizontal one.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		designViewContainer.setLayout(layout);
		Composite leftTopComposite = new Composite(designViewContainer, SWT.NONE);
		// Empty square filling the corner where the rulers meet.
		leftTopComposite.setLayoutData(new GridData(Ruler.SIZE, Ruler.SIZE));

		parent.setData(DATA_KEY_HORIZONTAL_RULER, new Ruler(
				designViewContainer, SWT.NONE, SWT.HORIZONTAL));
		parent.setData(DATA_KEY_VERTICAL_RULER, new Ruler(designViewContainer,
				SWT.NONE, SWT.VERTICAL));
		return designViewContainer;
	}

	public ExtendedComposer(Composite parent, int style) {
		super(createComposerComposite(parent), style);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// After the rulers refresh, the override also refreshes the composer view.
		rulersManager = new RulersManager((Ruler) parent
				.getData(DATA_KEY_HORIZONTAL_RULER), (Ruler) parent
				.getData(DATA_KEY_VERTICAL_RULER)) {
			public void refresh() {
				super.refresh();
				refreshUI(false);
			}
		};
		addSelectionListener(rulersManager);
		addScrollListener(new IScrollListener() {
			public void scrollbarChanged(ScrollEvent event) {
				// Any orientation other than these two strings is ignored.
				if ("horizontal".equals(event.getOrientation())) {
					rulersManager.setHorizontalScrollPos(event.getCurpos());
				} else if ("vertical".equals(event.getOrientation())) {
					rulersManager.setVerticalScrollPos(event.getCurpos());
				}
			}
		});
		// Uses super.getParent because the override below skips the container.
		super.getParent().layout(true, true);
		extendedInsertionListeners = new IExtendedInsertionListener[0];
		commandState = new HashMap();
	}

	/**
	 * Returns the parent given to the constructor, hiding the ruler container.
	 */
	public Composite getParent() {
		Composite container = super.getParent();
		if (container != null) {
			return container.getParent();
		}
		return null;
	}
	
	/**
	 * Moves the whole container so the rulers stay with the composer.
	 */
	public boolean setParent(Composite parent) {
		Composite container = super.getParent();
		if (container != null) {
			return container.setParent(parent);
		} else
			return super.setParent(parent);
	}

	public Composite getComposite() {
		return super.getParent();
	}

	public boolean isUpdatingByRulers() {
		return rulersManager.isUpdating();
	}

	/**
	 * Each call returns a new wrapper bound to this composer's listener list.
	 */
	public ITransactionManager getTransactionManager() {
		return new ExtendedTransactionManager(super.getTransactionManager(),
				this);
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is notified twice.
	 */
	public void addExtendedInsertionListener(IExtendedInsertionListener listener) {
		IExtendedInsertionListener[] newListeners = new IExtendedInsertionListener[extendedInsertionListeners.length + 1];
		System.arraycopy(extendedInsertionListeners, 0, newListeners, 0, extendedInsertionListeners.length);
		extendedInsertionListeners = newListeners;
		extendedInsertionListeners[extendedInsertionListeners.length - 1] = listener;
	}

	/**
	 * Removes only the first entry identical by reference; unknown listeners are ignored.
	 */
	public void removeExtendedInsertionListener(IExtendedInsertionListener listener) {
		if (extendedInsertionListeners.length == 0)
			return;
		int index = -1;
		for (int i = 0; i < extendedInsertionListeners.length; i++) {
			if (listener == extendedInsertionListeners[i]) {
				index = i;
				break;
			}
		}
		if (index == -1)
			return;
		if (extendedInsertionListeners.length == 1) {
			extendedInsertionListeners = new IExtendedInsertionListener[0];
			return;
		}
		IExtendedInsertionListener[] newListeners = new IExtendedInsertionListener[extendedInsertionListeners.length - 1];
		System.arraycopy(extendedInsertionListeners, 0, newListeners, 0, index);
		// Example: length 4, index 1 copies slot 0, then slots 2 and 3 into slots 1 and 2.
		System.arraycopy(extendedInsertionListeners, index + 1, newListeners, index, extendedInsertionListeners.length - index - 1);
		extendedInsertionListeners = newListeners;
	}
	
	IExtendedInsertionListener[] getExtendedInsertionListeners() {
		return extendedInsertionListeners;
	}

	
	/**
	 * If a listener clears doit the command is skipped; otherwise the after notification is sent
	 * even if the command throws.
	 */
	public void execCommand(EditorCommand command) {
		ExtendedInsertionEvent event = new EditorCommandEvent(command);
		ExtendedTransactionManager transactionManager = (ExtendedTransactionManager)getTransactionManager();
		transactionManager.beforeExtendedInsertion(event);
		if (event.doit) {
			executingCommand = true;
			try {
				super.execCommand(command);
			} finally {
				executingCommand = false;
				transactionManager.afterExtendedInsertion(event);
			}
		}
	}
	
	/**
	 * While a command executes, answers from the cache, or 0 for a command never queried before.
	 */
	public int queryCommandState(EditorCommand command) {
		if (!executingCommand) {
			int result = super.queryCommandState(command);
			commandState.put(command, new Integer(result));
			return result;
		}
		else {
			Integer result = (Integer)commandState.get(command);
			if (result != null)
				return result.intValue();
			else
				return 0;
		}
	}

}
