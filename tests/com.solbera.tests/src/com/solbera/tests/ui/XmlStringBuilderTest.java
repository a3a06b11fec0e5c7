/*
 * Each test builds a small fragment with XmlStringBuilder and compares toString() with the exact
 * expected text. The boolean passed to startTag decides the layout: with true, the children go on
 * indented lines of their own, and with false, the children and text stay inline.
 */
package com.solbera.tests.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.solbera.utils.xml.XmlStringBuilder;

/**
 * The markup fragments the composer actions build with XmlStringBuilder.
 */
public class XmlStringBuilderTest {

	@Test
	public void buildsTheLinkFragmentOfTheHyperlinkAction() {
		// Calling addAttribute right after startTag puts href inside the start tag in double
		// quotes, and the content then follows the closed start tag.
		XmlStringBuilder frag = new XmlStringBuilder(2, 0);
		frag.startTag("A", false); //$NON-NLS-1$
		frag.addAttribute("href", "docs/page.html"); //$NON-NLS-1$ //$NON-NLS-2$
		frag.addContent("Link text"); //$NON-NLS-1$
		frag.endTag();
		assertEquals("<A href=\"docs/page.html\">Link text</A>", frag.toString()); //$NON-NLS-1$
	}

	@Test
	public void indentsNestedTagsThatAllowNewlines() {
		XmlStringBuilder frag = new XmlStringBuilder(2, 0);
		// Because of true, TD starts on a new line with two spaces of indent, and </TR> gets a
		// line of its own.
		frag.startTag("TR", true); //$NON-NLS-1$
		frag.startTag("TD", false); //$NON-NLS-1$
		frag.addContent("x"); //$NON-NLS-1$
		frag.endTag();
		frag.endTag();
		assertEquals("<TR>\n  <TD>x</TD>\n</TR>", frag.toString()); //$NON-NLS-1$
	}

	@Test
	public void keepsTheContentOfATagWithoutNewlinesWhole() {
		XmlStringBuilder frag = new XmlStringBuilder(2, 0);
		frag.startTag("P", false); //$NON-NLS-1$
		// Since both tags pass false, B and the following " text" stay on one line, and the
		// leading space is kept.
		frag.startTag("B", false); //$NON-NLS-1$
		frag.addContent("bold"); //$NON-NLS-1$
		frag.endTag();
		frag.addContent(" text"); //$NON-NLS-1$
		frag.endTag();
		assertEquals("<P><B>bold</B> text</P>", frag.toString()); //$NON-NLS-1$
	}
}
