/*
 * Label factory configured by one static registry entry. It matches elements by tag name plus
 * attribute conditions, then produces an empty span label and an inline style. The style shows the
 * configured image centred over the background colour. The image path is the bundle's plugin path
 * with the configured image appended as is.
 */
package com.solbera.composer.sse.viewer.substitude.internal;

import com.solbera.composer.sse.viewer.PluginPathHelper;
import com.solbera.composer.sse.viewer.substitude.ElementSubstitudeAdapter;
import com.solbera.composer.sse.viewer.substitude.IElementSubstitudeLabelFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigurableLabelFactory implements IElementSubstitudeLabelFactory {

	private String pluginPath;

	private String name;

	/**
	 * Each entry is an Object array of attribute name, expected value and a Boolean
	 * case-sensitivity flag, read positionally by checkElement.
	 */
	private List conditions;

	private String image;

	private boolean useElementSize;

	private String width;

	private String height;

	private String bgcolor;

	public ConfigurableLabelFactory(Bundle bundle, String name, String image,
			String width, String height, boolean useElementSize, String bgcolor) {
		pluginPath = PluginPathHelper.getPluginPath(bundle);
		this.name = name;
		this.image = image;
		this.width = width;
		this.height = height;
		this.useElementSize = useElementSize;
		this.bgcolor = bgcolor;
		conditions = new ArrayList();
	}

	public void addCondition(String attribute, String value, boolean caseSensitive) {
		conditions.add(new Object[] { attribute, value,
				new Boolean(caseSensitive) });
	}

	/**
	 * Tag names are compared case-insensitively and every condition must hold. With no conditions,
	 * any element of that name matches. An attribute missing from the element reads as an empty
	 * string, so it only matches an expected empty value.
	 */
	protected boolean checkElement(Node element) {
		if (!(element instanceof Element)) {
			return false;
		}
		if (name.equalsIgnoreCase(element.getNodeName())) {
			Iterator it = conditions.iterator();
			while (it.hasNext()) {
				Object[] condition = (Object[]) it
						.next();
				String value = ((Element) element)
						.getAttribute((String) condition[0]);
				boolean caseSensitive = ((Boolean) condition[2])
						.booleanValue();
				if (caseSensitive) {
					if (!condition[1].equals(value)) {
						return false;
					}
				} else {
					if (!((String) condition[1])
							.equalsIgnoreCase(value)) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public Node createLabel(Document document, Node element) {
		if (checkElement(element)) {
			// The span is given the meta class and a transparent border, so the visible box comes
			// from the style on the enclosing placeholder div.
			Element span = document.createElement("span");
			span.setAttribute(ElementSubstitudeAdapter.HTML_ELEMENT_META_ATTR, ElementSubstitudeAdapter.HTML_ELEMENT_META_VALUE);
			span.setAttribute("style", "border: 10px solid transparent; font-size: 10");
			return span;
		}
		return null;
	}

	/**
	 * Configured width and height override the element's own attributes, and a size is emitted
	 * only when both end up non-null. For example, useElementSize false, width "100px" and height
	 * null leaves height null, so no size is written and only the image box style is returned.
	 */
	public String createStyle(Node element) {
		if (checkElement(element)) {
			String imagePath = pluginPath + image;
			String width = null;
			String height = null;
			if (useElementSize) {
				width = ((Element)element).getAttribute("width");
				height = ((Element)element).getAttribute("height");
			}
			if (this.width != null) {
				width = this.width;
			}
			if (this.height != null) {
				height = this.height;
			}
			String result = "display: inline-block; -moz-box-sizing: border-box; -moz-user-select: all; -moz-user-focus: none; -moz-user-input: none; overflow: hidden; border: 1px solid grey; background: "
					+ bgcolor + " url(\"" + imagePath + "\") 50% 50% no-repeat;";
			if (width != null && height != null) {
				result += " width: " + width + "; height: " + height + ";";
			}
			return result;
		}
		return null;
	}
}
