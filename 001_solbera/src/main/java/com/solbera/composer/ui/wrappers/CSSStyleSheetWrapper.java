/*
 * Wraps an object implementing the DOM CSSStyleSheet interface, resolved through the object's own
 * class loader. Its accessor calls getCssRules by reflection, rethrowing a DOMException and
 * wrapping any other failure in a RuntimeException.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

import org.w3c.dom.DOMException;

public class CSSStyleSheetWrapper {

	private Object object;
	
	private Class cssStyleSheetClass;

	
	public CSSStyleSheetWrapper(Object object) {
		this.object = object;

		try {
			cssStyleSheetClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.css.CSSStyleSheet"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public Object getObject() {
		return object;
	}
	
	private Object methodWithNoParameters(String methodName) {
		try {
			Method method = cssStyleSheetClass.getMethod(methodName, new Class[] {});
			return method.invoke(object, new Object[] {});
		} catch(DOMException ex) {
			throw ex;
		} catch(Exception ex) {
			if (ex.getCause() instanceof DOMException)
				throw (DOMException) ex.getCause();
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Returns the raw rule-list object; pass it to CSSRuleListWrapper to read its length and
	 * items.
	 */
	public Object getCssRules() {
		return methodWithNoParameters("getCssRules"); //$NON-NLS-1$
	}
}
