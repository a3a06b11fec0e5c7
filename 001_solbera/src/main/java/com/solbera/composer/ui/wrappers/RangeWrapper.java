/*
 * Wraps an object implementing the DOM Range interface, resolved through the object's own class
 * loader, and exposes its boundary getters and setters through reflection. Each public method
 * picks the private helper that matches its parameter shape (none, one Node, or a Node and an int)
 * and passes the DOM method name. A DOMException thrown by the underlying range reaches the caller
 * unwrapped, whether it is thrown directly or comes out as the invocation cause. Any other failure
 * becomes a RuntimeException.
 */
package com.solbera.composer.ui.wrappers;

import java.lang.reflect.Method;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class RangeWrapper {
	
	private Object object;
	
	private Class rangeClass;
	
	
	public RangeWrapper(Object object) {
		this.object = object;
		
		try {
			rangeClass = object.getClass().getClassLoader().loadClass("org.w3c.dom.ranges.Range"); //$NON-NLS-1$
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public Object getObject() {
		return object;
	}
	
	private Object methodWithNoParameters(String methodName) {
		try {
			Method method = rangeClass.getMethod(methodName, new Class[] {});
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
	 * The lookup uses the Node class visible to this code. It only matches if the range's class
	 * loader sees the same org.w3c.dom.Node.
	 */
	private Object methodWithNodeParameter(String methodName, Node parameter) {
		try {
			Method method = rangeClass.getMethod(methodName, new Class[] { Node.class });
			return method.invoke(object, new Object[] { parameter } );
		} catch(DOMException ex) {
			throw ex;
		} catch(Exception ex) {
			if (ex.getCause() instanceof DOMException)
				throw (DOMException) ex.getCause();
			throw new RuntimeException(ex);
		}		
	}
	
	/**
	 * Looks up the (Node, int) signature, with the int as the primitive type, and boxes the offset
	 * for invoke.
	 */
	private Object methodWithNodeAndIntParameters(String methodName, Node parameter1, int parameter2) {
		try {
			Method method = rangeClass.getMethod(methodName, new Class[] { Node.class, Integer.TYPE });
			return method.invoke(object, new Object[] { parameter1, new Integer(parameter2) } );
		} catch(DOMException ex) {
			throw ex;
		} catch(Exception ex) {
			if (ex.getCause() instanceof DOMException)
				throw (DOMException) ex.getCause();
			throw new RuntimeException(ex);
		}		
	}
	
	/**
	 * Returns the deepest node containing both boundary points, as defined by the DOM Range
	 * standard.
	 */
	public Node getCommonAncestorContainer() throws DOMException {
		return (Node) methodWithNoParameters("getCommonAncestorContainer"); //$NON-NLS-1$
	}

	public Node getEndContainer() throws DOMException {
		return (Node) methodWithNoParameters("getEndContainer"); //$NON-NLS-1$
	}

	public int getEndOffset() throws DOMException {
		// The reflective call returns a boxed Integer, which is unboxed here; getStartOffset does
		// the same.
		return ((Integer) methodWithNoParameters("getEndOffset")).intValue(); //$NON-NLS-1$
	}

	public Node getStartContainer() throws DOMException {
		return (Node) methodWithNoParameters("getStartContainer"); //$NON-NLS-1$
	}

	public int getStartOffset() throws DOMException {
		return ((Integer) methodWithNoParameters("getStartOffset")).intValue(); //$NON-NLS-1$
	}

	/**
	 * Per the DOM Range standard, the offset counts characters when refNode is a text node and
	 * child nodes when it is an element. For example, offset 2 in an element ends the range after
	 * its second child.
	 */
	public void setEnd(Node refNode,
                     int offset)
                     throws DOMException {
		methodWithNodeAndIntParameters("setEnd", refNode, offset); //$NON-NLS-1$
	}

	/**
	 * Places the end boundary just after refNode within refNode's parent.
	 */
	public void setEndAfter(Node refNode)
                          throws DOMException {
		methodWithNodeParameter("setEndAfter", refNode); //$NON-NLS-1$
	}

	public void setEndBefore(Node refNode)
                           throws DOMException {
		methodWithNodeParameter("setEndBefore", refNode); //$NON-NLS-1$
	}

	/**
	 * Start-boundary counterpart of setEnd, with the same offset rules.
	 */
	public void setStart(Node refNode, int offset) throws DOMException {
	    methodWithNodeAndIntParameters("setStart", refNode, offset); //$NON-NLS-1$
    }

	public void setStartAfter(Node refNode)
                            throws DOMException {
		methodWithNodeParameter("setStartAfter", refNode); //$NON-NLS-1$
	}

	/**
	 * Places the start boundary just before refNode within refNode's parent.
	 */
	public void setStartBefore(Node refNode)
                             throws DOMException {
		methodWithNodeParameter("setStartBefore", refNode); //$NON-NLS-1$
	}
}
