/*
 * Wraps a document implementing the DOM DocumentStyle interface and reads its style sheets by
 * reflection. The result comes back wrapped in StyleSheetListWrapper.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

public class DocumentStyleWrapper {
	
	private Object object;
	
	private Class documentStyleClass;

	
	public DocumentStyleWrapper(Object object) {
		this.object = object;
		
		try {
			documentStyleClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.stylesheets.DocumentStyle"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public Object getObject() {
		return object;
	}

	public StyleSheetListWrapper getStyleSheets() {
		StyleSheetListWrapper result;
		
		// Unlike the list and rule wrappers, a DOMException from the call is not unwrapped here.
		// It ends up inside a RuntimeException like any other failure.
		try {
			Method method = documentStyleClass.getMethod("getStyleSheets", new Class[] {}); //$NON-NLS-1$
			result = new StyleSheetListWrapper(method.invoke(object, new Object[] {}));
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
		
		return result;
	}
}
