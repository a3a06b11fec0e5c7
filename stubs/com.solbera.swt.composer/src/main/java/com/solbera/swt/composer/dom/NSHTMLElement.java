/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.dom;

import org.w3c.dom.html.HTMLElement;

/**
 * An element of the composer's document, with its laid out box: the offsets are relative
 * to the enclosing table, cell or body.
 */
public interface NSHTMLElement extends NSNode, HTMLElement {

	int getOffsetLeft();

	int getOffsetTop();

	int getOffsetWidth();

	int getOffsetHeight();
}
