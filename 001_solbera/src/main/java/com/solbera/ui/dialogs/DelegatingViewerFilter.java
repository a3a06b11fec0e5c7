package com.solbera.ui.dialogs;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/** 
 * A viewer filter that delegates all filtering logic to 
 * instance of <code>ViewerFilter</code>.
 */
public class DelegatingViewerFilter extends ViewerFilter {
	
	private ViewerFilter delegatee;

	public ViewerFilter getDelegatee() {
		return delegatee;
	}
	
	public void setDelegatee(ViewerFilter delegatee) {
		this.delegatee = delegatee;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// With no delegatee every element passes, so the filter can be installed before one is
		// set.
		if (delegatee == null) return true;
		return delegatee.select(viewer, parentElement, element);
	}
}
