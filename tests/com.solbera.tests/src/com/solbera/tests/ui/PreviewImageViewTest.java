package com.solbera.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Test;

import com.solbera.tests.sse.Pages;
import com.solbera.ui.preview.PreviewImageView;

/**
 * The image preview view, opened from Window > Show View, on an image file selected in the
 * Project Explorer: it shows the image in its browser, and its tool bar changes the scale.
 */
public class PreviewImageViewTest {

	/** The width the image is shown with (0 while the view only measures it in a hidden page). */
	private static final String WIDTH = "return document.getElementsByTagName('img')[0].offsetWidth;"; //$NON-NLS-1$

	/**
	 * Kept in a field so that the view is hidden after the test even when an assertion fails.
	 */
	private IViewPart view;

	@After
	public void hideView() {
		if (view != null)
			Pages.page().hideView(view);
	}

	@Test
	public void showsTheSelectedImageAndItsToolBarChangesTheScale() throws Exception {
		IFolder folder = Pages.project().getFolder("images"); //$NON-NLS-1$
		// The folder and the image are created only if absent, so a rerun in the same workspace
		// reuses them.
		if (!folder.exists())
			folder.create(true, true, null);
		IFile image = folder.getFile("preview.png"); //$NON-NLS-1$
		if (!image.exists())
			image.create(new ByteArrayInputStream(png(40, 30)), true, null);

		view = Pages.page().showView(PreviewImageView.VIEW_ID);
		// The preview view is shown first, so the selection made in the explorer afterwards is the
		// one the view picks up.
		IViewPart explorer = Pages.page().showView(IPageLayout.ID_PROJECT_EXPLORER);
		Pages.flush();
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(image));

		final Combo zoom = (Combo) find(toolBar(), Combo.class);
		final Browser browser = (Browser) find(view.getSite().getShell(), Browser.class);
		assertNotNull(browser);
		// At 100% the image is as wide as png(40, 30) makes it: 40 pixels.
		shows(browser, zoom, "100%", 40); //$NON-NLS-1$

		click("Zoom In"); //$NON-NLS-1$
		// 150% of 40 is 60, and two steps back give 75%, which is 30 pixels.
		shows(browser, zoom, "150%", 60); //$NON-NLS-1$
		click("Zoom Out"); //$NON-NLS-1$
		click("Zoom Out"); //$NON-NLS-1$
		shows(browser, zoom, "75%", 30); //$NON-NLS-1$
		// The test expects item 6 of the combo to be 200%, that is 80 pixels. select() sends no
		// Selection event, so the listeners are notified by hand.
		zoom.select(6);
		zoom.notifyListeners(SWT.Selection, new Event());
		shows(browser, zoom, "200%", 80); //$NON-NLS-1$
		click("Real Size"); //$NON-NLS-1$
		shows(browser, zoom, "100%", 40); //$NON-NLS-1$
		click("Fit Image to View"); //$NON-NLS-1$
		// Fitting leaves real size, so the loop waits until neither the combo nor the width still
		// shows it.
		Pages.waitFor(new Pages.Condition() {
			public boolean holds() {
				return !"100%".equals(zoom.getText()) && !"40".equals(widthIn(browser)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		int fit = Integer.parseInt(zoom.getText().replace("%", "")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(zoom.getText(), fit > 100);
		// A tolerance of 1 allows for rounding, e.g. a fit of 250% gives 100 pixels.
		assertEquals(40 * fit / 100, Integer.parseInt(widthIn(browser)), 1);
	}

	/**
	 * Waits until the zoom combo and the width of the image in the browser tell the scale.
	 */
	private static void shows(final Browser browser, final Combo zoom, final String scale, final int width) {
		Pages.waitFor(new Pages.Condition() {
			public boolean holds() {
				// Both values are compared as one string, so they must agree at the same moment.
				// The assertion below then reports both on failure.
				return (scale + " " + width).equals(zoom.getText() + " " + widthIn(browser)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		assertEquals(scale + " " + width, zoom.getText() + " " + widthIn(browser)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String widthIn(Browser browser) {
		try {
			Object width = browser.evaluate(WIDTH);
			// Script numbers come back as a floating point Number and are cut to an int. Other
			// results are shown as text. Errors also come back as text, so waitFor keeps polling
			// instead of failing at once.
			return width instanceof Number ? String.valueOf(((Number) width).intValue()) : String.valueOf(width);
		} catch (RuntimeException e) {
			return e.toString();
		}
	}

	private ToolBar toolBar() {
		// The "Zoom In" tool tip picks the preview's tool bar out of any others in the shell.
		return (ToolBar) find(view.getSite().getShell(), ToolBar.class, "Zoom In"); //$NON-NLS-1$
	}

	private void click(String toolTip) {
		ToolItem[] items = toolBar().getItems();
		for (int i = 0; i < items.length; i++) {
			if (toolTip.equals(items[i].getToolTipText())) {
				// Sends Selection straight to the item's listeners, as a click would.
				items[i].notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no tool item " + toolTip); //$NON-NLS-1$
	}

	private static Control find(Control control, Class type) {
		return find(control, type, null);
	}

	/**
	 * The first control of that type under the given one (a tool bar with an item of that tool tip).
	 */
	private static Control find(Control control, Class type, String toolTip) {
		// The cast to ToolBar holds because a tool tip is passed only together with ToolBar.class.
		if (type.isInstance(control) && (toolTip == null || hasItem((ToolBar) control, toolTip)))
			return control;
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				Control found = find(children[i], type, toolTip);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static boolean hasItem(ToolBar toolBar, String toolTip) {
		ToolItem[] items = toolBar.getItems();
		for (int i = 0; i < items.length; i++) {
			if (toolTip.equals(items[i].getToolTipText()))
				return true;
		}
		return false;
	}

	private static byte[] png(int width, int height) {
		// A 24-bit direct palette with red, green and blue masks. The left half is red and the
		// right half blue.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++)
				data.setPixel(x, y, x < width / 2 ? 0xFF0000 : 0x0000FF);
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}
}
