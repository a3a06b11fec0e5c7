/*
 * Builds the placeholder that stands in for PHP code in the view: a span element with no content
 * and a class attribute, plus an inline CSS string that draws a bordered box with the plugin's PHP
 * icon image centered. The instance methods serve only elements named php, ignoring case, and
 * return null for anything else. PHPHandler calls the static builders directly.
 */
package com.solbera.composer.sse.viewer.substitude.php;

import com.solbera.composer.sse.internal.SsePlugin;
import com.solbera.composer.sse.viewer.PluginPathHelper;
import com.solbera.composer.sse.viewer.substitude.IElementSubstitudeLabelFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class is responsible for PHP label generation functions.
 * 
 */
public class PHPLabelFactory implements IElementSubstitudeLabelFactory {

	/**
	 * Resolved once at class initialization, so the icon path in every style string comes from
	 * this value.
	 */
	private static String SSE_PLUGIN_PATH = PluginPathHelper
			.getPluginPath(SsePlugin.getDefault());

	private boolean checkElement(Node element) {
		if (element == null)
			return false;

		if (element.getNodeType() == Node.ELEMENT_NODE
				&& "php".equalsIgnoreCase(element.getNodeName())) {
			return true;
		}

		return false;
	}

	public Node createLabel(Document document, Node element) {
		if (checkElement(element))
			return createLabel(document);
		return null;
	}

	public String createStyle(Node element) {
		if (checkElement(element))
			return createStyle();

		return null;
	}

	public static Node createLabel(Document document) {
		// Create new element
		Element span = document.createElement("span");

		span.setAttribute("class", "wysiwyg_meta_class");
		span.setAttribute("style", "border: 10px solid transparent; font-size: 10");

		return span;
	}

	public static String createStyle() {
		String imgPath = SSE_PLUGIN_PATH + "/icons/php_small.gif";
		String style = "display: inline-block; -moz-box-sizing: border-box; -moz-user-select: all; -moz-user-focus: none; -moz-user-input: none; overflow: hidden; border: 1px solid grey; background: #fff url(\""
				+ imgPath + "\") 50% 50% no-repeat;";
		style += " width: 34; height: 18;";
		
		
		return style;
	}

}
