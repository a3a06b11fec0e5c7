/*
 * Ties a debug reporter's lifetime to a HyperComposer. The constructor registers for the
 * composer's dispose event, and subclasses extend dispose to remove their own listeners.
 * widgetDisposed calls dispose unless the composer already reports itself disposed.
 */
package com.solbera.composer.ui.internal.reporters;

import com.solbera.swt.composer.HyperComposer;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public abstract class AbstractReporter implements DisposeListener {
	protected final HyperComposer composer;

	public AbstractReporter(HyperComposer composer) {
		this.composer = composer;
		composer.addDisposeListener(this);
	}
	
	public void dispose() {
		composer.removeDisposeListener(this);
	}

	public void widgetDisposed(DisposeEvent e) {
		if (!composer.isDisposed())
			dispose();
	}
}
