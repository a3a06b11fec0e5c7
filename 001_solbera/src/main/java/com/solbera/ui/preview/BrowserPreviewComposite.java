/*
 * Shows one image file in an embedded Mozilla browser and finds the image's natural size through
 * the browser itself. setInput loads a small page whose script writes "width:height" into the
 * document title, and a title listener parses that into imgRect. updateView then waits briefly for
 * that size, computes the display scale (fixed or fit-to-area), renders the image at that size and
 * reports the scale back through UpdateScaleListener. setInput must come before updateView for
 * anything to be drawn, because updateView does nothing while no file is set.
 */
package com.solbera.ui.preview;

import com.solbera.xulrunner.configuration.Activator;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Preview composite of Browser
 */
public class BrowserPreviewComposite extends Composite {

    /**
     * Display page: {0} is the image URL and {1}/{2} the scaled width and height. The image fills
     * the width of the sized div, which is centred in a full-size table cell.
     */
    private static final String HTML_TEMPLATE =
        "<table width=\"100%\" height=\"100%\"><tr align=\"center\"><td valign=\"middle\"><div style=\"width:{1};height:{2}\">"
            + "<img width=\"100%\" src=\"{0}\"></div></td></tr></table>";
    /**
     * The single quotes are MessageFormat quoting, so the JavaScript function braces come out as
     * literal braces and only {0} is replaced. The hidden image is measured on load, and the
     * result is written to the title as, for example, "640:480".
     */
    private static final String GET_SIZE_HTML_TEMPLATE =
        "<html><head><script type=\"text/javascript\">function getSize() '"
            + "{img = document.getElementById(\"img\");"
            + "if (img.complete) document.title=img.width+\":\"+img.height;'}</script></head><body onload=\"getSize()\">"
            + "<div style=\"display:none\"><img id=\"img\" src=\"{0}\"></div></body></html>";
    /**
     * The image's unscaled size as reported through the title. It is null until known and is reset
     * by setInput.
     */
    private Browser browser;
    private IFile file;
    private Rectangle imgRect;
    private TitleListener titleListener;
    private UpdateScaleListener updateScaleListener;

    static {
        // Loads the configuration bundle's Activator class before any Browser here is created. Any
        // exception is swallowed so this class still loads.
        try {
            Activator.getDefault();
        } catch (Exception e) {
        }
    }

    /**
     * Creates composite
     * @param parent
     * @param style
     * @param updateScaleListener
     */
    public BrowserPreviewComposite(Composite parent, int style, UpdateScaleListener updateScaleListener) {
        super(parent, SWT.NONE);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 1;
        setLayout(layout);
        // The caller's style is kept, but the Mozilla engine is always requested, since the size
        // probe relies on running script and on title events.
        browser = new Browser(this, style | SWT.MOZILLA);
        this.updateScaleListener = updateScaleListener;
    }

    /**
     * Updates view
     * @param rectClientArea
     * @param scale
     * @param fitMode
     */
    public void updateView(final Rectangle rectClientArea, final double scale, final boolean fitMode) {
        setBounds(rectClientArea);
        if (file != null) {
            // Runs later on the UI thread, so the resize that setBounds triggers is handled before
            // the browser is queried.
            getDisplay().asyncExec(new Runnable() {
                public void run() {
                    browser.execute("getSize()");
                    // Waits at most about one second (10 × 100 ms), pumping events so the
                    // TitleEvent that sets imgRect can arrive while this loop holds the UI thread.
                    for (int i = 0; imgRect == null && i < 10; i++) {
                        try {
                            Thread.sleep(100);
                            // the title that tells the size comes as an event of the browser
                            while (getDisplay().readAndDispatch()) {
                            }
                        } catch (Exception e) {
                        }
                    }
                    // setInput(null) may have run while events were pumped above. In that case
                    // nothing is rendered.
                    if (file == null) {
                        return;
                    }
                    // If no size was reported, the client area is used as the image size, so fit
                    // mode then yields a scale just below 1.
                    if (imgRect == null) {
                        imgRect = rectClientArea;
                    }
                    double realScale = scale;
                    // Reserves 16 px of width and 30 px of height. For example, a 416×330 area and
                    // an 800×600 image give min(400/800, 300/600) = 0.5, so the image is shown at
                    // 400×300.
                    if (fitMode) {
                        double caWidth = rectClientArea.width - 16;
                        double caHeight = rectClientArea.height - 30;
                        realScale = Math.min(caWidth / imgRect.width, caHeight / imgRect.height);
                    }
                    // Detaches the listener so that titles from the display page no longer change
                    // imgRect.
                    removeTitleListener();
                    String width = new Integer((int) (imgRect.width * realScale)).toString();
                    String height = new Integer((int) (imgRect.height * realScale)).toString();
                    String html = MessageFormat.format(HTML_TEMPLATE, new Object[] {getSource(), width, height});
                    browser.setText(html);
                    updateScale(realScale);
                }

            });
        }
    }

    protected void updateScale(double scale) {
        updateScaleListener.updateScale(scale);
    }

    /**
     * Paints control
     * @param e
     */
    public void paintControl(PaintEvent e) {
    }

    /**
     * Return internal state
     */
    public boolean isReady() {
        // Ready means a file is set, even if its size has not been reported yet.
        if (file != null) {
            return true;
        }
        return false;
    }

    /**
     * Sets image file
     * @param file
     */
    public void setInput(IFile file) {
        this.file = file;
        // Clearing the size makes the next updateView wait for the new image's size instead of
        // reusing the old one.
        imgRect = null;
        String html = "";
        if (file != null) {
            // The listener is removed first, so at most one listener is ever registered by this
            // class.
            removeTitleListener();
            addTitleListener();
            html =
                MessageFormat.format(GET_SIZE_HTML_TEMPLATE, new Object[] {
                    getSource()
                });
        }
        // A null file loads an empty page.
        browser.setText(html);
    }

    protected void addTitleListener() {
        browser.addTitleListener(titleListener = new TitleListener() {
            public void changed(TitleEvent event) {
                // For example, "640:480" gives Rectangle(0, 0, 640, 480). Parsing through Double
                // accepts "640.0". Any title that does not parse is ignored and leaves imgRect
                // unchanged.
                String[] size = event.title.split(":");
                try {
                    int width = Double.valueOf(size[0]).intValue();
                    int height = Double.valueOf(size[1]).intValue();
                    imgRect = new Rectangle(0, 0, width, height);
                } catch (Exception e) {
                }
            }
        });
    }

    protected void removeTitleListener() {
        if (titleListener != null) {
            browser.removeTitleListener(titleListener);
            titleListener = null;
        }
    }

    /**
     * Releases of the resources
     */
    public void dispose() {
        // The listener is detached before the browser goes away. Nulling the field makes a second
        // dispose skip the browser.
        if (browser != null) {
            removeTitleListener();
            browser.dispose();
        }
        browser = null;
        super.dispose();
    }

    public boolean setFocus() {
        return browser.setFocus();
    }

    /**
     * Returns scale rect
     * @return scale rect
     */
    public Rectangle getScaleRect() {
        // This is the natural image size, not the scaled one, or the client-area fallback.
        return imgRect;
    }

    protected String getSource() {
        // Builds a file URL from the file's local file-system location. It is only called while a
        // file is set.
        return new StringBuilder("file:///").append(file.getLocation().toString()).toString();
    }
}
