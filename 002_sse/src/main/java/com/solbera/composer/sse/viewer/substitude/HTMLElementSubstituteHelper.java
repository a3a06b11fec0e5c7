/*
 * Central substitution dispatcher built from the extension registry, combining a built-in
 * placeholder path with pluggable handlers. Each "staticentry" becomes a ConfigurableLabelFactory
 * whose tag name feeds the built-in isToEncodeBasic check. Each "dynamicentry" loads a handler and
 * label factory class from the contributing bundle. encode, decode, isEncoded and isToEncode try
 * the built-in path first and then each handler in registration order, stopping at the first
 * result. The helper registers itself as its own label factory, so the inherited encode asks the
 * static factories in order for style and label.
 */
package com.solbera.composer.sse.viewer.substitude;

import com.solbera.composer.sse.viewer.substitude.internal.ConfigurableLabelFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HTMLElementSubstituteHelper extends ElementSubstitudeAdapter
		implements IElementSubstitudeLabelFactory {

	public final static String EXTENSION_POINT_NAME = "com.solbera.composer.sse.HTMLElementSubstitudeContributions";

	private static HTMLElementSubstituteHelper INSTANCE = null;

	/**
	 * The shared instance is created on the first call and reused afterwards, so the registry is
	 * read only once per instance.
	 */
	public static HTMLElementSubstituteHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new HTMLElementSubstituteHelper();
		}
		return INSTANCE;
	}

	private List labelFactories;

	private List handlers;

	private Set substitudeNames = new HashSet();

	/**
	 * Extensions are read in registry order, and that order becomes the order in which
	 * labelFactories and handlers are tried. A dynamic entry whose class cannot be loaded or
	 * instantiated throws a RuntimeException out of the constructor, so no instance is created.
	 */
	public HTMLElementSubstituteHelper() {

		handlers = new ArrayList();
		labelFactories = new ArrayList();
		substitudeNames = new HashSet();

		// Wires the inherited encode to this class's createStyle and createLabel; without it the
		// built-in path would always return null.
		setLabelFactory(this);
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint(EXTENSION_POINT_NAME);
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			Bundle bundle = Platform.getBundle(extension.getContributor().getName());
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				String entryName = element.getName();
				if ("staticentry".equals(entryName)) {
					String name = element.getAttribute("name");
					String image = element.getAttribute("image");
					String width = element.getAttribute("width");
					String height = element.getAttribute("height");
					String useElementSize = element
							.getAttribute("useElementSize");
					String bgcolor = element.getAttribute("bgcolor");
					// useElementSize, and below caseSensitive, are true only for the exact string
					// "true"; any other value or an absent attribute means false.
					ConfigurableLabelFactory factory = new ConfigurableLabelFactory(
							bundle, name, image, width, height, "true"
									.equals(useElementSize), bgcolor);
					IConfigurationElement[] childs = element.getChildren();
					for (int k = 0; k < childs.length; k++) {
						IConfigurationElement child = childs[k];
						if ("condition".equals(child.getName())) {
							String attribute = child.getAttribute("attribute");
							String value = child.getAttribute("value");
							String caseSensitive = child
									.getAttribute("caseSensitive");
							factory.addCondition(attribute, value, "true"
									.equals(caseSensitive));
						}
					}
					labelFactories.add(factory);
					// Names are stored as written, while isToEncodeBasic lowercases the node name,
					// so a name registered with uppercase letters never matches.
					substitudeNames.add(name);
				}
				else if ("dynamicentry".equals(entryName)){
					String handler = element.getAttribute("handler");
					String factory = element.getAttribute("factory");
					try {
						Class handlerClass = bundle.loadClass(handler);
						Class factoryClass = bundle.loadClass(factory);
						// newInstance needs a public no-argument constructor on both classes.
						IElementSubstitudeHandler handlerObject = (IElementSubstitudeHandler)handlerClass.newInstance();
						IElementSubstitudeLabelFactory factoryObject = (IElementSubstitudeLabelFactory)factoryClass.newInstance();
						handlerObject.setLabelFactory(factoryObject);
						handlers.add(handlerObject);
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					} catch (InstantiationException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/**
	 * Returns the first non-null style in registration order, so an earlier entry shadows later
	 * ones for the same element.
	 */
	public String createStyle(Node element) {
		Iterator it = labelFactories.iterator();
		while (it.hasNext()) {
			IElementSubstitudeLabelFactory next = (IElementSubstitudeLabelFactory) it
					.next();
			String factoryStyle = next.createStyle(element);
			if (factoryStyle != null) {
				return factoryStyle;
			}
		}
		return null;
	}

	public Node createLabel(Document document, Node element) {
		Iterator it = labelFactories.iterator();
		while (it.hasNext()) {
			IElementSubstitudeLabelFactory next = (IElementSubstitudeLabelFactory) it
					.next();
			Node label = next.createLabel(document, element);
			if (label != null) {
				return label;
			}
		}
		return null;
	}

	/**
	 * Walks from the node up through its ancestors. The first placeholder met, including the node
	 * itself, is returned at once. Otherwise result is overwritten on each match, so the outermost
	 * encodable ancestor is returned. For example, for a chain span, button, body where only
	 * button is encodable, the result is button; with no match it is null.
	 */
	public Node getContainer(Node node) {
		Node result = null;
		for (Node cur = node; cur != null; cur = cur.getParentNode()) {
			if (isEncoded(cur)) {
				return cur;
			}
			if (isToEncode(cur)) {
				result = cur;
			}
		}
		return result;
	}

	protected boolean isToEncodeBasic(Node node) {
		if (node == null)
			return false;
		String nodeName = node.getNodeName().toLowerCase();
		if (node.getNodeType() == Node.ELEMENT_NODE
				&& substitudeNames.contains(nodeName)) {
			return true;
		}
		return false;
	}

	/**
	 * super.decode validates the parsed node with the overridden isToEncode, which also asks the
	 * handlers. A placeholder made by a handler can therefore be restored on the built-in path
	 * before the handlers are asked.
	 */
	public Node decode(Document document, Node node) {
		Node result = null;
		if (super.isEncoded(node)) {
			result = super.decode(document, node);
		}
		Iterator it = handlers.iterator();
		while (result == null && it.hasNext()) {
			IElementSubstitudeHandler next = (IElementSubstitudeHandler) it
					.next();
			result = next.decode(document, node);
		}
		return result;
	}

	/**
	 * The built-in path runs only for names from static entries, and it returns null when no
	 * static factory yields a style or label. In that case the handlers are tried next.
	 */
	public Node encode(Document document, Node node) {
		Node result = null;
		if (isToEncodeBasic(node)) {
			result = super.encode(document, node);
		}
		Iterator it = handlers.iterator();
		while (result == null && it.hasNext()) {
			IElementSubstitudeHandler next = (IElementSubstitudeHandler) it.next();
			result = next.encode(document, node);
		}
		return result;
	}

	public boolean isEncoded(Node node) {
		boolean result = super.isEncoded(node);
		Iterator it = handlers.iterator();
		while (!result && it.hasNext()) {
			IElementSubstitudeHandler next = (IElementSubstitudeHandler) it
					.next();
			result = next.isEncoded(node);
		}
		return result;
	}

	public boolean isToEncode(Node node) {
		boolean result = isToEncodeBasic(node);
		Iterator it = handlers.iterator();
		while (!result && it.hasNext()) {
			IElementSubstitudeHandler next = (IElementSubstitudeHandler) it
					.next();
			result = next.isToEncode(node);
		}
		return result;
	}

}
