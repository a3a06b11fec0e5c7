/*
 * Maps a few HTML attributes between their source names and internal editor names so the editor
 * can display resources while the original values survive. disabled on any element is moved to a
 * private name. An img src keeps the original in a private attribute while src receives the
 * resolved absolute URI. A link href keeps the original while href receives a CSS data URL of the
 * stylesheet text, taken from an open text editor when one shows that file, otherwise from disk.
 * decode reverses encode and replace, and the two name-mapping methods translate names alone.
 */
package com.solbera.composer.sse.viewer.substitude.internal;

import com.solbera.swt.composer.IURIResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.w3c.dom.Element;

public class HTMLAttributeSubstituteHelper {

	private static final String HREF_SSE = "href";
	private static final String HREF_COMPOSER = "_wysiwyg_href";
	private static final String DISABLED_SSE = "disabled";
	private static final String DISABLED_COMPOSER = "_wysiwyg_element_disabled";
	private static final String ELEMENT_IMG = "img";
	private static final String SRC_SSE = "src";
	private static final String SRC_COMPOSER = "_wysiwyg_src";
	private static final String ELEMENT_LINK = "link";

	/**
	 * Returns true when it has written the attribute itself; false means this name/element pair
	 * needs no rewriting here.
	 */
	public static boolean encode(Element element, String name, String value, IURIResolver resolver) {
		if (DISABLED_SSE.equalsIgnoreCase(name)) {
			element.setAttribute(DISABLED_COMPOSER, value);
			return true;
		}
		if (ELEMENT_IMG.equalsIgnoreCase(element.getNodeName()) && SRC_SSE.equalsIgnoreCase(name)) {
			element.setAttribute(SRC_COMPOSER, value);
			element.setAttribute(SRC_SSE, makeAbsolute(value, resolver));
			return true;
		}
		if (ELEMENT_LINK.equalsIgnoreCase(element.getNodeName()) && HREF_SSE.equalsIgnoreCase(name)) {
			element.setAttribute(HREF_COMPOSER, value);
			element.setAttribute(HREF_SSE, getStylesheetData(value, resolver));
			return true;
		}
		return false;
	}
	/**
	 * Displayed src and href values on img and link report true without writing anything, so they
	 * are dropped and only the private copy restores the original value.
	 */
	public static boolean decode(Element element, String name, String value) {
		if (DISABLED_COMPOSER.equalsIgnoreCase(name)) {
			element.setAttribute(DISABLED_SSE, value);
			return true;
		}
		if (ELEMENT_IMG.equalsIgnoreCase(element.getNodeName())) {
			if (SRC_COMPOSER.equalsIgnoreCase(name)) {
				element.setAttribute(SRC_SSE, value);
				return true;
			}
			if (SRC_SSE.equalsIgnoreCase(name)) {
				return true;
			}
		}
		if (ELEMENT_LINK.equalsIgnoreCase(element.getNodeName())) {
			if (HREF_COMPOSER.equalsIgnoreCase(name)) {
				element.setAttribute(HREF_SSE, value);
				return true;
			}
			if (HREF_SSE.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works in place on an element that already has its attributes and stops after the first
	 * rewrite. An img carrying both disabled and src gets only disabled rewritten per call.
	 */
	public static boolean replace(final Element element, IURIResolver resolver) {
		if (element.hasAttribute(DISABLED_SSE)) {
			String value = element.getAttribute(DISABLED_SSE);
			element.removeAttribute(DISABLED_SSE);
			element.setAttribute(DISABLED_COMPOSER, value);
			return true;
		}
		if (ELEMENT_IMG.equalsIgnoreCase(element.getNodeName())) {
			if (element.hasAttribute(SRC_SSE)) {
				String value = element.getAttribute(SRC_SSE);
				element.setAttribute(SRC_COMPOSER, value);
				element.setAttribute(SRC_SSE, makeAbsolute(value, resolver));
				return true;
			}
		}
		if (ELEMENT_LINK.equalsIgnoreCase(element.getNodeName())) {
			if (element.hasAttribute(HREF_SSE)) {
				String value = element.getAttribute(HREF_SSE);
				element.setAttribute(HREF_COMPOSER, value);
				element.setAttribute(HREF_SSE, getStylesheetData(value, resolver));
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike encode and decode, the name mapping is case-sensitive and ignores the element, so
	 * "src" maps even for elements other than img.
	 */
	public static String getEncodedAttribute(String sseName) {
		if (DISABLED_SSE.equals(sseName)) {
			return DISABLED_COMPOSER;
		}
		if (HREF_SSE.equals(sseName)) {
			return HREF_COMPOSER;
		}
		if (SRC_SSE.equals(sseName)) {
			return SRC_COMPOSER;
		}
		return sseName;
	}

	public static String getDecodedAttribute(String composerName) {
		if (DISABLED_COMPOSER.equals(composerName)) {
			return DISABLED_SSE;
		}
		if (HREF_COMPOSER.equals(composerName)) {
			return HREF_SSE;
		}
		if (SRC_COMPOSER.equals(composerName)) {
			return SRC_SSE;
		}
		return composerName;
	}
	
	/**
	 * Only spaces and backslashes are rewritten, for example "C:\my dir\a.css" becomes
	 * "C:/my%20dir/a.css". Other characters that URI.create rejects make makeAbsolute fail.
	 */
	private static String correctPath(String path) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			char symbol = path.charAt(i);
			switch (symbol) {
				case ' ':
					result.append("%20");
					break;
				case '\\':
					result.append('/');
					break;
				default:
					result.append(symbol);
				break;
			}
		}
		return result.toString();
	}

	/**
	 * Any failure, whether from URI syntax or from the resolver, yields an empty string rather
	 * than an exception.
	 */
	private static String makeAbsolute(String path, IURIResolver resolver) {
		try {
			URI uri = URI.create(correctPath(path));
			URI resolved = resolver.resolve(uri);
			return resolved.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * For example "file:/C:/x/a%20b.css" loses "file:" to give "/C:/x/a%20b.css" and decodes to
	 * "/C:/x/a b.css". The loop then drops the slash before the drive letter, leaving "C:/x/a
	 * b.css". When the file cannot be read, the plain path is returned instead of a data URL.
	 */
	private static String getStylesheetData(String path, IURIResolver resolver) {
		String absolute = makeAbsolute(path, resolver);
		if (absolute.startsWith("file:")) {
			// Pluses are pre-escaped because URLDecoder turns a bare "+" into a space, which would
			// change a file name containing "+".
			absolute = URLDecoder.decode(absolute.substring(5).replace("+", "%2B"), StandardCharsets.UTF_8);
		}
		// Leading slashes are stripped one at a time until neither a double slash nor a slash
		// before a drive letter remains.
		while (absolute.startsWith("//") || absolute.matches("/[A-Za-z]:.*")) {
			absolute = absolute.substring(1);
		}
		File file = new File(absolute);
		StringBuffer buffer = new StringBuffer();
		buffer.append("data:text/css;charset=iso-8859-1,");
		// prefer unsaved content of an open editor over the file on disk
		String editorContent = getContentFromEditor(new Path(absolute));
		if (editorContent != null) {
			buffer.append(editorContent);
			return escapeDataUrl(buffer.toString());
		}
		// Lines are re-joined with '\n', so CR/LF endings from disk become LF in the data URL.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append('\n');
			}
			return escapeDataUrl(buffer.toString());
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return absolute;
	}

	/**
	 * Escapes the characters that would end or break a data URL.
	 */
	private static String escapeDataUrl(String url) {
		// Percent signs are escaped first; doing "#" first would turn its "%23" into "%2523".
		return url.replace("%", "%25").replace("#", "%23");
	}

	/**
	 * Scans every editor reference in every workbench window and page, matching on the location of
	 * its file input. The first matching text editor returns its whole document text, including
	 * unsaved changes. getPart(true) may restore the editor to reach it, and a reference that
	 * fails to initialize is skipped.
	 */
	private static String getContentFromEditor(IPath absolutePath) {
      final IWorkbenchWindow[] tWindows = Workbench.getInstance().getWorkbenchWindows();
      for (int i = 0; i < tWindows.length; i++) {
          final IWorkbenchPage[] tPages = tWindows[i].getPages();
          for (int j = 0; j < tPages.length; j++) {
              final IEditorReference[] tRefs = tPages[j].getEditorReferences();
              for (int k = 0; k < tRefs.length; k++) {
                  try {
                      final IEditorInput tIn = tRefs[k].getEditorInput();
                      if (tIn instanceof IFileEditorInput) {
                          final IFile tFile = ((IFileEditorInput)tIn).getFile();
                          final IPath tEdPath = tFile.getLocation();
                          if (absolutePath.equals(tEdPath)) {
                              final IWorkbenchPart tPart = tRefs[k].getPart(true);
                              if (tPart instanceof ITextEditor) {
                                  IDocumentProvider tDocP = ((ITextEditor)tPart).getDocumentProvider();
                                  if (tDocP == null) continue;
                                  IDocument tDoc = tDocP.getDocument(((ITextEditor)tPart).getEditorInput());
                                  if (tDoc == null) continue;
                                  return tDoc.get();
                              }
                          }
                      }
                  } catch (PartInitException e) {}
              }
          }
      }
      return null;
  }

}
