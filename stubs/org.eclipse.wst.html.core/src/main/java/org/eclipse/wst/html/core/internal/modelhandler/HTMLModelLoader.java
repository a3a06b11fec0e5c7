/*
 * Stand-in for the model loader of WST's HTML plug-in (org.eclipse.wst.html.core), which no
 * registry serves: WST XML's model loader, whose models also know HTML's empty elements.
 */
package org.eclipse.wst.html.core.internal.modelhandler;

import java.util.List;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.xml.core.internal.modelhandler.XMLModelLoader;

/**
 * Builds the IDOMModel of an HTML page with WST XML's model and parser, adding the parser
 * adapter for HTML's empty elements to the adapter factories of each model.
 */
public class HTMLModelLoader extends XMLModelLoader {

	public List getAdapterFactories() {
		List factories = super.getAdapterFactories();
		factories.add(new EmptyElementParserAdapter.Factory());
		return factories;
	}

	public IDocumentLoader getDocumentLoader() {
		if (documentLoaderInstance == null) {
			documentLoaderInstance = new HTMLDocumentLoader();
		}
		return documentLoaderInstance;
	}

	public IModelLoader newInstance() {
		return new HTMLModelLoader();
	}
}
