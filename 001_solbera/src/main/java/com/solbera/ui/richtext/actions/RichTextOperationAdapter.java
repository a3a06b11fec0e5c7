/*
 * Implements the rich text operation target on top of a HyperComposer by mapping each operation
 * code to an EditorCommand. Plain codes are looked up in TEXT_OPERATIONS by their own value, and
 * rich codes in RICH_TEXT_OPERATIONS by their offset from FIRST_RICH_OPERATION. The composer's
 * command state is translated into DISABLED, ENABLED or CHECKED, and doOperation hands the command
 * to execCommand. Codes with no command report DISABLED and are ignored when run.
 */
package com.solbera.ui.richtext.actions;

import com.solbera.swt.composer.EditorCommand;
import com.solbera.swt.composer.HyperComposer;

/**
 * 
 * UI actions adapter
 *
 */
public class RichTextOperationAdapter implements IRichTextOperationTarget {
    
    /** Array converting operation codes to editor commands */
    private static final EditorCommand[] TEXT_OPERATIONS;
    /**
     * Position k holds the command for code FIRST_RICH_OPERATION + k, so the order must follow the
     * constants in IRichTextOperationTarget exactly; for example ALIGN_LEFT, BOLD + 3, sits at
     * index 3 as CMD_JUSTIFYLEFT.
     */
    private static final EditorCommand[] RICH_TEXT_OPERATIONS;    

    static {
        // indexed by the plain text operation codes 1..9
        TEXT_OPERATIONS = new EditorCommand[13];
        // Slots not set here, index 0 among them, stay null, so their codes have no command.
        TEXT_OPERATIONS[UNDO] = HyperComposer.CMD_UNDO;
        TEXT_OPERATIONS[REDO] = HyperComposer.CMD_REDO;
        TEXT_OPERATIONS[CUT] = HyperComposer.CMD_CUT;
        TEXT_OPERATIONS[COPY] = HyperComposer.CMD_COPY;
        TEXT_OPERATIONS[PASTE] = HyperComposer.CMD_PASTE;
        TEXT_OPERATIONS[DELETE] = HyperComposer.CMD_DELETE;
        TEXT_OPERATIONS[SELECT_ALL] = HyperComposer.CMD_SELECTALL;
        TEXT_OPERATIONS[SHIFT_RIGHT] = HyperComposer.CMD_INDENT;
        TEXT_OPERATIONS[SHIFT_LEFT] = HyperComposer.CMD_OUTDENT;
        
        RICH_TEXT_OPERATIONS = new EditorCommand[] {
                HyperComposer.CMD_BOLD,
                HyperComposer.CMD_ITALIC,
                HyperComposer.CMD_UNDERLINE,
                HyperComposer.CMD_JUSTIFYLEFT,
                HyperComposer.CMD_JUSTIFYCENTER,
                HyperComposer.CMD_JUSTIFYRIGHT,
                HyperComposer.CMD_JUSTIFYWIDTH,
                HyperComposer.CMD_ORDERLIST,
                HyperComposer.CMD_UNORDERLIST,
                HyperComposer.CMD_SUBSCRIPT,
                HyperComposer.CMD_SUPERSCRIPT,
                HyperComposer.CMD_INCREASEFONT,
                HyperComposer.CMD_DECREASEFONT,
                HyperComposer.CMD_ABSPOS,
                HyperComposer.CMD_BRINGFRONT,
                HyperComposer.CMD_SENDBACK,
                HyperComposer.CMD_INSERT_ROW_ABOVE,
                HyperComposer.CMD_INSERT_ROW_BELOW,
                HyperComposer.CMD_INSERT_CELL_BEFORE,
                HyperComposer.CMD_INSERT_CELL_AFTER,
                HyperComposer.CMD_INSERT_COLUMN_BEFORE,
                HyperComposer.CMD_INSERT_COLUMN_AFTER,
                HyperComposer.CMD_DELETE_ROW,
                HyperComposer.CMD_DELETE_COLUMN,
                HyperComposer.CMD_DELETE_CELL,
                HyperComposer.CMD_DELETE_TABLE,
                HyperComposer.CMD_SELECT_ROW,                
                HyperComposer.CMD_SELECT_COLUMN,
                HyperComposer.CMD_SELECT_CELL,
                HyperComposer.CMD_SELECT_TABLE,
                HyperComposer.CMD_SPLIT_CELL,
                HyperComposer.CMD_JOIN_CELLS,
                HyperComposer.CMD_REMOVELINKS,
                HyperComposer.CMD_REMOVESTYLES,
                HyperComposer.CMD_ABBR,
                HyperComposer.CMD_ACRONYM,
                HyperComposer.CMD_EM,
                HyperComposer.CMD_STRONG,
                HyperComposer.CMD_STRIKETHROUGH
        };
    }
    
    private HyperComposer fComposer;

    public RichTextOperationAdapter(HyperComposer composer) {
        fComposer = composer;
    }
    
    /**
     * Returns null for codes outside both tables. Example: ALIGN_RIGHT is 105, not below 100, so
     * it becomes 5 and gives CMD_JUSTIFYRIGHT; STRIKEOUT, 138, becomes 38, the last entry, while
     * 139 becomes 39, past the 39 entries, and gives null. Codes of zero or less, or from 13
     * through 99, also give null.
     */
    private EditorCommand getEditorCommand(int operation) {
        if (operation < FIRST_RICH_OPERATION) {
            return operation < TEXT_OPERATIONS.length && operation > 0 ? TEXT_OPERATIONS[operation] : null;
        } else {
            operation -= FIRST_RICH_OPERATION;
            return operation < RICH_TEXT_OPERATIONS.length ? RICH_TEXT_OPERATIONS[operation] : null;
        }
    }
    
    /**
     * DISABLED when the code has no command or the composer is null or disposed; otherwise the
     * composer's state for the command is translated.
     */
    public int getOperationState(int operation) {
        EditorCommand command = getEditorCommand(operation);
        if (command != null && fComposer != null && !fComposer.isDisposed()) {
            return translateState(fComposer.queryCommandState(command));
        }
        return DISABLED;
    }
    
    /** Maps a composer command state to an operation state. */
    private int translateState(int state) {
        // Composer states 1 and 3 both give ENABLED and 2 gives CHECKED; any other value, 0
        // included, gives DISABLED.
        switch (state) {
            case 1:
                return IRichTextOperationTarget.ENABLED;
                
            case 2:
                return IRichTextOperationTarget.CHECKED;
                
            case 3:
                return IRichTextOperationTarget.ENABLED;
        }
        return IRichTextOperationTarget.DISABLED;
    }

    /**
     * True for both ENABLED and CHECKED.
     */
    public boolean canDoOperation(int operation) {
        if (getOperationState(operation) != DISABLED) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the code has no command or there is no composer.
     */
    public void doOperation(int operation) {
        EditorCommand command = getEditorCommand(operation);
        if (command != null && fComposer != null) {
            fComposer.execCommand(command);
        }
    }

    protected HyperComposer getComposer() {
        return fComposer;
    }
}
