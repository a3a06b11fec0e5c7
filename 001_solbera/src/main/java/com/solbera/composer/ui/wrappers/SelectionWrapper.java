/*
 * Holds the selection as a plain Object and reaches its methods through reflection, resolving
 * Range by name at runtime.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

/**
 * Reaches the members of the composer's selection that its ISelection does not declare:
 * addRange(org.w3c.dom.ranges.Range).
 */
public class SelectionWrapper {

	private Object object;

	private Class rangeClass;

	public SelectionWrapper(Object object) {
		this.object = object;

		try {
			// Range is loaded through the selection class's own loader, so getMethod finds the
			// parameter type that class sees; a missing class fails the constructor unchecked.
			rangeClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.ranges.Range"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	public Object getObject() {
		return object;
	}

	public void addRange(RangeWrapper range) {
		try {
			// The method is looked up on each call, and any reflective failure, including one
			// thrown by addRange itself, is rethrown unchecked.
			Method method = object.getClass().getMethod("addRange", new Class[] { rangeClass }); //$NON-NLS-1$
			method.invoke(object, new Object[] { range.getObject() });
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
