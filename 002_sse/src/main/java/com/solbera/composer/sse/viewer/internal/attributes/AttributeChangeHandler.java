package com.solbera.composer.sse.viewer.internal.attributes;

import org.w3c.dom.Element;

/**
 * Handler that process HTML attributes/styles changes before update model.
 * This class can edit styles to preserve DOM rendering.
 * It's needed because CSS code can disable some HTML colors or color renders in model differently than in CSS.
 * 
 */
public class AttributeChangeHandler {
    /**
     * Order matters: the first handler whose test matches makes the change, and later handlers are
     * skipped.
     */
    private static IAttributeChangeHandler[] HANDLERS = new IAttributeChangeHandler[] {
        new AlignChangeHandler(),
        new ColorChangeHandler()
    };
    
    /**
     * Within each handler the attribute test is tried before the style test. Returns null if no
     * handler applies.
     */
    public static AttributeChangeResult change(Element element, String name, String oldValue, String newValue) {
        for (int i = 0; i < HANDLERS.length; i++) {
            if (HANDLERS[i].isChangeAttribute(element, name, oldValue, newValue)) {
                return HANDLERS[i].changeAttribute(element, name, oldValue, newValue);
            } else if (HANDLERS[i].isChangeStyle(element, name, oldValue, newValue)) {
                return HANDLERS[i].changeStyle(element, name, oldValue, newValue);
            }
        }
        return null;
    }
}
