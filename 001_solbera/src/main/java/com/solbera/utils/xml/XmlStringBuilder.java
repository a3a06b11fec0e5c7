/*
 * Collects the builder's output in an in-memory StringWriter, whose text toString returns.
 */
package com.solbera.utils.xml;

import java.io.StringWriter;

public class XmlStringBuilder extends XmlBuilder {

	public XmlStringBuilder(int indentStep, int currentIndent) {
		super(new StringWriter(), indentStep, currentIndent);
	}

	public void doClose() {
	}

	public String toString() {
		return ((StringWriter)getDestination()).toString();
	}
}
