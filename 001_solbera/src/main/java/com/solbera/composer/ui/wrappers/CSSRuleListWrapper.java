/*
 * Wraps an object implementing the DOM CSSRuleList interface and calls its methods by reflection,
 * without a compile-time type. The constructor resolves the interface through the object's own
 * class loader, so the lookup uses the copy of the interface that the object sees. Each public
 * accessor passes a method name to a private helper, which invokes it and converts failures.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

import org.w3c.dom.DOMException;

public class CSSRuleListWrapper {
	
	private Object object;
	
	private Class cssRuleListClass;

	
	public CSSRuleListWrapper(Object object) {
		this.object = object;
		
		try {
			cssRuleListClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.css.CSSRuleList"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public Object getObject() {
		return object;
	}
	
	private Object methodWithNoParameters(String methodName) {
		try {
			Method method = cssRuleListClass.getMethod(methodName, new Class[] {});
			return method.invoke(object, new Object[] {});
		} catch(DOMException ex) {
			throw ex;
		} catch(Exception ex) {
			// invoke reports an exception thrown by the target method inside
			// InvocationTargetException, so its cause is checked and a DOMException is rethrown
			// unwrapped. Every other failure becomes a RuntimeException.
			if (ex.getCause() instanceof DOMException)
				throw (DOMException) ex.getCause();
			throw new RuntimeException(ex);
		}
	}
	
	private Object methodWithIntParameter(String methodName, int parameter) {
		try {
			Method method = cssRuleListClass.getMethod(methodName, new Class[] { Integer.TYPE });
			// Integer.TYPE selects the primitive-int signature, and the argument is boxed for
			// invoke.
			return method.invoke(object, new Object[] { new Integer(parameter) });
		} catch(DOMException ex) {
			throw ex;
		} catch(Exception ex) {
			if (ex.getCause() instanceof DOMException)
				throw (DOMException) ex.getCause();
			throw new RuntimeException(ex);
		}
	}
	
	public int getLength() {
		return (Integer) methodWithNoParameters("getLength"); //$NON-NLS-1$
	}
	
	public Object item(int index) {
		return methodWithIntParameter("item", index);
	}
}
