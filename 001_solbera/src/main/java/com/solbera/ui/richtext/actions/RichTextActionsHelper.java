/*
 * Holds the rich text actions made for a set of action bars and lets callers point them all at one
 * operation target or refresh their status together.
 */
package com.solbera.ui.richtext.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IActionBars;

public class RichTextActionsHelper {
    
    protected Collection actions = new ArrayList();

    protected RichTextActionsHelper() {
    }
    
    public RichTextActionsHelper(IActionBars bars) {
        actions = ActionFactory.getInstance().createActions(bars);
    }

    /**
     * Entries that are not IRichTextAction are skipped; each retargeted action updates itself at
     * once.
     */
    public void retargetActions(ITextOperationTarget target) {
        for (Iterator i = actions.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof IRichTextAction) {
                IRichTextAction rta = (IRichTextAction) o;
                rta.setOperationTarget(target);
            }
        }
    }
    
    /**
     * Re-reads each rich action's state from its current target without changing the target.
     */
    public void updateActions() {
        for (Iterator i = actions.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof IRichTextAction) {
                IRichTextAction rta = (IRichTextAction) o;
                rta.update();
            }
        }
    }
}
