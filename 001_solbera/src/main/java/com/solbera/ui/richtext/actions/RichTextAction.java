/*
 * Action that runs one fixed operation code against a replaceable text operation target and takes
 * its enabled and checked status from that target. The target can be given at construction or
 * later through setOperationTarget, which refreshes the status at once; an optional observer is
 * told after each run.
 */
package com.solbera.ui.richtext.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;

/**
 * 
 * Rich text action
 *
 */
public class RichTextAction extends Action implements IRichTextAction {
    
    /** 
     * Cached operation code.
     */
    protected final int fOperation;
    /** 
     * The operation target to be used for querying and operating.
     */
    public ITextOperationTarget fOperationTarget;
    /**
     * Single observer, replaced by each setActionListener call; null means no notification.
     */
    public IActionObserver actionObserver;
    
    /**
     * Creates a new action for the given operation code on the given
     * operation target.
     */
    public RichTextAction(ITextOperationTarget target, int operation) {
        super();
        fOperation = operation;
        fOperationTarget = target;
    }
    
    public RichTextAction(int operation) {
        super();
        fOperationTarget = null;
        fOperation = operation;
    }
    
    /**
     * A target must be set first; the observer is notified only after doOperation returns.
     */
    public void run() {
        fOperationTarget.doOperation(fOperation);
        if (actionObserver != null) {
            actionObserver.complete(this);
        }
    }
    
    public void update() {
        int state = getState();
        setEnabled(state != IRichTextOperationTarget.DISABLED);
        setChecked(state == IRichTextOperationTarget.CHECKED);
    }
    
    /**
     * With no target the result is DISABLED; a rich target supplies the full state, while a plain
     * one can only give ENABLED or DISABLED, never CHECKED.
     */
    protected int getState() {
        if (fOperationTarget == null) {
            return IRichTextOperationTarget.DISABLED;
        }
        if (fOperationTarget instanceof IRichTextOperationTarget) {
            return ((IRichTextOperationTarget) fOperationTarget)
                    .getOperationState(fOperation);
        } else {
            if (fOperationTarget.canDoOperation(fOperation)) {
                return IRichTextOperationTarget.ENABLED;
            } else {
                return IRichTextOperationTarget.DISABLED;
            }
        }
    }
    
    /**
     * Updates at once so the enabled and checked status follows the new target; passing null
     * disables the action.
     */
    public void setOperationTarget (ITextOperationTarget target) {
        fOperationTarget = target;
        update();
    }
    
    public void setActionListener(IActionObserver actionObserver) {
        this.actionObserver = actionObserver;
    }
}
