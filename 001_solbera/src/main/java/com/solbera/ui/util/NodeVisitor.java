/*
 * An INodeVisitor whose callbacks all return true, so it never stops the walk; subclasses override
 * only the callbacks they need.
 */
package com.solbera.ui.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class NodeVisitor implements INodeVisitor {

	public boolean visitDocument(Document document) {
		return true;
	}

	public boolean exitDocument(Document document) {
		return true;
	}

	public boolean visitElement(Element element) {
		return true;
	}

	public boolean exitElement(Element element) {
		return true;
	}

	public boolean visitTextNode(Text text) {
		return true;
	}

}
