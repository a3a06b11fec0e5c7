/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.IURIResolver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.cyberneko.html.parsers.DOMFragmentParser;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.stylesheets.DocumentStyle;
import org.w3c.dom.stylesheets.StyleSheetList;
import org.xml.sax.InputSource;

import com.steadystate.css.dom.CSSStyleSheetListImpl;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

/**
 * The composer's document: Xerces' HTML document whose nodes are the composer's
 * {@link Nodes}, filled by NekoHTML, with DOM mutation events and ranges, and whose style
 * sheets are the page's <code>style</code> elements and linked CSS files, parsed by
 * cssparser.
 */
public class ComposerDocument extends HTMLDocumentImpl implements Nodes.Markup, DocumentStyle {

	private static final long serialVersionUID = 1L;

	private static final String SAC_PARSER = "org.w3c.css.sac.parser"; //$NON-NLS-1$

	/** cssparser warns when SAC's factory, in another bundle, cannot load its parsers; it then makes them itself. */
	private static final Logger CSS_LOG = Logger.getLogger("com.steadystate.css"); //$NON-NLS-1$

	static {
		CSS_LOG.setLevel(Level.SEVERE);
	}

	private String location;
	private IURIResolver resolver;

	/** Parses the page into a new document with a head and a body. */
	static ComposerDocument parse(String html) {
		ComposerDocument document = new ComposerDocument();
		try {
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/namespaces", false); //$NON-NLS-1$
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false); //$NON-NLS-1$
			parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", DocumentImpl.class.getName()); //$NON-NLS-1$
			parser.parse(new InputSource(new StringReader(html)));
			Document parsed = parser.getDocument();
			for (Node child = parsed.getFirstChild(); child != null; child = child.getNextSibling())
				if (child.getNodeType() == Node.ELEMENT_NODE || child.getNodeType() == Node.COMMENT_NODE)
					document.appendChild(document.importNode(child, true));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		if (document.getDocumentElement() == null)
			document.appendChild(document.createElement("HTML")); //$NON-NLS-1$
		Element root = document.getDocumentElement();
		if (document.getHead() == null)
			root.insertBefore(document.createElement("HEAD"), root.getFirstChild()); //$NON-NLS-1$
		if (document.getBody() == root)
			root.appendChild(document.createElement("BODY")); //$NON-NLS-1$
		document.mutationEvents = true;
		return document;
	}

	/** Parses a piece of HTML into a fragment of this document. */
	DocumentFragment parseFragment(String html) {
		DocumentFragment fragment = createDocumentFragment();
		try {
			new DOMFragmentParser().parse(new InputSource(new StringReader(html)), fragment);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return fragment;
	}

	void setBase(String location, IURIResolver resolver) {
		this.location = location;
		this.resolver = resolver;
	}

	public Element createElement(String tagName) throws DOMException {
		String tag = tagName.toUpperCase(Locale.ENGLISH);
		if (!isXMLName(tag, false))
			throw new DOMException(DOMException.INVALID_CHARACTER_ERR, tagName);
		return Nodes.create(this, tag);
	}

	public Attr createAttribute(String name) throws DOMException {
		if (!isXMLName(name, false))
			throw new DOMException(DOMException.INVALID_CHARACTER_ERR, name);
		return new Nodes.Attr(this, name.toLowerCase(Locale.ENGLISH));
	}

	public Text createTextNode(String data) {
		return new Nodes.Text(this, data);
	}

	public Comment createComment(String data) {
		return new Nodes.Comment(this, data);
	}

	public DocumentFragment createDocumentFragment() {
		return new Nodes.Fragment(this);
	}

	/** Returns the <code>HTML</code> element, changing nothing. */
	public synchronized Element getDocumentElement() {
		// Unlike Xerces' HTMLDocumentImpl, which creates a missing HTML element and moves the
		// other top-level nodes into it, this only returns the first element child, or null when
		// there is none.
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return (Element) child;
		return null;
	}

	/** Returns the <code>HEAD</code> element or <code>null</code>, changing nothing. */
	public synchronized HTMLElement getHead() {
		// A missing HEAD gives null here, where Xerces creates one and inserts it into the HTML
		// element.
		return (HTMLElement) child("HEAD"); //$NON-NLS-1$
	}

	/** Returns the <code>BODY</code> element, else the <code>HTML</code> element, changing nothing. */
	public synchronized HTMLElement getBody() {
		// Where Xerces creates a BODY element when none exists, this falls back to the HTML
		// element, or to null with no root; parse relies on that to add the body.
		Node body = child("BODY"); //$NON-NLS-1$
		return (HTMLElement) (body != null ? body : getDocumentElement());
	}

	private Node child(String tag) {
		Element root = getDocumentElement();
		for (Node child = root == null ? null : root.getFirstChild(); child != null; child = child.getNextSibling())
			if (tag.equals(Layout.tag(child)))
				return child;
		return null;
	}

	/** Parses the page's style elements and linked style sheets, in document order. */
	public StyleSheetList getStyleSheets() {
		CSSStyleSheetListImpl list = new CSSStyleSheetListImpl();
		NodeList elements = getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			try {
				if ("STYLE".equals(Layout.tag(element))) { //$NON-NLS-1$
					list.add(parseStyleSheet(new StringReader(element.getTextContent()), element, null));
				} else if ("LINK".equals(Layout.tag(element)) && "stylesheet".equalsIgnoreCase(element.getAttribute("rel")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						&& (element.getAttribute("type").length() == 0 || "text/css".equalsIgnoreCase(element.getAttribute("type"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						&& element.getAttribute("href").trim().length() > 0) { //$NON-NLS-1$
					String href = element.getAttribute("href").trim(); //$NON-NLS-1$
					URI uri = href.regionMatches(true, 0, "data:", 0, 5) ? null : resolve(href); //$NON-NLS-1$
					if (uri == null) {
						list.add(parseStyleSheet(new StringReader(data(href)), element, null));
					} else if (uri.isAbsolute()) {
						try (InputStream in = uri.toURL().openStream()) {
							list.add(parseStyleSheet(new InputStreamReader(in, StandardCharsets.UTF_8), element, uri.toString()));
						}
					}
				}
			} catch (Exception e) {
				// a style sheet that cannot be read or parsed is left out, as a browser does
			}
		}
		return list;
	}

	/** Returns the content of a <code>data:</code> URL (as the project links the page's style sheets in). */
	private static String data(String url) {
		int comma = url.indexOf(',');
		String data = url.substring(comma + 1);
		if (url.substring(0, Math.max(comma, 0)).endsWith(";base64")) //$NON-NLS-1$
			return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.ISO_8859_1);
		Matcher escape = Pattern.compile("%([0-9a-fA-F]{2})").matcher(data); //$NON-NLS-1$
		StringBuffer out = new StringBuffer();
		while (escape.find())
			escape.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
		return escape.appendTail(out).toString();
	}

	private URI resolve(String href) throws Exception {
		URI uri = new URI(href.replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
		if (resolver != null)
			return resolver.resolve(uri);
		if (!uri.isAbsolute() && location != null)
			return new URI(location.replace(" ", "%20")).resolve(uri); //$NON-NLS-1$ //$NON-NLS-2$
		return uri;
	}

	private static synchronized CSSStyleSheet parseStyleSheet(Reader reader, Node owner, String href) throws Exception {
		// cssparser names its parser in a system property that other users of SAC would then read: put it back
		String property = System.getProperty(SAC_PARSER);
		try {
			CSSOMParser parser = new CSSOMParser(new SACParserCSS3());
			parser.setErrorHandler(new ErrorHandler() {
				public void warning(CSSParseException exception) throws CSSException {
				}

				public void error(CSSParseException exception) throws CSSException {
				}

				public void fatalError(CSSParseException exception) throws CSSException {
				}
			});
			return parser.parseStyleSheet(new org.w3c.css.sac.InputSource(reader), owner, href);
		} finally {
			if (property == null)
				System.clearProperty(SAC_PARSER);
			else
				System.setProperty(SAC_PARSER, property);
		}
	}
}
