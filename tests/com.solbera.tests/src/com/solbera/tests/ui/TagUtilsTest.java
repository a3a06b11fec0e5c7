package com.solbera.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import com.solbera.core.util.TagUtils;

/**
 * The style sheet links that TagUtils takes from a page.
 */
public class TagUtilsTest {

	@Test
	public void aStyleSheetLinkGivesItsHrefWithOrWithoutType() throws Exception {
		Element link = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("link"); //$NON-NLS-1$
		link.setAttribute("rel", "stylesheet"); //$NON-NLS-1$ //$NON-NLS-2$
		link.setAttribute("href", "site.css"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("site.css", TagUtils.getLinkedStylesheetHref(link)); //$NON-NLS-1$
		// A type other than a style sheet type makes the link give no href. Without a type it
		// still gives one.
		link.setAttribute("type", "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(TagUtils.getLinkedStylesheetHref(link));
	}
}
