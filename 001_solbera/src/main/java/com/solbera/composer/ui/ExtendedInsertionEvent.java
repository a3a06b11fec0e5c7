/*
 * Base for insertion events; listeners clear doit to cancel the operation.
 */
package com.solbera.composer.ui;

public abstract class ExtendedInsertionEvent {
	public boolean doit = true;

}
