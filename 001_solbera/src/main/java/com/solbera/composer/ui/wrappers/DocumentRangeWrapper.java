/*
 * Wraps a document implementing the DOM Range extension and creates ranges from it by reflection.
 * The result is handed back already wrapped in RangeWrapper.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

public class DocumentRangeWrapper {
	
	private Object object;
	
	private Class documentRangeClass;
	
	
	public DocumentRangeWrapper(Object object) {
		this.object = object;
		
		try {
			documentRangeClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.ranges.DocumentRange"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}		
	}
	
	public Object getObject() {
		return object;
	}
	
	public RangeWrapper createRange() {
		RangeWrapper result;
		
		// Every exception from the lookup or the call is wrapped in a RuntimeException, a
		// DOMException included.
		try {
			Method method = documentRangeClass.getMethod("createRange", new Class[] {}); //$NON-NLS-1$
			result = new RangeWrapper(method.invoke(object, new Object[] {}));
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
		
		return result;
	}
}
