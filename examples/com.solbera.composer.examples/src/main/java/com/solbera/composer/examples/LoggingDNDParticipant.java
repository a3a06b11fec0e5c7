package com.solbera.composer.examples;

import com.solbera.composer.sse.viewer.dnd.IDNDParticipant;

import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Told of each element dropped (or pasted) into the design page, once the editor has processed
 * it: logs the element's name and the page it fell into. The node is the composer's; the document
 * is the page's source, the DOM of its SSE model. The log shows in the console of a workbench
 * started with <code>-consoleLog</code>, as <code>scripts/start.sh</code> starts it.
 */
public class LoggingDNDParticipant implements IDNDParticipant {

	public void process(Node node, Document document) {
		// The cast holds only for the DOM of an SSE model; any other Document throws
		// ClassCastException here.
		String page = ((IDOMDocument) document).getModel().getBaseLocation();
		// Lowercased so that names given in upper case log the same as lower case ones.
		Platform.getLog(getClass()).info("Dropped " + node.getNodeName().toLowerCase() + " into " + page); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
