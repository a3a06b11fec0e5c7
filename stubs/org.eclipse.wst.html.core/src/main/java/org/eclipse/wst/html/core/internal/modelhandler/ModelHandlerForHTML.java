/*
 * Stand-in for the model handler of WST's HTML plug-in (org.eclipse.wst.html.core), which no
 * registry serves: it makes SSE models of the content type org.eclipse.wst.html.core.htmlsource
 * with WST XML's document and model loaders, so that a page's model is a WST DOM (IDOMModel).
 */
package org.eclipse.wst.html.core.internal.modelhandler;

import org.eclipse.wst.sse.core.internal.document.IDocumentCharsetDetector;
import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.ltk.modelhandler.AbstractModelHandler;
import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentCharsetDetector;

/**
 * The SSE model handler of the HTML content type (extension point
 * org.eclipse.wst.sse.core.modelHandler).
 */
public class ModelHandlerForHTML extends AbstractModelHandler implements IModelHandler {

	/** The HTML content type of this plug-in's plugin.xml. */
	public static final String CONTENT_TYPE_ID = "org.eclipse.wst.html.core.htmlsource"; //$NON-NLS-1$

	private static final String MODEL_HANDLER_ID = "org.eclipse.wst.html.core.internal.modelhandler"; //$NON-NLS-1$

	public ModelHandlerForHTML() {
		setId(MODEL_HANDLER_ID);
		setAssociatedContentTypeId(CONTENT_TYPE_ID);
	}

	public IDocumentLoader getDocumentLoader() {
		return new HTMLDocumentLoader();
	}

	/**
	 * The charset comes from WST XML's detector here. WST HTML uses its own detector, which also
	 * reads a page's meta charset.
	 */
	public IDocumentCharsetDetector getEncodingDetector() {
		return new XMLDocumentCharsetDetector();
	}

	public IModelLoader getModelLoader() {
		return new HTMLModelLoader();
	}
}
