/*
 * Wraps an object implementing the DOM CSSRule interface, resolved through the object's own class
 * loader. Its one accessor reads the rule type by reflection, rethrowing a DOMException raised by
 * the call and wrapping any other failure in a RuntimeException.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

import org.w3c.dom.DOMException;

public class CSSRuleWrapper {
	
	/**
	 * Same value as the DOM style-rule type code, so callers can compare getType() against it
	 * without loading the interface.
	 */
	public static final short STYLE_RULE = 1;

	private Object object;
	
	private Class cssRuleClass;

	
	public CSSRuleWrapper(Object object) {
		this.object = object;
		
		try {
			cssRuleClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.css.CSSRule"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public Object getObject() {
		return object;
	}
	
	private Object methodWithNoParameters(String methodName) {
		try {
			Method method = cssRuleClass.getMethod(methodName, new Class[] {});
			return method.invoke(object, new Object[] {});
		} catch(DOMException ex) {
			throw ex;
		} catch(Exception ex) {
			if (ex.getCause() instanceof DOMException)
				throw (DOMException) ex.getCause();
			throw new RuntimeException(ex);
		}
	}
	
	public short getType() {
		return (Short) methodWithNoParameters("getType"); //$NON-NLS-1$
	}
}
