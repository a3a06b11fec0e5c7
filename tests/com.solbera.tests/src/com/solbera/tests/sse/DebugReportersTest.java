/*
 * Checks that turning on the composer's mutation and selection debug options makes a newly opened
 * page print reports of the caret position and of node insertions. The test switches the options
 * on before opening the page, sends System.out to a buffer, moves the caret and inserts a node,
 * then looks for both report lines. The After method puts System.out back, switches the options
 * off and closes the editors, so later tests neither print reports nor write into the buffer.
 */
package com.solbera.tests.sse;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;

/**
 * The debug options of com.solbera.composer.sse switch on the reports of the composer's
 * mutations and selection for the pages opened after.
 */
public class DebugReportersTest {

	private static final String PLUGIN = "com.solbera.composer.sse"; //$NON-NLS-1$

	/**
	 * Kept from construction so that restore can undo the redirection made in the test.
	 */
	private final PrintStream out = System.out;

	/**
	 * Looks up the DebugOptions service again through the runtime bundle's context on every call.
	 */
	private DebugOptions options() {
		BundleContext context = Platform.getBundle("org.eclipse.core.runtime").getBundleContext(); //$NON-NLS-1$
		ServiceReference<DebugOptions> reference = context.getServiceReference(DebugOptions.class);
		return context.getService(reference);
	}

	@After
	public void restore() {
		System.setOut(out);
		options().setOption(PLUGIN + "/composer/mutation", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		options().setOption(PLUGIN + "/composer/selection", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		options().setDebugEnabled(false);
		Pages.closeAll();
	}

	@Test
	public void theDebugOptionsReportMutationsAndSelection() throws Exception {
		// The options must be set before the page opens, since only pages opened after the change
		// report.
		options().setDebugEnabled(true);
		options().setOption(PLUGIN + "/composer/mutation", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		options().setOption(PLUGIN + "/composer/selection", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLVisualEditor editor = Pages.open(Pages.create("debug.html", "<html><body><p>Hello</p></body></html>")); //$NON-NLS-1$ //$NON-NLS-2$
		// The redirection comes after the page is open, so the buffer holds only the reports of
		// the caret move and the insertion.
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		System.setOut(new PrintStream(report, true));

		Element p = (Element) editor.getDOMDocument().getElementsByTagName("P").item(0); //$NON-NLS-1$
		Node hello = p.getFirstChild();
		// A caret at offset 1 of "Hello" gives the report ending in "\"Hello\":1".
		Pages.select(editor, hello, 1, hello, 1);
		editor.getHyperComposer().getTransactionManager().insertNode(editor.getDOMDocument().createElement("BR"), p, 1); //$NON-NLS-1$
		Pages.flush();
		// The whole report is the failure message, so a failed run shows what was printed.
		assertTrue(report.toString(), report.toString().contains("Insertion point is on $HTML.BODY.P \"Hello\":1")); //$NON-NLS-1$
		assertTrue(report.toString(), report.toString().contains("Node HTML.BODY.P.BR inserted into HTML.BODY.P")); //$NON-NLS-1$
	}
}
