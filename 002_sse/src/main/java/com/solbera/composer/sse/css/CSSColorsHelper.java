package com.solbera.composer.sse.css;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the colour values of HTML attributes and CSS properties.
 */
public class CSSColorsHelper {

	private static final Map HTML_COLORS = new HashMap();

	static {
		HTML_COLORS.put("black", Integer.valueOf(0x000000)); //$NON-NLS-1$
		HTML_COLORS.put("silver", Integer.valueOf(0xC0C0C0)); //$NON-NLS-1$
		HTML_COLORS.put("gray", Integer.valueOf(0x808080)); //$NON-NLS-1$
		HTML_COLORS.put("white", Integer.valueOf(0xFFFFFF)); //$NON-NLS-1$
		HTML_COLORS.put("maroon", Integer.valueOf(0x800000)); //$NON-NLS-1$
		HTML_COLORS.put("red", Integer.valueOf(0xFF0000)); //$NON-NLS-1$
		HTML_COLORS.put("purple", Integer.valueOf(0x800080)); //$NON-NLS-1$
		HTML_COLORS.put("fuchsia", Integer.valueOf(0xFF00FF)); //$NON-NLS-1$
		HTML_COLORS.put("green", Integer.valueOf(0x008000)); //$NON-NLS-1$
		HTML_COLORS.put("lime", Integer.valueOf(0x00FF00)); //$NON-NLS-1$
		HTML_COLORS.put("olive", Integer.valueOf(0x808000)); //$NON-NLS-1$
		HTML_COLORS.put("yellow", Integer.valueOf(0xFFFF00)); //$NON-NLS-1$
		HTML_COLORS.put("navy", Integer.valueOf(0x000080)); //$NON-NLS-1$
		HTML_COLORS.put("blue", Integer.valueOf(0x0000FF)); //$NON-NLS-1$
		HTML_COLORS.put("teal", Integer.valueOf(0x008080)); //$NON-NLS-1$
		HTML_COLORS.put("aqua", Integer.valueOf(0x00FFFF)); //$NON-NLS-1$
	}

	private CSSColorsHelper() {
	}

	/**
	 * Parses a colour given as #rgb, #rrggbb or one of the sixteen HTML colour names (in any
	 * case, blanks around it ignored).
	 * 
	 * @return the colour as 0xRRGGBB, or -1 when the value is none of these
	 */
	public static int parseRGB(String value) {
		// Null gives -1, like any other unknown value.
		if (value == null)
			return -1;
		// Names are matched after trimming and lower-casing, so " Red " gives 0xFF0000.
		value = value.trim().toLowerCase();
		Integer named = (Integer) HTML_COLORS.get(value);
		if (named != null)
			return named.intValue();
		if (!value.startsWith("#")) //$NON-NLS-1$
			return -1;
		String digits = value.substring(1);
		// In the short form each digit is doubled: #f0a becomes ff00aa, which is 0xFF00AA.
		if (digits.length() == 3) {
			StringBuffer doubled = new StringBuffer();
			for (int i = 0; i < 3; i++)
				doubled.append(digits.charAt(i)).append(digits.charAt(i));
			digits = doubled.toString();
		}
		if (digits.length() != 6)
			return -1;
		// Each character is checked because parseInt also accepts a leading sign; "#+12345" would
		// otherwise parse as 0x12345.
		for (int i = 0; i < 6; i++)
			if (Character.digit(digits.charAt(i), 16) == -1)
				return -1;
		// Six hex digits give at most 0xFFFFFF, so the result is never negative and never collides
		// with -1.
		return Integer.parseInt(digits, 16);
	}
}
