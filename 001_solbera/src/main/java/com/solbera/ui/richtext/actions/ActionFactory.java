/*
 * Builds the editor's rich text actions from a fixed table of descriptors and registers them with
 * the workbench action bars. Each ACTIONS entry holds an action id, an operation code from
 * IRichTextOperationTarget, display text, tooltip, command definition id and image keys.
 * createActions turns every entry, in table order, into a RichTextAction through createAction and
 * installs it as the global handler for its id. The actions are created without an operation
 * target, so they report DISABLED until a caller such as RichTextActionsHelper assigns one. One
 * shared factory is obtained through getInstance.
 */
package com.solbera.ui.richtext.actions;

import com.solbera.composer.ui.UIMessages;
import com.solbera.ui.internal.richtext.RichTextUIResources;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Simple action factory for the rich text actions
 */
public class ActionFactory {

    /**
     * Bring selection to front
     */
    public static final String BRING_FRONT = "format.bringFront"; //$NON-NLS-1$
    
    /**
     * Send layer to back
     */
    public static final String SEND_BACK = "format.sendBack"; //$NON-NLS-1$

    
    /**
     * One row of the ACTIONS table; createAction reads its fields directly, and a null image or
     * disabledImage key gives the action no image of that kind.
     */
    private static class ActionDescriptor {
        String id;
        int operation;
        String text;
        String toolTip;
        String definitionId;
        String image;
        String disabledImage;
        
        /**
         * Base form: the tooltip repeats the text, and definitionId and disabledImage stay null,
         * so the action is bound to no command and has no separate disabled image.
         */
        public ActionDescriptor(String id, int operation, String text, String image) {
            this.id = id;
            this.operation = operation;
            this.text = text;
            this.image = image;
            this.toolTip = text;
        }
        
        /**
         * With def true the action id doubles as its command definition id, e.g.
         * "format.style.bold" for both; with def false this is the same as the base form.
         */
        public ActionDescriptor(String id, int operation, String text, String image, boolean def) {
            this(id, operation, text, image);
            if (def) {
                this.definitionId = id;
            }
        }
        
        /**
         * Full form, used by the standard edit entries; it replaces the tooltip the base form
         * copied from text and sets the command id and disabled image separately.
         */
        public ActionDescriptor(String id, int operation, String text, String toolTip, String definitionId, String image, String disabledImage) {
            this(id, operation, text, image);
            this.toolTip = toolTip;
            this.definitionId = definitionId;
            this.disabledImage = disabledImage;
        }
    }
    
    /**
     * Shared factory, created on the first getInstance call and returned unchanged on every later
     * call.
     */
    private static ActionFactory instance = null;
    
    public static ActionFactory getInstance() {
        if (instance == null) {
            instance = new ActionFactory();
        }
        return instance;
    }
    
    /**
     * Table driving createActions: position i gives createAction(i) its descriptor and fixes the
     * order of the returned collection. The first seven entries reuse the workbench edit action
     * ids and messages, so the workbench's standard undo, cut, paste and similar actions are
     * routed to these handlers; the rest use this factory's own ids. Texts are fetched from
     * UIMessages once, when the class is initialized. Entries built with the four-argument form,
     * such as the table row and cell items, get no command definition id, and those with a null
     * image get no icon.
     */
    final private static ActionDescriptor[] ACTIONS = {
        new ActionDescriptor(org.eclipse.ui.actions.ActionFactory.UNDO.getId(), IRichTextOperationTarget.UNDO, WorkbenchMessages.Workbench_undo, WorkbenchMessages.Workbench_undoToolTip, "org.eclipse.ui.edit.undo", "IMG_TOOL_UNDO", "IMG_TOOL_UNDO_DISABLED"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor(org.eclipse.ui.actions.ActionFactory.REDO.getId(), IRichTextOperationTarget.REDO, WorkbenchMessages.Workbench_redo, WorkbenchMessages.Workbench_redoToolTip, "org.eclipse.ui.edit.redo", "IMG_TOOL_REDO", "IMG_TOOL_REDO_DISABLED"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor(org.eclipse.ui.actions.ActionFactory.CUT.getId(), IRichTextOperationTarget.CUT, WorkbenchMessages.Workbench_cut, WorkbenchMessages.Workbench_cutToolTip, "org.eclipse.ui.edit.cut", null, null), //$NON-NLS-1$
        new ActionDescriptor(org.eclipse.ui.actions.ActionFactory.COPY.getId(), IRichTextOperationTarget.COPY, WorkbenchMessages.Workbench_copy, WorkbenchMessages.Workbench_copyToolTip, "org.eclipse.ui.edit.copy", null, null), //$NON-NLS-1$
        new ActionDescriptor(org.eclipse.ui.actions.ActionFactory.PASTE.getId(), IRichTextOperationTarget.PASTE, WorkbenchMessages.Workbench_paste, WorkbenchMessages.Workbench_pasteToolTip, "org.eclipse.ui.edit.paste", null, null), //$NON-NLS-1$
        new ActionDescriptor(org.eclipse.ui.actions.ActionFactory.DELETE.getId(), IRichTextOperationTarget.DELETE, WorkbenchMessages.Workbench_delete, WorkbenchMessages.Workbench_deleteToolTip, "org.eclipse.ui.edit.delete", null, null), //$NON-NLS-1$
        new ActionDescriptor(org.eclipse.ui.actions.ActionFactory.SELECT_ALL.getId(), IRichTextOperationTarget.SELECT_ALL, WorkbenchMessages.Workbench_selectAll, WorkbenchMessages.Workbench_selectAllToolTip, "org.eclipse.ui.edit.selectAll", null, null), //$NON-NLS-1$
        new ActionDescriptor("format.style.bold", IRichTextOperationTarget.BOLD, UIMessages.getString("ActionFactory.boldTitle"), "full/ctool16/bold.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.style.italic", IRichTextOperationTarget.ITALIC, UIMessages.getString("ActionFactory.italicTitle"), "full/ctool16/italic.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.style.underline", IRichTextOperationTarget.UNDERLINE, UIMessages.getString("ActionFactory.underlineTitle"), "full/ctool16/underline.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.style.abbr", IRichTextOperationTarget.ABBREVIATION, UIMessages.getString("ActionFactory.addrTitle"), "full/ctool16/abbr.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.style.acr", IRichTextOperationTarget.ACRONYM, UIMessages.getString("ActionFactory.acronymTitle"), "full/ctool16/acr.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.style.strikeout", IRichTextOperationTarget.STRIKEOUT, UIMessages.getString("ActionFactory.strikeoutTitle"), "full/ctool16/strike.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.style.emphasis", IRichTextOperationTarget.EMPHASIS, UIMessages.getString("ActionFactory.emTitle"), "", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.style.strong", IRichTextOperationTarget.STRONG, UIMessages.getString("ActionFactory.strongTitle"), "", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.align.alignCenter", IRichTextOperationTarget.ALIGN_CENTER, UIMessages.getString("ActionFactory.alignCenterTitle"), "full/ctool16/aligncenter.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.align.alignLeft", IRichTextOperationTarget.ALIGN_LEFT, UIMessages.getString("ActionFactory.alignLeftTitle"), "full/ctool16/alignleft.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.align.alignRight", IRichTextOperationTarget.ALIGN_RIGHT, UIMessages.getString("ActionFactory.alignRightTitle"), "full/ctool16/alignright.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.align.alignWidth", IRichTextOperationTarget.ALIGN_WIDTH, UIMessages.getString("ActionFactory.alignJustifyTitle"), "full/ctool16/alignjustify.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.numbering", IRichTextOperationTarget.LIST_ORDERED, UIMessages.getString("ActionFactory.numberingTitle"), "full/ctool16/orderlist.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.bullets", IRichTextOperationTarget.LIST_UNORDERED, UIMessages.getString("ActionFactory.buttetsTitle"), "full/ctool16/unorderlist.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.subscript", IRichTextOperationTarget.FONT_SUBSCRIPT, UIMessages.getString("ActionFactory.subscriptTitle"), "full/ctool16/subscript.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.superscript", IRichTextOperationTarget.FONT_SUPERSCRIPT, UIMessages.getString("ActionFactory.superscriptTitle"), "full/ctool16/superscript.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.fontIncrease", IRichTextOperationTarget.FONT_INCREASE, UIMessages.getString("ActionFactory.incFontTitle"), "full/ctool16/incfont.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.fontDecrease", IRichTextOperationTarget.FONT_DECREASE, UIMessages.getString("ActionFactory.decFontTitle"), "full/ctool16/decfont.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.indent", IRichTextOperationTarget.SHIFT_RIGHT, UIMessages.getString("ActionFactory.incIndentTitle"), "full/ctool16/indent.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("format.outdent", IRichTextOperationTarget.SHIFT_LEFT, UIMessages.getString("ActionFactory.decIndentTitle"), "full/ctool16/outdent.gif", true),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor("insert.row.before", IRichTextOperationTarget.INSERT_ROW_BEFORE, UIMessages.getString("ActionFactory.insRowAboveTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.absPosition", IRichTextOperationTarget.ABS_POSITION, UIMessages.getString("ActionFactory.absTitle"), "full/ctool16/abs.gif"), //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        new ActionDescriptor(BRING_FRONT, IRichTextOperationTarget.BRING_FRONT, UIMessages.getString("ActionFactory.bringToFrontTitle"), "full/ctool16/bring-to-front.gif"), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor(SEND_BACK, IRichTextOperationTarget.SEND_BACK, UIMessages.getString("ActionFactory.sendToBackTitle"), "full/ctool16/send-to-back.gif"), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("insert.row.after", IRichTextOperationTarget.INSERT_ROW_AFTER, UIMessages.getString("ActionFactory.insRowBelowTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("insert.column.before", IRichTextOperationTarget.INSERT_COLUMN_BEFORE, UIMessages.getString("ActionFactory.insColBeforeTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("insert.column.after", IRichTextOperationTarget.INSERT_COLUMN_AFTER, UIMessages.getString("ActionFactory.insColAfterTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("insert.cell.before", IRichTextOperationTarget.INSERT_CELL_BEFORE, UIMessages.getString("ActionFactory.insCellBeforeTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("insert.cell.after", IRichTextOperationTarget.INSERT_CELL_AFTER, UIMessages.getString("ActionFactory.insCellAfterTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.delete.cell", IRichTextOperationTarget.DELETE_CELL, UIMessages.getString("ActionFactory.deleteCellTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.delete.row", IRichTextOperationTarget.DELETE_ROW, UIMessages.getString("ActionFactory.deleteRowTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.delete.column", IRichTextOperationTarget.DELETE_COLUMN, UIMessages.getString("ActionFactory.deleteColTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.delete.table", IRichTextOperationTarget.DELETE_TABLE, UIMessages.getString("ActionFactory.deleteTableTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.select.cell", IRichTextOperationTarget.SELECT_CELL, UIMessages.getString("ActionFactory.selectCellTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.select.row", IRichTextOperationTarget.SELECT_ROW, UIMessages.getString("ActionFactory.selectRowTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.select.column", IRichTextOperationTarget.SELECT_COLUMN, UIMessages.getString("ActionFactory.selectColTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.select.table", IRichTextOperationTarget.SELECT_TABLE, UIMessages.getString("ActionFactory.selectTableTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.table.merge.cells", IRichTextOperationTarget.JOIN_CELLS, UIMessages.getString("ActionFactory.mergeCellsTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.table.split.cells", IRichTextOperationTarget.SPLIT_CELLS, UIMessages.getString("ActionFactory.splitCellsTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.discontinueLink", IRichTextOperationTarget.DISCONTINUE_LINK, UIMessages.getString("ActionFactory.discontinutLinkTitle"), null), //$NON-NLS-1$//$NON-NLS-2$
        new ActionDescriptor("format.removeStyles", IRichTextOperationTarget.REMOVE_STYLES, UIMessages.getString("ActionFactory.removeStylesTitle"), null) //$NON-NLS-1$//$NON-NLS-2$
    };

    /**
     * Protected, so apart from getInstance only this package and subclasses can create a factory;
     * a subclass may also override createAction.
     */
    protected ActionFactory() {
    }
    
    /**
     * Turns an image key into a descriptor. A null key gives null; a key containing '/', such as
     * "full/ctool16/bold.gif", is looked up through RichTextUIResources, and any other key is
     * taken as a name in the workbench shared image registry, as with "IMG_TOOL_UNDO".
     */
    private ImageDescriptor getImageDescriptor(String pathString) {
        ImageDescriptor image = null;
        if (pathString != null) {
            if (pathString.indexOf('/') != -1) { // is this a path?
                image = RichTextUIResources.getImageDescriptor(pathString);
            } else { // is this a shared image name
                // Requires a running workbench, since PlatformUI.getWorkbench is called here.
                image = PlatformUI.getWorkbench().getSharedImages()
                        .getImageDescriptor(pathString);
            }
        }
        return image;
    }

    /**
     * Creates one action per ACTIONS entry and returns them in table order in a new list; bars
     * must not be null, since every action is registered on it. Each call builds fresh actions and
     * registers them again under the same ids.
     */
    public Collection createActions(IActionBars bars) {
        Collection actions = new ArrayList();
        for (int i = 0; i < ACTIONS.length; ++i) {
            IAction action = createAction(i);
            // Makes the action the global handler for its id, so workbench contributions carrying
            // that id run it.
            bars.setGlobalActionHandler(ACTIONS[i].id, action);
            actions.add(action);
        }
        // Called once after the loop, so the bars refresh their contributions a single time with
        // all the new handlers instead of once per action.
        bars.updateActionBars();
        return actions;
    }
    
    /**
     * Builds the action for table index i, which must lie within ACTIONS. The action gets no
     * target, so its state stays DISABLED until setOperationTarget is called. Being protected, it
     * can be overridden to build a different action type or settings.
     */
    protected IAction createAction(int i) {
        IAction action = new RichTextAction(ACTIONS[i].operation);
        action.setId(ACTIONS[i].id);
        action.setText(ACTIONS[i].text);
        action.setToolTipText(ACTIONS[i].toolTip);
        // Null for descriptors built without a command definition id, which leaves the action
        // bound to no command.
        action.setActionDefinitionId(ACTIONS[i].definitionId);
        // Both images go through getImageDescriptor, so a null key leaves that image unset; only
        // the standard undo and redo entries name a disabled image.
        action.setImageDescriptor(getImageDescriptor(ACTIONS[i].image));
        action.setDisabledImageDescriptor(getImageDescriptor(ACTIONS[i].disabledImage));
        return action;
    }
}
