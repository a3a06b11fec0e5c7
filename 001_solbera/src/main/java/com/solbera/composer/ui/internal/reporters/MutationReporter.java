/*
 * Prints each composer mutation event to standard output as one line, naming nodes by their
 * element paths through ReportingUtils. The static monitor method is the only way to create an
 * instance, and it does so only when the plugin's "/composer/mutation" debug option is "true". The
 * instance stays reachable through the composer's listener lists and removes both of its listeners
 * when the composer is disposed.
 */
package com.solbera.composer.ui.internal.reporters;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.IMutationListener;
import com.solbera.swt.composer.MutationEvent;

import org.eclipse.core.runtime.Platform;

public final class MutationReporter extends AbstractReporter implements IMutationListener {
	public static void monitor(HyperComposer composer, String pluginId) {
		String value = Platform.getDebugOption(pluginId + "/composer/mutation");
		// Boolean.valueOf treats an unset (null) option, or any text other than "true" in any
		// letter case, as false, so no reporter is created.
		if (Boolean.valueOf(value).booleanValue()) {
			new MutationReporter(composer);
		}
	}
	
	private MutationReporter(HyperComposer composer) {
		super(composer);
		composer.addMutationListener(this);
	}
	
	public void dispose() {
		super.dispose();
		composer.removeMutationListener(this);
	}

	public void nodeInserted(MutationEvent event) {
		System.out.print("Node ");
		ReportingUtils.printPath(event.getTargetNode());
		System.out.print(" inserted into ");
		ReportingUtils.printPath(event.getRelatedNode());
		System.out.println();
	}

	public void nodeRemoved(MutationEvent event) {
		System.out.print("Node ");
		ReportingUtils.printPath(event.getTargetNode());
		System.out.print(" removed from ");
		ReportingUtils.printPath(event.getRelatedNode());
		System.out.println();
	}

	public void attrModified(MutationEvent event) {
		switch (event.getAttrChange()) {
		// An attrChange value outside the three DOM constants prints no verb, so the line starts
		// with "attr".
		case org.w3c.dom.events.MutationEvent.MODIFICATION:
			System.out.print("Changed ");
			break;
		case org.w3c.dom.events.MutationEvent.ADDITION:
			System.out.print("Added ");
			break;
		case org.w3c.dom.events.MutationEvent.REMOVAL:
			System.out.print("Removed ");
			break;
		}
		System.out.print("attr " + event.getAttrName() + " of ");
		ReportingUtils.printPath(event.getTargetNode());
		System.out.println(" from " + event.getPrevValue() + " to " + event.getNewValue());
	}

	public void subtreeModified(MutationEvent event) {
		System.out.println("Subtree modified...");
	}

	public void characterDataModified(MutationEvent event) {
		System.out.print("Char data modified in ");
		ReportingUtils.printPath(event.getTargetNode());
		System.out.println();
	}

}
