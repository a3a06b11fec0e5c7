/*
 * Lets the user pick one workspace resource from a tree rooted at the workspace root, while a text
 * field shows that resource as a path string produced by the path handler. A tree selection flows
 * through setRelativePathBySelectedResource, which converts the resource to text. Typing flows
 * through selectResourceByRelativePath, which converts the text back and selects the nearest
 * existing resource. The shared ignoreChanges counter stops each direction from re-triggering the
 * other. A read-only combo picks an entry of the parallel FILTERS/FILTERNAMES arrays and swaps the
 * delegate of a single DelegatingViewerFilter. The combo and text field exist only after
 * createDialogArea has run.
 */
package com.solbera.ui.dialogs;

import com.solbera.composer.ui.UIMessages;
import com.solbera.core.util.IAbsoluteRelativePathHandler;
import com.solbera.core.util.IRelativePathHandler;
import com.solbera.ui.internal.richtext.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceSorter;

public class WorkspaceFileSelectionDialog extends ElementTreeSelectionDialogWithPersistence {
    public static final String SCRIPT_FILES = "Scripts"; //$NON-NLS-1$
    public static final String CSS_FILES = "CSS Files"; //$NON-NLS-1$
    public static final String IMAGE_FILES = "Images"; //$NON-NLS-1$
    public static final String HTML_FILES = "HTML Files"; //$NON-NLS-1$
    public static final String PHP_FILES = "PHP Files"; //$NON-NLS-1$
    public static final String ALL_FILES = "All Files"; //$NON-NLS-1$

    public static final String[] HTML_PATTERNS = ExtensionFilter.HTML_PATTERNS;
    public static final String[] PHP_PATTERNS = new String[] { "php", "php3", "phtml" };
    public static final String[] PHP_HTML_PATTERNS = new String[] { "php", "php3", "phtml","html","htm","xhtml" };
    public static final String[] IMAGE_PATTERNS = ExtensionFilter.IMAGE_PATTERNS;
    public static final String[] SCRIPT_PATTERNS = new String[] { "js", "jscript", "vbs","vbscript" };
    public static final String[] CSS_PATTERNS = new String[] { "css" };
    public static final String[] ALL_FILES_PATTERNS = new String[] { "*" };

    /**
     * FILTERS and FILTERNAMES are parallel: the name at index i labels the patterns at index i,
     * and the combo items are added in the same order. Index 0 is treated by internalSetFilter as
     * "no filtering", so ALL_FILES must stay first.
     */
    static String[][] FILTERS = { ALL_FILES_PATTERNS, HTML_PATTERNS, PHP_PATTERNS, IMAGE_PATTERNS, CSS_PATTERNS, SCRIPT_PATTERNS };
    static String[] FILTERNAMES = { ALL_FILES, HTML_FILES, PHP_FILES, IMAGE_FILES, CSS_FILES, SCRIPT_FILES };

    private Combo combo;
    public static final String DEFAULT_FILE_TITLE = UIMessages
            .getString("WorkspaceFileSelectionDialog.dialogTitle"); //$NON-NLS-1$

    public static final String DEFAULT_FILE_MESSAGE = UIMessages
            .getString("WorkspaceFileSelectionDialog.dialogMessage"); //$NON-NLS-1$

    private Text addressText;
    protected String relativePath;
    private IResource selectedResource;
    /** Guards against recursive updates between the address text and the tree selection. */
    private int ignoreChanges = 0;
    /**
     * One filter instance is kept for the dialog's lifetime; switching filters only replaces its
     * delegatee.
     */
    protected DelegatingViewerFilter extensionFilter;
    /**
     * Index into FILTERS, only applied when createDialogArea builds the combo.
     */
    private int defaultFilter;
    private IRelativePathHandler pathHandler;

    /**
     * Builds the combo label from a name and its patterns; for example index 4 gives "CSS Files
     * (*.css)" and index 0 gives "All Files (*.*)".
     */
    private String getFilterInfo(int n) { 
        StringBuffer sb=  new StringBuffer(FILTERNAMES[n]);
        sb.append(" ("); //$NON-NLS-1$
        for (int i=0;i<FILTERS[n].length;i++) {
            if(i!=0)
                sb.append(", "); //$NON-NLS-1$
            sb.append("*."+FILTERS[n][i]); //$NON-NLS-1$
        }
        sb.append(")"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Returns the index of the specified filter type, or 0 if it is unknown.
     */
    static int getIndex(String type) {
        for (int i = 0; i < FILTERNAMES.length; i++) {
            // Matching is exact and case-sensitive; a null type throws NullPointerException here.
            if (type.equals(FILTERNAMES[i])) return i;
        }
        return 0;
    }

    /**
     * Only records the index, so calling this after the dialog is open has no visible effect; use
     * setExtensionFilter then.
     */
    public void setDefaultFilter(String filterName) {
        this.defaultFilter = getIndex(filterName);
    }
    
    /**
     * Needs the dialog area to exist, because combo is dereferenced. It sets both tree and combo
     * because a programmatic combo.select does not fire the combo's selection listener.
     */
    public void setExtensionFilter(String filterName) {
        Assert.isNotNull(getTreeViewer());
        int idx = getIndex(filterName);
        internalSetFilter(idx);
        combo.select(idx);
    }

    /**
     * Removes every filter from the viewer, including extensionFilter added in the constructor,
     * then re-adds only extensionFilter when a real filter is chosen. With index 0 the tree
     * therefore carries no filters at all.
     */
    private void internalSetFilter(int idx) {
        ViewerFilter[] filters = getTreeViewer().getFilters();
        for (int i = 0; i < filters.length; i++) {
            getTreeViewer().removeFilter(filters[i]);
        }
        if (idx == 0) {
            this.extensionFilter.setDelegatee(null);
        } else {
            this.extensionFilter.setDelegatee(new DeepExtensionFilter(FILTERS[idx]));
            getTreeViewer().addFilter(this.extensionFilter);
        }
        // Refresh so the tree re-evaluates its elements against the new filter set.
        super.getTreeViewer().refresh();
    }
    
    public WorkspaceFileSelectionDialog(Shell parent, IRelativePathHandler pathHandler) {
        super(
                parent, 
                createLabelProvider(),
                new WorkbenchContentProvider());
        this.pathHandler = pathHandler;
        this.setTitle(DEFAULT_FILE_TITLE);
        this.setMessage(DEFAULT_FILE_MESSAGE);
        // The tree input is the workspace root, so every project is a top-level node.
        this.setInput(ResourcesPlugin.getWorkspace().getRoot());
        this.setSorter(new ResourceSorter(ResourceSorter.TYPE));
        setAllowMultiple(false);
        extensionFilter = new DelegatingViewerFilter();
        addFilter(extensionFilter);
        // Only sets the index; subclasses may override it after this constructor returns.
        setDefaultFilter(HTML_FILES);
    }
    
    /**
     * Wraps the workbench's standard labels with the workbench label decorator, so tree items show
     * the same decorations as elsewhere in the IDE.
     */
    private static DecoratingLabelProvider createLabelProvider() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        ILabelDecorator decorator = workbench.getDecoratorManager().getLabelDecorator();
        return new DecoratingLabelProvider(new WorkbenchLabelProvider(), decorator);
    }

    public void setPathHandler(IRelativePathHandler pathHandler) {
        this.pathHandler = pathHandler;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }
    
    public IResource getSelectedResource() {
        return selectedResource;
    }
    
    public void setSelectedResource(IResource selectedResource) {
        this.selectedResource = selectedResource;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        // The tree listener is registered before the text gets its initial value, so the first
        // selection made below already updates selectedResource.
        getTreeViewer().addSelectionChangedListener(new TreeSelectionListener());
        addressText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData addressData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        addressData.widthHint = 276;
        addressText.setLayoutData(addressData);
        addressText.addModifyListener(new TextModifyListener());
        // A preset relativePath wins over a preset selectedResource. setText fires
        // TextModifyListener, which resolves the path and selects it in the tree.
        if (relativePath != null) {
            addressText.setText(relativePath);
        } else if (selectedResource != null) {
            selectResource(selectedResource);
        }
        
        combo = new Combo(composite, SWT.READ_ONLY);
        combo.setVisibleItemCount(10);
        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                internalSetFilter(combo.getSelectionIndex());
            }
        });
        for (int i=0;i< FILTERS.length;i++) { 
            combo.add (getFilterInfo(i));
        }
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        gridData.heightHint = 37;
        gridData.widthHint = 260;
        combo.setLayoutData(gridData);
        
        getTreeViewer().getTree().setFocus();
        // select does not fire the listener above, so the filter is applied explicitly by
        // internalSetFilter at the end.
        combo.select(defaultFilter);
        
      // The relative/absolute check box appears only for handlers that can switch modes; toggling
      // it rewrites the text for the currently selected resource.
      if (pathHandler instanceof IAbsoluteRelativePathHandler) {
          final IAbsoluteRelativePathHandler switchingHandler = (IAbsoluteRelativePathHandler)pathHandler;
          final Button urlIsRelative = new Button(composite, SWT.CHECK);
          urlIsRelative.setSelection(switchingHandler.getRelative());
          urlIsRelative.addSelectionListener(new SelectionAdapter() {
              public void widgetSelected(SelectionEvent e) {
                  switchingHandler.setRelative(urlIsRelative.getSelection());
                  setRelativePathBySelectedResource();
              }
          });
          urlIsRelative.setLayoutData(new GridData(287, SWT.DEFAULT));
          urlIsRelative.setText(UIMessages.getString("WorkspaceFileSelectionDialog.relativeUrlText")); //$NON-NLS-1$
      }
        
        internalSetFilter(defaultFilter);
        
        return composite;
    }

    /**
     * A resource that does not exist is replaced by its nearest existing ancestor. If that is the
     * workspace root, the selection is cleared instead, because the root is the input and not a
     * tree item.
     */
    private void selectResource(IResource resource) {
        resource = getNearestExistingParent(resource);
        ISelection selection;
        if (resource instanceof IWorkspaceRoot) {
            selection = StructuredSelection.EMPTY;
            setInitialSelection(null);
        } else {
            selection = new StructuredSelection(resource);
            setInitialSelection(resource);
        }
        getTreeViewer().setSelection(selection, true);
        
    }
    
    /**
     * setText here fires TextModifyListener, whose selectResourceByRelativePath returns at once
     * because the counter is above zero. relativePath is then read back from the field.
     */
    private void setRelativePathBySelectedResource() {
        if (ignoreChanges > 0) return;
        ignoreChanges++;
        try {
            String relPath = pathHandler.absoluteToRelative(selectedResource);
            addressText.setText(relPath);
            relativePath = addressText.getText();
        } finally {
            ignoreChanges--;
        }
      }
    
    /**
     * Any tree selection this causes reaches setRelativePathBySelectedResource while the counter
     * is raised, so the text being typed is not overwritten.
     */
    private void selectResourceByRelativePath() {
        if (ignoreChanges > 0) return;
        ignoreChanges++;
        try {
            selectResource(pathHandler.relativeToAbsolute(relativePath));
        } finally {
            ignoreChanges--;
        }
    }
    
    /**
     * Null maps to the workspace root; otherwise it walks up getParent until a resource exists.
     * For example, /proj/missing/a.png with only /proj existing returns /proj.
     */
    private IResource getNearestExistingParent(IResource resource) {
        if (resource == null) {
            return ResourcesPlugin.getWorkspace().getRoot();
        }
        while(!resource.exists()) {
            resource = resource.getParent();
        }
        return resource;
    }
    
    private final class TextModifyListener implements ModifyListener {
        public void modifyText(ModifyEvent e) {
            // The field is stored before resolving, so selectResourceByRelativePath works on the
            // text just typed.
            relativePath = addressText.getText();
            selectResourceByRelativePath();
        }
    }

    private final class TreeSelectionListener implements ISelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
            // An empty selection sets selectedResource to null and leaves the text as it is.
            selectedResource = (IResource)getFirstResult();
            if (selectedResource != null) {
                setRelativePathBySelectedResource();
            }
        }
    }
    
    /**
     * Enables the OK button only when a file is selected.
     */
    protected void updateOKStatus() {
        // Also refreshes selectedResource. Folders and projects keep OK disabled, so only an IFile
        // can be confirmed.
        selectedResource = (IResource)getFirstResult();
        boolean enabled = selectedResource != null && selectedResource instanceof IFile; 
        Button okButton = getOkButton();
       
        // The OK button may not exist yet or may already be disposed when this runs.
        if (okButton != null && !okButton.isDisposed()) {
            okButton.setEnabled(enabled);
        }
    }
    
  @Override
  protected DialogSettingsSaver createSettingsSaver() {
      // Settings are stored under this dialog's own key, kept separate from the image dialog's
      // key.
      return new DialogSettingsSaver(Activator.getDefault(), "com.solbera.composer.ui.WorkspaceFileSelectionDialog", 480, 320);
  }
}
