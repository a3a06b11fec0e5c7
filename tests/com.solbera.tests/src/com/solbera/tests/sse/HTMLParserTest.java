package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.junit.Test;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

import com.solbera.composer.sse.viewer.HTMLParser;
import com.solbera.composer.sse.viewer.substitude.php.PHPHandler;

/**
 * HTMLParser parses markup with an SSE model of the HTML content type (which the stand-in of
 * WST's HTML plug-in, stubs/org.eclipse.wst.html.core, provides) and gives the nodes' source back.
 */
public class HTMLParserTest {

	private static final String PARAGRAPH = "<p>one <b>two</b><br>three</p>"; //$NON-NLS-1$

	private static final String PHP = "<?php echo 1; ?>"; //$NON-NLS-1$

	@Test
	public void parseReturnsTheNodesWithTheirSource() {
		// Two top-level nodes: the paragraph and the PHP processing instruction.
		List nodes = HTMLParser.parse(PARAGRAPH + PHP);
		assertEquals(2, nodes.size());
		Node p = (Node) nodes.get(0);
		assertEquals(PARAGRAPH, HTMLParser.generateSource(p));
		// The text after the br stays the paragraph's last child; br never takes "three" as its
		// content.
		assertEquals("three", p.getLastChild().getNodeValue()); //$NON-NLS-1$
		ProcessingInstruction php = (ProcessingInstruction) nodes.get(1);
		assertEquals("php", php.getTarget()); //$NON-NLS-1$
		// The full text of the instruction's region is the whole PHP chunk, delimiters included.
		assertEquals(PHP, ((IDOMNode) php).getFirstStructuredDocumentRegion().getFullText());
		// The handler recognises the parsed instruction as PHP.
		assertTrue(PHPHandler.checkNode(php));
	}
}
