/*
 * Recognizes PHP processing-instruction nodes and turns them into substitute markup. checkNode
 * decides whether a node qualifies. For a processing instruction, encode rebuilds the raw source
 * from the node's structured document regions. It passes that source, with the PHP style and label
 * span from PHPLabelFactory, to the inherited four-argument encode; any other node goes straight
 * to the inherited encode.
 */
package com.solbera.composer.sse.viewer.substitude.php;

import com.solbera.composer.sse.viewer.substitude.ElementSubstitudeAdapter;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * Default PHP chunk handler. Applied for &lt;? ... ?&gt; chunks.
 * 
 */
public class PHPHandler extends ElementSubstitudeAdapter {

	private final static String BEGIN_PROCESS_INSTRUCTION = "<?";
	private final static String END_PROCESS_INSTRUCTION = "?>";

	public PHPHandler() {
		// Installs the PHP label factory, so element-based label and style lookups match only
		// elements named php.
		setLabelFactory(new PHPLabelFactory());
	}

	public boolean isToEncode(Node node) {
		return checkNode(node);
	}

	public static boolean checkNode(Node node) {

		if (node == null) {
			return false;
		}

		// IDOMNode is tested first, so an editor node must pass the text check even if it is also
		// a ProcessingInstruction. A plain DOM processing instruction is accepted without any
		// check.
		if (node instanceof IDOMNode) {
			return isPHPProcessingInstruction((IDOMNode) node);
		} else if (node instanceof ProcessingInstruction) {
			return true;
		}

		return false;
	}

	private static boolean isPHPProcessingInstruction(IDOMNode node) {
		IStructuredDocumentRegion flatNode = node
				.getFirstStructuredDocumentRegion();
		IStructuredDocumentRegion lastFlatNode = node
				.getLastStructuredDocumentRegion();

		if (flatNode == null || lastFlatNode == null)
			return false;

		final String firstText = flatNode.getFullText();
		final String lastText = lastFlatNode.getFullText();

		if (!firstText.startsWith(BEGIN_PROCESS_INSTRUCTION)) {
			return false;
		}

		if (!lastText.endsWith(END_PROCESS_INSTRUCTION)) {
			return false;
		}

		return true;
	}

	private static String getProcessingInstructionSource(
			ProcessingInstruction node) {
		String result = "";
		// Assumes the node is also an IDOMNode. The loop appends each region's full text from the
		// first region through the last, and stops early if the chain of regions ends.
		IStructuredDocumentRegion flatNode = ((IDOMNode) node)
				.getFirstStructuredDocumentRegion();
		IStructuredDocumentRegion lastFlatNode = ((IDOMNode) node)
				.getLastStructuredDocumentRegion();

		while (flatNode != null) {
			result += flatNode.getFullText();

			if (flatNode.equals(lastFlatNode)) {
				break;
			}
			flatNode = flatNode.getNext();
		}
		return result;
	}

	public Node encode(Document doc, Node node) {
		if (node instanceof ProcessingInstruction) {
			return encode(doc,
					getProcessingInstructionSource((ProcessingInstruction) node),
					PHPLabelFactory.createStyle(),
					PHPLabelFactory.createLabel(doc));
		} else {

			return super.encode(doc, node);
		}

	}

}
