/*
 * Checked exception that SelectionConverter raises when a converted range's start cannot be set in
 * the composer widget.
 */
package com.solbera.composer.sse.viewer.internal;

public class UpdateSeeModelException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public UpdateSeeModelException() {
		super();
	}

	public UpdateSeeModelException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateSeeModelException(String message) {
		super(message);
	}

	public UpdateSeeModelException(Throwable cause) {
		super(cause);
	}
}
