/*
 * Prints the composer's selection to standard output each time it changes, but only when the
 * plugin's "/composer/selection" debug option is "true". Creation through monitor and cleanup on
 * the composer's dispose event follow the same pattern as the mutation reporter.
 */
package com.solbera.composer.ui.internal.reporters;

import com.solbera.swt.composer.HyperComposer;
import com.solbera.swt.composer.ISelection;
import com.solbera.swt.composer.ISelectionListener;

import org.eclipse.core.runtime.Platform;

public final class SelectionReporter extends AbstractReporter implements ISelectionListener {
	public static void monitor(HyperComposer composer, String pluginId) {
		String value = Platform.getDebugOption(pluginId + "/composer/selection");
		if (Boolean.valueOf(value).booleanValue()) {
			new SelectionReporter(composer);
		}
	}

	private SelectionReporter(HyperComposer composer) {
		super(composer);
		composer.addSelectionListener(this);
	}
	
	public void dispose() {
		super.dispose();
		composer.removeSelectionListener(this);
	}

	public void selectionChanged(ISelection selection) {
		// The list of selected nodes comes last and is printed only for a non-collapsed selection.
		ReportingUtils.printSelection(selection);
		ReportingUtils.printSelectionPredecessorAndSuccessor(selection);
		ReportingUtils.printSelectedNodes(selection);
	}
	
}
