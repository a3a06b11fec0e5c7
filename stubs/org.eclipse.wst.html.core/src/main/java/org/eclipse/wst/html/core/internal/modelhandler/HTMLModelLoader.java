/*
 * Stand-in for the model loader of WST's HTML plug-in (org.eclipse.wst.html.core), which no
 * registry serves: WST XML's model loader, whose models also know HTML's empty elements.
 */
package org.eclipse.wst.html.core.internal.modelhandler;

import java.util.List;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.modelhandler.XMLModelLoader;
import org.w3c.dom.Document;

/**
 * Builds the IDOMModel of an HTML page with WST XML's model and parser, adding the parser
 * adapter for HTML's empty elements to the adapter factories of each model, and giving it a
 * document that writes new empty elements without an end tag.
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

	public IStructuredModel newModel() {
		return new DOMModelImpl() {
			protected Document internalCreateDocument() {
				return new HTMLDocumentImpl(this);
			}
		};
	}

	public IModelLoader newInstance() {
		return new HTMLModelLoader();
	}
}
