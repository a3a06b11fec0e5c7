/*
 * Collects selector text from style sheets reached through wrapper objects and reduces it to a
 * sorted set of simple class selectors. getAvailableClasses takes a document's style sheet list,
 * getSelectorListHashSet walks each sheet, fillSelectorHashSet adds every comma-separated selector
 * of each style rule to one shared set, and getClassSortedSet keeps only the tag.class or .class
 * pieces. When a wrapper call throws a RuntimeException whose cause is one of five listed
 * exception types, the work stops quietly: a sheet adds nothing, or getAvailableClasses returns
 * null.
 */
package com.solbera.ui.util;

import com.solbera.composer.ui.wrappers.CSSRuleListWrapper;
import com.solbera.composer.ui.wrappers.CSSRuleWrapper;
import com.solbera.composer.ui.wrappers.CSSStyleRuleWrapper;
import com.solbera.composer.ui.wrappers.CSSStyleSheetWrapper;
import com.solbera.composer.ui.wrappers.DocumentStyleWrapper;
import com.solbera.composer.ui.wrappers.StyleSheetListWrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;

public class CSSHelper {
	/**
	 * selectorSet is owned by the caller, so several sheets can add to the same set and duplicates
	 * collapse. Rules whose type is not STYLE_RULE are skipped.
	 */
	public static void fillSelectorHashSet(HashSet selectorSet, Object style) {
		CSSRuleListWrapper cssRules;
		CSSStyleSheetWrapper cssStyleSheet = new CSSStyleSheetWrapper(style);
		try {
			cssRules = new CSSRuleListWrapper(cssStyleSheet.getCssRules());
		} catch (RuntimeException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SecurityException) {
				return;
			}
			if (cause instanceof NoSuchMethodException) {
				return;
			}
			if (cause instanceof IllegalArgumentException) {
				return;
			}
			if (cause instanceof IllegalAccessException) {
				return;
			}
			if (cause instanceof InvocationTargetException) {
				return;
			}

			throw e;
		}

		for (int i=0; i<cssRules.getLength(); i++) {
			CSSRuleWrapper item = new CSSRuleWrapper(cssRules.item(i));
			if (item.getType() == CSSRuleWrapper.STYLE_RULE) {
				CSSStyleRuleWrapper cssStyleRule = new CSSStyleRuleWrapper(item.getObject());
				String selectorText = cssStyleRule.getSelectorText();
				// The regex takes in the spaces around each comma, so "h1 , p.note" gives "h1" and
				// "p.note". Spaces at either end of the whole text are kept.
				String[] selectors = selectorText.split("\\s*,\\s*");
				for (int j = 0; j < selectors.length; j++) {
					selectorSet.add(selectors[j]);
				}
			}
		}
	}

	public static String[] getAvailableClasses(Document doc) {
		DocumentStyleWrapper documentStyle = new DocumentStyleWrapper(doc);
		try {
			StyleSheetListWrapper styleSheets = documentStyle.getStyleSheets();
			HashSet selectorSet = getSelectorListHashSet(styleSheets);
			// A null tag means no tag filter, so classes from every tag are listed.
			SortedSet classSet = getClassSortedSet(selectorSet, null);
			
			return (String[])classSet.toArray(new String[0]);			
		} catch (RuntimeException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SecurityException) {
				return null;
			}
			if (cause instanceof NoSuchMethodException) {
				return null;
			}
			if (cause instanceof IllegalArgumentException) {
				return null;
			}
			if (cause instanceof IllegalAccessException) {
				return null;
			}
			if (cause instanceof InvocationTargetException) {
				return null;
			}

			throw e;
		}
	}

	/**
	 * Each selector is split on whitespace and every piece is judged alone, so "div p.note" gives
	 * the pieces "div" and "p.note", and only "p.note" is kept. A kept piece has exactly one '.'
	 * and no '#', ':', '+' or '>'. The tag part is lowercased and the class part keeps its case,
	 * so "P.Note" becomes "p.Note". The TreeSet sorts and removes duplicates.
	 */
	public static SortedSet getClassSortedSet(HashSet styles, String tag) {
		SortedSet classSet = new TreeSet();
		
		for (Iterator iter = styles.iterator(); iter.hasNext();) {
			String element = (String)iter.next();
			String[] selectors = element.split("\\s+");
			for (int i = 0; i < selectors.length; i++) {
				String selector = selectors[i];
				if (selector.indexOf('#') != -1) {
					continue;
				}
				if (selector.indexOf(":") != -1) {
					continue;
				}
				if (selector.indexOf(" ") != -1) {
					continue;
				}
				if (selector.indexOf("+") != -1) {
					continue;
				}
				if (selector.indexOf(">") != -1) {
					continue;
				}
				
				int dotPosition = selector.indexOf(".");
				if (dotPosition == -1) {
					continue;
				}
				
				// Rejects pieces with more than one dot, such as "a.b.c".
				if (selector.lastIndexOf('.') != dotPosition) {
					continue;
				}
				
				String selectorTag = selector.substring(0, dotPosition);
				// With tag "DIV", "div.x" is kept, "span.x" is dropped, and ".x" (dot at 0) is
				// kept because it applies to any tag.
				if (tag != null && dotPosition > 0 && !tag.equalsIgnoreCase(selectorTag)) {
					continue;
				}
				
				String selectorClass = selector.substring(dotPosition);
				classSet.add(selectorTag.toLowerCase() + selectorClass);
			}
		}
		return classSet;
	}

	public static HashSet getSelectorHashSet(Object cssStyleSheet) {
		HashSet selectorSet = new HashSet();
		fillSelectorHashSet(selectorSet, cssStyleSheet);
		return selectorSet;
	}

	public static HashSet getSelectorListHashSet(Object objectCssStyleSheetsList) {
		StyleSheetListWrapper cssStyleSheetsList = new StyleSheetListWrapper(objectCssStyleSheetsList);
		return getSelectorListHashSet(cssStyleSheetsList);
	}
	
	public static HashSet getSelectorListHashSet(StyleSheetListWrapper cssStyleSheetsList) {
		HashSet selectorSet = new HashSet();
		for (int i=0; i<cssStyleSheetsList.getLength(); i++) {
			Object item = cssStyleSheetsList.item(i);
			// A NullPointerException from one sheet is ignored so the remaining sheets are still
			// read; any selectors that sheet added before failing stay in the set.
			try {
				fillSelectorHashSet(selectorSet, item);
			} catch (NullPointerException e) {
			}
		}
		
		return selectorSet;
	}
}
