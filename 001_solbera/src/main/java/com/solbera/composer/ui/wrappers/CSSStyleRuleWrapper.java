/*
 * Wraps an object implementing the DOM CSSStyleRule interface, resolved through the object's own
 * class loader. The reflective helper rethrows a DOMException from the call, directly or as the
 * invocation cause, and wraps any other failure in a RuntimeException.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

import org.w3c.dom.DOMException;

public class CSSStyleRuleWrapper {
	
	private Object object;
	
	private Class cssStyleRuleClass;

	
	public CSSStyleRuleWrapper(Object object) {
		this.object = object;
		
		try {
			cssStyleRuleClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.css.CSSStyleRule"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public Object getObject() {
		return object;
	}
	
	private Object methodWithNoParameters(String methodName) {
		try {
			Method method = cssStyleRuleClass.getMethod(methodName, new Class[] {});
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
	 * The reflective result is cast to String. A non-string result would fail here with
	 * ClassCastException.
	 */
	public String getSelectorText() {
		return (String) methodWithNoParameters("getSelectorText"); //$NON-NLS-1$
	}
}
