/*
 * Stand-in for the document loader of WST's HTML plug-in (org.eclipse.wst.html.core), which no
 * registry serves: WST XML's document loader and parser, told that the content of <script> and
 * <style> is text, as HTML has it, and not markup.
 */
package org.eclipse.wst.html.core.internal.modelhandler;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.ltk.parser.BlockMarker;
import org.eclipse.wst.sse.core.internal.ltk.parser.BlockTagParser;
import org.eclipse.wst.sse.core.internal.ltk.parser.RegionParser;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentLoader;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;

/**
 * Loads the structured documents of HTML pages with WST XML's source parser.
 */
public class HTMLDocumentLoader extends XMLDocumentLoader {

	/** The elements whose content the parser reads as one block of text. */
	private static final String[] BLOCK_TAGS = {"script", "style"}; //$NON-NLS-1$ //$NON-NLS-2$

	public RegionParser getParser() {
		RegionParser parser = super.getParser();
		if (parser instanceof BlockTagParser) {
			for (int i = 0; i < BLOCK_TAGS.length; i++) {
				((BlockTagParser) parser).addBlockMarker(new BlockMarker(BLOCK_TAGS[i], null, DOMRegionContext.BLOCK_TEXT, false));
			}
		}
		return parser;
	}

	public IDocumentLoader newInstance() {
		return new HTMLDocumentLoader();
	}
}
