/*
 * Stand-in for the model parser adapter of WST's HTML plug-in (org.eclipse.wst.html.core), which
 * no registry serves: of HTML's rules it keeps only the one for empty elements.
 */
package org.eclipse.wst.html.core.internal.modelhandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.document.ModelParserAdapter;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tells WST XML's model parser that HTML's empty elements (br, img, input, hr, meta, link, ...)
 * hold nothing and end without an end tag, so that "&lt;br&gt;" does not take in the nodes that
 * follow it. The parser asks the document of the model for this adapter.
 */
public class EmptyElementParserAdapter implements ModelParserAdapter {

	private static final Set EMPTY_ELEMENTS = new HashSet(Arrays.asList(new String[] {"area", "base", "basefont", "br", "col", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"embed", "frame", "hr", "img", "input", "isindex", "keygen", "link", "meta", "param", "source", "track", "wbr"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$

	private static final EmptyElementParserAdapter INSTANCE = new EmptyElementParserAdapter();

	/**
	 * @return whether the element is one of HTML's empty elements, whatever the case of its name
	 */
	public static boolean isEmptyElement(Element element) {
		return EMPTY_ELEMENTS.contains(element.getNodeName().toLowerCase(Locale.ENGLISH));
	}

	public boolean isAdapterForType(Object type) {
		return type == ModelParserAdapter.class;
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
	}

	/**
	 * Here any element but an empty one may contain any child. WST HTML's adapter decides this
	 * from HTML's content model instead, which can end an open p at a block element.
	 */
	public boolean canContain(Element element, Node child) {
		return !isEmptyElement(element);
	}

	public boolean isEndTagOmissible(Element element) {
		return isEmptyElement(element);
	}

	public boolean canBeImplicitTag(Element element) {
		return false;
	}

	public boolean canBeImplicitTag(Element element, Node child) {
		return false;
	}

	public Element createCommentElement(Document document, String data, boolean isJSPTag) {
		return null;
	}

	public Element createImplicitElement(Document document, Node parent, Node child) {
		return null;
	}

	public String getFindRootName(String tagName) {
		return null;
	}

	public boolean isEndTag(IDOMElement element) {
		return element.isEndTag();
	}

	/**
	 * Gives the documents of HTML models the one adapter.
	 */
	public static class Factory extends AbstractAdapterFactory {

		public Factory() {
			super(ModelParserAdapter.class, true);
		}

		protected INodeAdapter createAdapter(INodeNotifier target) {
			return INSTANCE;
		}

		public INodeAdapterFactory copy() {
			return new Factory();
		}
	}
}
