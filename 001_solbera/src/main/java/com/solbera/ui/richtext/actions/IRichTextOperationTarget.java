/*
 * Operation target for the rich text actions. It adds formatting, positioning, table and link
 * codes to the plain text operation codes, and adds getOperationState so that an action can show a
 * checked status as well as an enabled one.
 */
package com.solbera.ui.richtext.actions;

import org.eclipse.jface.text.ITextOperationTarget;

/**
 * 
 * Rich text operation target
 *
 */
public interface IRichTextOperationTarget extends ITextOperationTarget {

    /**
     * Results of getOperationState; RichTextAction enables its action for any value but DISABLED
     * and checks it only for CHECKED.
     */
    public static final int DISABLED = 0;

    public static final int CHECKED = 1;

    public static final int ENABLED = 2;

    /**
     * Rich codes start here, above the inherited plain codes; RichTextOperationAdapter treats any
     * code below this as plain and subtracts this from the rest to index its command table.
     */
    public static final int FIRST_RICH_OPERATION = 100;

    /**
     * Codes run without gaps from BOLD + 0 to BOLD + 38, and each offset must match the command at
     * the same position in RichTextOperationAdapter, so a new code goes at the end with its
     * command appended there too.
     */
    public static final int BOLD = FIRST_RICH_OPERATION;

    public static final int ITALIC = BOLD + 1;

    public static final int UNDERLINE = BOLD + 2;

    public static final int ALIGN_LEFT = BOLD + 3;

    public static final int ALIGN_CENTER = BOLD + 4;

    public static final int ALIGN_RIGHT = BOLD + 5;

    public static final int ALIGN_WIDTH = BOLD + 6;

    public static final int LIST_ORDERED = BOLD + 7;

    public static final int LIST_UNORDERED = BOLD + 8;

    public static final int FONT_SUBSCRIPT = BOLD + 9;

    public static final int FONT_SUPERSCRIPT = BOLD + 10;

    public static final int FONT_INCREASE = BOLD + 11;

    public static final int FONT_DECREASE = BOLD + 12;

    public static final int ABS_POSITION = BOLD + 13;

    public static final int BRING_FRONT = BOLD + 14;

    public static final int SEND_BACK = BOLD + 15;

    public static final int INSERT_ROW_BEFORE = BOLD + 16;

    public static final int INSERT_ROW_AFTER = BOLD + 17;

    public static final int INSERT_CELL_BEFORE = BOLD + 18;

    public static final int INSERT_CELL_AFTER = BOLD + 19;

    public static final int INSERT_COLUMN_BEFORE = BOLD + 20;

    public static final int INSERT_COLUMN_AFTER = BOLD + 21;

    public static final int DELETE_ROW = BOLD + 22;

    public static final int DELETE_COLUMN = BOLD + 23;

    public static final int DELETE_CELL = BOLD + 24;

    public static final int DELETE_TABLE = BOLD + 25;

    public static final int SELECT_ROW = BOLD + 26;

    public static final int SELECT_COLUMN = BOLD + 27;

    public static final int SELECT_CELL = BOLD + 28;

    public static final int SELECT_TABLE = BOLD + 29;

    public static final int SPLIT_CELLS = BOLD + 30;

    public static final int JOIN_CELLS = BOLD + 31;

    public static final int DISCONTINUE_LINK = BOLD + 32;

    public static final int REMOVE_STYLES = BOLD + 33;
    
    public static final int ABBREVIATION = BOLD + 34;

    public static final int ACRONYM = BOLD + 35;
    
    public static final int EMPHASIS = BOLD + 36;

    public static final int STRONG = BOLD + 37;

    public static final int STRIKEOUT = BOLD + 38;
    
    public int getOperationState(int operation);

}
