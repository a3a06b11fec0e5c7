/*
 * Connects workbench selection to a browser-based image preview and owns the zoom state: scale and
 * fitMode. When the first selected element is an existing file whose extension is in the
 * configured list, it is loaded into the preview. Toolbar actions and the zoom combo change scale
 * or fitMode, and updateView passes them to the preview, which reports the effective scale back
 * through updateScale so the combo shows it. The preview can also be dragged out as an HTML img
 * tag. createActions must run before updateActions, and createPartControl before any selection or
 * resize event, because both use fields those calls set.
 */
package com.solbera.ui.preview;

import com.solbera.composer.ui.UIMessages;
import com.solbera.ui.internal.richtext.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public class PreviewImageBase implements PaintListener, ISelectionListener, ISelectionChangedListener,
        UpdateScaleListener {
    private static final String DEFAULT_WIDTH = "100%";
    private static final String DEFAULT_HEIGHT = "100%";

    // these are the predefined zoom sizes
    static int[] zoomSizes = new int[] {
        25, 33, 50, 75, 100, 150, 200, 400, 600
    };

	/**
	 * Switches to a fixed scale, where 1.0 is natural size. It leaves fit mode and refreshes both
	 * the actions and the preview.
	 */
	void setScaleMode(double level)
	{
        scale = level;
        fitMode = false;
        updateActions();
        updateView();		
	}
    public class ImageResizeContributionItem extends ControlContribution {
        private Combo combo;

        private void setComboZoomLevel() {

            int selectionIndex;

            try {
                int zoomLevel;

                // validate the input
                selectionIndex = combo.getSelectionIndex();
                // An index of -1 means the user typed a value instead of picking an item.
                if (selectionIndex == -1) {
                    // Clean up the text and make sure it is sane.	
                    String text = combo.getText();

                    if (text.endsWith("%")) {
                        text = text.substring(0, text.length() - 1);
                    }

                    // For example, "150%" becomes 150 and then scale 1.5. Text that is not a
                    // number ends in the catch below, and the scale is left unchanged.
                    zoomLevel = Integer.parseInt(text);

                    // Values below 1 are raised to 1%, and the combo text is corrected to match.
                    if (zoomLevel < 1) {
                        zoomLevel = 1;
                        combo.setText(String.valueOf(zoomLevel) + "%");
                    }
                } else {
                    // find out which one is selected
                    zoomLevel = zoomSizes[selectionIndex];
                }
                setScaleMode(zoomLevel / 100.0);
            } catch (NumberFormatException ex) {
                return;
            }
        }

        protected ImageResizeContributionItem() {
            super("image.zoomCombo");
        }

        protected Control createControl(Composite parent) {

            this.combo = new Combo(parent, SWT.NONE);
            // Five characters fit the largest typed value, such as "1000%".
            combo.setTextLimit(5);

            ArrayList stringSizes = new ArrayList();
            for (int i = 0; i < zoomSizes.length; i++) {
                stringSizes.add(String.valueOf(zoomSizes[i]) + "%");
            }
            combo.setItems((String[]) stringSizes.toArray(new String[0]));

            combo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    setComboZoomLevel();
                }
            });

            combo.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                        setComboZoomLevel();
                        // Rewrites the combo from the applied scale, so text that was clamped or
                        // could not be parsed is replaced by the real value.
                        update();
                    }
                }
            });

            combo.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Leaving the combo discards any text that was not applied, by showing the
                    // current scale again.
                    update();
                }
            });
            update();
            return combo;
        }

        /**
         * Returns the index of the first preset at or above the current percent, or
         * zoomSizes.length if the scale is above every preset. For example, scale 0.8 gives 80,
         * which gives index 4 (100%).
         */
        public int getNearestScale() {

            int n = (int) (scale * 100.0);

            for (int i = 0; i < zoomSizes.length; ++i)
                if (n <= zoomSizes[i])
                    return i;

            return zoomSizes.length;
        }

        /**
         * @param x number of zoom steps to move, negative to zoom out
         */
        public void advanceSelection(int x) {

            int p = combo.getSelectionIndex();
            boolean updateSelf = false;

            // A typed scale has no selected item, so the step starts from the nearest preset. For
            // zoom in, the index is stepped back once because that preset is already at or above
            // the current scale. At 80%, +1 gives 3+1 = 100% and -1 gives 4-1 = 75%.
            if (p == -1) {
                p = getNearestScale();
                if (x > 0) {
                    --p;
                }
                updateSelf = true;
            }

            if ((p + x) < combo.getItemCount() && (p + x) >= 0) {
                combo.select(p + x);
            } else if (updateSelf) {
                combo.select(p);
            }
            setComboZoomLevel();
        }

        public void update() {
            if (combo == null || combo.isDisposed())
                return;
            // Truncates the scale, so 0.333 shows as 33% and matches that preset.
            int n = (int) (scale * 100.0);

            for (int i = 0; i < zoomSizes.length; ++i) {
                if (n == zoomSizes[i]) {
                    combo.select(i);
                    return;
                }
            }

            // Selects the whole text, which is at most 5 characters, so typing replaces it.
            combo.setText(String.valueOf(n) + "%");
            combo.setSelection(new Point(0, 50));
        }

        public void setEnabled(boolean enabled) {
            // The combo exists only after the toolbar has created it.
            if (combo != null && !combo.isDisposed())
                combo.setEnabled(enabled);
        }
    }

    private class FitImageAction extends Action {

        public FitImageAction() {
            setImageDescriptor(Activator.getImageDescriptor("icons/ctool16/fit.gif"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/fit.gif"));
            setToolTipText(UIMessages.getString("PreviewImageBase.fitImageToolTip"));
        }

        /**
         * Fit mode overrides scale until a fixed zoom is chosen. The preview later reports the
         * scale it computed.
         */
        public void run() {
            fitMode = true;
            updateActions();
            updateView();
        }

    };

    private class RealSizeAction extends Action {
        public RealSizeAction() {
            setImageDescriptor(Activator.getImageDescriptor("icons/ctool16/realsize.gif"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/realsize.gif"));
            setToolTipText(UIMessages.getString("PreviewImageBase.realSizeToolTip"));
        }

        public void run() {
        	setScaleMode(1.0);
        }

    };
    private class IncreaseImageAction extends Action {
        public IncreaseImageAction() {
            super("", IAction.AS_PUSH_BUTTON);
            setImageDescriptor(Activator.getImageDescriptor("icons/ctool16/increase.gif"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/increase.gif"));
            setToolTipText(UIMessages.getString("PreviewImageBase.zoomInToolTip"));
        }

        public void run() {
            // Zoom steps go through the combo, so the stepped preset becomes the new scale through
            // setComboZoomLevel.
            zoomCombo.advanceSelection(+1);
        }
    };
    private class DecreaseImageAction extends Action {
        public DecreaseImageAction() {
            super("", IAction.AS_PUSH_BUTTON);
            setImageDescriptor(Activator.getImageDescriptor("icons/ctool16/decrease.gif"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/decrease.gif"));
            setToolTipText(UIMessages.getString("PreviewImageBase.zoomOutToolTip"));
        }

        public void run() {
            zoomCombo.advanceSelection(-1);
        }
    }

    public PreviewImageBase() {
        // Builds the allowed extensions from a resource string split on commas and whitespace. The
        // map works as a set with one shared dummy value. Field initializers run before this body,
        // so imageExtensions already exists here.
        StringTokenizer tokenizer = new StringTokenizer(Activator.getResourceString("PreviewImageView.ImageExtensions.List"), ", \t\n\r\f"); //$NON-NLS-1$
        Object obj = new Object();
        while (tokenizer.hasMoreTokens()) {
            String item = tokenizer.nextToken();
            imageExtensions.put(item, obj);
        }
    }

    private Map imageExtensions = new HashMap();
    private ScrolledComposite scroll;
    private BrowserPreviewComposite preview;
    private boolean fitMode = false;
    /**
     * Current zoom factor, where 1.0 is natural size. It is ignored while fitMode is true.
     */
    private double scale = 1F;
    private boolean skipUpdate = false;
    /**
     * The location of the last previewed file, used as the src in dragged img tags.
     */
    private String filePath;
    private IAction fitAction;
    private IAction realAction;
    private IAction increaseAction;
    private IAction decreaseAction;
    private ImageResizeContributionItem zoomCombo;

    public void createActions(IToolBarManager manager) {
        manager.add(fitAction = new FitImageAction());
        manager.add(realAction = new RealSizeAction());
        manager.add(increaseAction = new IncreaseImageAction());
        manager.add(decreaseAction = new DecreaseImageAction());
        // Reuses a combo item made earlier by createImageResizeContributionItem, so both paths
        // share one instance.
        manager.add(zoomCombo != null ? zoomCombo : (zoomCombo = new ImageResizeContributionItem()));
    }

    public void updateActions() {
    	
    	// Every action is disabled until a file is loaded. Real size is offered only when it would
    	// change the view.
    	if (preview!=null && preview.isReady()) {
    		fitAction.setEnabled(!fitMode);
    		realAction.setEnabled(fitMode || scale != 1.0f);
    		increaseAction.setEnabled(true);
    		decreaseAction.setEnabled(true);
    		zoomCombo.setEnabled(true);
    	} else {
    	   	fitAction.setEnabled(false);
    		realAction.setEnabled(false);	
    		increaseAction.setEnabled(false);
    		decreaseAction.setEnabled(false);
    		zoomCombo.setEnabled(false);
    	}
    }

    public void createPartControl(Composite parent, int flags) {
        scroll = new ScrolledComposite(parent, flags | SWT.V_SCROLL | SWT.H_SCROLL);
        BrowserPreviewComposite previewCtrl = new BrowserPreviewComposite(scroll, SWT.NONE, this);
        previewCtrl.addPaintListener(this);
        scroll.setContent(previewCtrl);
        scroll.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
            }

            public void controlResized(ControlEvent e) {
                // Fit mode depends on the viewport size, so each resize recomputes the view.
                updateView();
                Rectangle scaleRect = preview.getScaleRect();
                if (scaleRect != null) {
                    // Scroll steps are a twentieth of the image size, with a minimum of 10 px. For
                    // example, height 600 gives 30, and height 100 gives 5, which is raised to 10.
                    scroll.getVerticalBar().setIncrement(Math.max(scaleRect.height / 20, 10));
                    scroll.getHorizontalBar().setIncrement(Math.max(scaleRect.width / 20, 10));
                }
            }
        });

        Transfer[] types = new Transfer[] {
            HTMLTransfer.getInstance(), TextTransfer.getInstance()
        };
        DragSource source = new DragSource(previewCtrl, DND.DROP_COPY | DND.DROP_MOVE);
        source.setTransfer(types);
        source.addDragListener(new DragSourceAdapter() {
            public void dragStart(DragSourceEvent event) {
                // Cancels the drag while no file is loaded.
                if (!preview.isReady()) {
                    event.doit = false;
                }
            }

            public void dragSetData(DragSourceEvent event) {
                Rectangle scaleRect = preview.getScaleRect();
                // Uses the image's natural size, or "100%" when it is not known yet. For path
                // /p/a.png at 640×480, the result is <img src="/p/a.png" width="640"
                // height="480">.
                String width = scaleRect == null ? DEFAULT_WIDTH : Integer.toString(scaleRect.width);
                String height = scaleRect == null ? DEFAULT_HEIGHT : Integer.toString(scaleRect.height);
                String text = new StringBuilder(TEXT_SRC).append(filePath).append(TEXT_WIDTH).append(width)
                    .append(TEXT_HEIGHT).append(height).append(TEXT_END).toString();
                if (HTMLTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = text;
                } else if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = text;
                }
            }
        });
        // Assigned last, but the listeners above read the field only when their events fire, after
        // this method returns.
        preview = previewCtrl;
    }

    private void updateView() {
        // Guards against re-entrant updates caused by the preview resizing itself.
        if (skipUpdate) {
            return;
        }
        // The flag is set only around this synchronous call. The preview's own rendering runs
        // later on the UI thread.
        skipUpdate = true;

        preview.updateView(scroll.getClientArea(), scale, fitMode);

        preview.redraw();
        skipUpdate = false;
    }

    private boolean isImageExtension(String fileExtension) {
        // The lookup lower-cases the extension, so only lower-case entries in the configured list
        // can match.
        return fileExtension != null && imageExtensions.containsKey(fileExtension.toLowerCase());
    }

    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        selectionChangedInternal(selection);
    }

    public void selectionChanged(SelectionChangedEvent event) {
        selectionChangedInternal(event.getSelection());
    }

    private boolean hidePreviewWhenNothingSelected = false;

    public void setHidePreviewWhenNothingSelected(boolean hidePreviewWhenNothingSelected) {
        this.hidePreviewWhenNothingSelected = hidePreviewWhenNothingSelected;
    }

    private void selectionChangedInternal(ISelection selection) {
        // Selections that are not structured are ignored entirely, and the actions and view are
        // not refreshed.
        if (selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IFile) {
                IFile file = (IFile) element;
                // Missing or non-image files leave the current preview as it is.
                if (file.exists() && isImageExtension(file.getFileExtension())) {
                    filePath = file.getLocation().toString();
                    preview.setInput(file);
                }
            } else if (hidePreviewWhenNothingSelected) {
                preview.setInput(null);
            }

            updateActions();
            updateView();
        }
    }

    public void paintControl(PaintEvent e) {
        preview.paintControl(e);
    }

    public void setFocus() {
        preview.setFocus();
    }

    /**
     * The preview is nulled afterwards, so a repeated dispose does nothing.
     */
    public void dispose() {
        if (preview != null) {
            preview.dispose();
        }
        preview = null;
    }

    public void createImageResizeContributionItem(Composite parent) {
        // Creates the combo item ahead of time. createActions then adds this same instance to the
        // toolbar.
        zoomCombo = new ImageResizeContributionItem();
    }

    public ScrolledComposite getScrolledComposite() {
        return scroll;
    }

    /**
     * Pieces of the img tag built in dragSetData.
     */
    private static final String TEXT_SRC = "<img src=\"";
    private static final String TEXT_WIDTH = "\" width=\"";
    private static final String TEXT_HEIGHT = "\" height=\"";
    private static final String TEXT_END = "\">";

    /*
     * (non-Javadoc)
     * 
     * @see com.solbera.ui.preview.UpdateScaleListener#updateScale(double)
     */
    public void updateScale(double scale) {
        // Stores the scale the preview actually used, for example the computed fit scale, and
        // shows it in the combo. It does not call updateView, so the report does not start another
        // render.
        this.scale = scale;
        zoomCombo.update();
    }
}
