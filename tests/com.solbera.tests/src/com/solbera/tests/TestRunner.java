package com.solbera.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of this bundle on the UI thread once the workbench is up, when the
 * system property com.solbera.tests.run is set (scripts/start.sh --tests), prints
 * "N passed, N failed" and closes the workbench.
 */
public class TestRunner implements IStartup {

	/**
	 * earlyStartup runs off the UI thread, so the tests and the workbench close are posted to the
	 * display thread, where SWT widgets may be touched.
	 */
	public void earlyStartup() {
		// Boolean.getBoolean is true only for the value "true", in any case; an unset property or
		// any other value skips the run.
		if (!Boolean.getBoolean("com.solbera.tests.run")) //$NON-NLS-1$
			return;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Result result = new JUnitCore().run(findTestClasses());
				for (Failure failure : result.getFailures()) {
					System.out.println("FAILED " + failure.getTestHeader()); //$NON-NLS-1$
					System.out.println(failure.getTrace());
				}
				// The run count includes failures, so 12 run with 2 failed prints "10 passed, 2
				// failed".
				int failed = result.getFailureCount();
				System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
				// Closes even after failures, so the process ends once the report is printed.
				PlatformUI.getWorkbench().close();
			}
		});
	}

	private static Class[] findTestClasses() {
		Bundle bundle = Platform.getBundle("com.solbera.tests"); //$NON-NLS-1$
		List classes = new ArrayList();
		// findEntries gives null when nothing matches. A path
		// "/com/solbera/tests/sse/DropTest.class" becomes "com.solbera.tests.sse.DropTest".
		Enumeration entries = bundle.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			String path = ((URL) entries.nextElement()).getPath();
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
			try {
				classes.add(bundle.loadClass(name));
			} catch (ClassNotFoundException e) {
				// A class that is found but cannot be loaded stops the whole run rather than being
				// skipped.
				throw new IllegalStateException(e);
			}
		}
		return (Class[]) classes.toArray(new Class[classes.size()]);
	}
}
