/*
 * Callback that RichTextAction.run invokes after its operation, passing the action.
 */
package com.solbera.ui.richtext.actions;

import org.eclipse.jface.action.IAction;

/**
 * 
 * Action observer
 *
 */
public interface IActionObserver {
    
    void complete(IAction action);

}
