/*
 * Action that can be pointed at a text operation target and refreshed through update.
 */
package com.solbera.ui.richtext.actions;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * 
 * Rich text operations
 *
 */
public interface IRichTextAction extends IUpdate {
    
    void setOperationTarget(ITextOperationTarget target);
}
