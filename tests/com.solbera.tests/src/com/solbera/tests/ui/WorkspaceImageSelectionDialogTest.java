package com.solbera.tests.ui;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Test;

import com.solbera.tests.sse.Pages;
import com.solbera.ui.dialogs.DeepExtensionFilter;
import com.solbera.ui.dialogs.ExtensionFilter;
import com.solbera.ui.dialogs.PathHandlerProvider;
import com.solbera.ui.dialogs.WorkspaceImageSelectionDialog;

/**
 * The image browser of the image dialog: its preview tool bar holds one zoom combo, in its place.
 */
public class WorkspaceImageSelectionDialogTest {

	@After
	public void closeEditors() {
		Pages.closeAll();
	}

	@Test
	public void thePreviewToolBarHoldsOneZoomComboInAToolItem() throws Exception {
		// the image dialog browses from the page open in the editor
		Pages.open(Pages.create("browse.html", "<html><body><p>Hello</p></body></html>")); //$NON-NLS-1$ //$NON-NLS-2$
		WorkspaceImageSelectionDialog dialog = new WorkspaceImageSelectionDialog(
				Pages.page().getWorkbenchWindow().getShell(), new PathHandlerProvider().getPathHandler());
		// as the image dialog's Browse button opens it
		dialog.addFilter(new DeepExtensionFilter(ExtensionFilter.IMAGE_PATTERNS));
		dialog.setRelativePath(""); //$NON-NLS-1$
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// Slot 0 counts combos that are children of a tool bar, and slot 1 counts those set as
			// a tool item's control. "1, 1" means exactly one combo, placed in a tool item.
			int[] combos = new int[2];
			count(dialog.getShell(), combos);
			// Both counts go in one string so that a failure shows both.
			assertEquals("zoom combos, in tool items", "1, 1", combos[0] + ", " + combos[1]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			dialog.close();
		}
	}

	/** Counts the combos of tool bars, and those that are the control of a tool item. */
	private static void count(Control control, int[] combos) {
		// A tool bar's children are counted here and not searched any deeper.
		if (control instanceof ToolBar) {
			for (Control child : ((ToolBar) control).getChildren())
				if (child instanceof Combo)
					combos[0]++;
			for (ToolItem item : ((ToolBar) control).getItems())
				if (item.getControl() instanceof Combo)
					combos[1]++;
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				count(child, combos);
		}
	}
}
