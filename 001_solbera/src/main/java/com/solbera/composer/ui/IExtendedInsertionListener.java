/*
 * Callback pair notified around each vetoable composer edit, sharing one event.
 */
package com.solbera.composer.ui;

public interface IExtendedInsertionListener {
	
	public void beforeExtendedInsertion(ExtendedInsertionEvent event);

	public void afterExtendedInsertion(ExtendedInsertionEvent event);

}
