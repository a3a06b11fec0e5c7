/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

import java.net.URI;

/**
 * Resolves the URIs of the page (style sheets, images) to where they can be read.
 */
public interface IURIResolver {

	URI resolve(URI uri);
}
