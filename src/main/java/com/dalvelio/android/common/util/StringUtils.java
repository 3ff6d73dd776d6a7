/*
 * Static helpers for null-tolerant String checks, case conversion, joining and padding, URL-scheme
 * tests, the bold and underline tags used for highlighting, accent- and case-insensitive matching
 * through a PRIMARY-strength Collator, and UTF-8 conversion between bytes and Strings. The
 * "flattened" methods back the boolean switches in startsWith and indexOf. Where a fixed encoding
 * call can throw UnsupportedEncodingException, the code falls back to the platform default.
 * Several methods dereference their arguments and throw on null, while the isEmpty, valueOrEmpty
 * and areEqual family treat null as empty.
 */
package com.dalvelio.android.common.util;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public class StringUtils {

	private StringUtils() {
	}

	public static final String COLON = ":";

	public static final String SPACE = " ";

	public static final String TABULATION = "\t";

	public static final String BOLD_TAG_START = "<b>";
	
	public static final String BOLD_TAG_END = "</b>";

	public static final String UNDERLINED_TAG_START = "<u>";
	
	public static final String UNDERLINED_TAG_END = "</u>";
	
	public static final String EMPTY_STRING = "";

	public static final String ELLIPSIS = "…";

	public static final String ENCODING = "UTF-8";

	public static final String CURRENT_LOCATION_HIGHLIGHT = "<font color='blue'>{0}</font>";

	/**
	 * Returns the last '|'-separated part, e.g. "area|city" gives "city". String.split drops
	 * trailing empty parts, so "|" splits to nothing and yields the empty string; a null name
	 * throws.
	 */
	public static String getNameToShow(String name) {
		String[] currentLocation = name.split("\\|");
		if (currentLocation.length == 0) {
			return StringUtils.EMPTY_STRING;
		} else if (currentLocation.length > 1 && isEmpty(currentLocation[currentLocation.length - 1])) {
			return currentLocation[currentLocation.length - 2];
		} else {
			return currentLocation[currentLocation.length - 1];
		}
	}

	public static boolean isBlank(String s) {
		return (s == null) || "".equals(s.trim());
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * Returns true as soon as one argument is null or whitespace-only; no arguments gives false.
	 */
	public static boolean isBlankAny(String... strings) {
		boolean result = false;
		for (String current : strings) {
			if (isBlank(current)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isEmpty(String s) {
		return (s == null) || "".equals(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isEmpty(CharSequence s) {
		return (s == null) || (s.length() == 0);
	}

	public static boolean isEmpty(byte[] bytes) {
		return (bytes == null || bytes.length == 0);
	}

	public static boolean isNotEmpty(byte[] bytes) {
		return !isEmpty(bytes);
	}

	public static String valueOrEmpty(String s) {
		return (s == null) ? "" : s;
	}

	public static String toUpperCase(String s) {
		return isEmpty(s) ? EMPTY_STRING : s.toUpperCase(Locale.getDefault());
	}

	public static String toLowerCase(String s) {
		return isEmpty(s) ? EMPTY_STRING : s.toLowerCase(Locale.getDefault());
	}

	/**
	 * A null first argument gives false even when both are null.
	 */
	public static boolean equalsIgnoreCase(String string1, String string2) {
		return (string1 != null) && string1.equalsIgnoreCase(string2);
	}

	/**
	 * Uses the default locale, e.g. "hELLO" becomes "Hello".
	 */
	public static String capitalise(String s) {
		return isEmpty(s) ? EMPTY_STRING : s.substring(0, 1).toUpperCase(Locale.getDefault())
				+ s.substring(1).toLowerCase(Locale.getDefault());
	}

	public static boolean isValidUrl(String url) {
		boolean result = false;
		if (!isEmpty(url)) {
			url = url.trim();
			if ((url.startsWith("http://") && (url.length() > 7)) || (url.startsWith("https://") && (url.length() > 8))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Null and scheme-less inputs come back unchanged.
	 */
	public static String stripProtocol(String url) {
		String result = url;
		if ((url == null)) {
			result = url;
		} else if (url.startsWith("http://")) {
			result = (url.substring(7));
		} else if (url.startsWith("https://")) {
			result = (url.substring(8));
		}
		return result;
	}

	public static boolean hasProtocol(String url) {
		return !isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * Null arguments are lowered to the empty string, so a null search string matches at 0.
	 */
	public static int indexOfIgnoreCase(String string1, String string2) {
		return toLowerCase(string1).indexOf(toLowerCase(string2));
	}

	public static String join(String delimitiator, String... values) {
		return StringUtils.join(delimitiator, Arrays.asList(values));
	}

	/**
	 * Blank values are skipped along with their delimiter, so join("-", "a", " ", "b") gives "a-b"
	 * and all-blank input gives "".
	 */
	public static String join(String delimitiator, Collection<String> values) {
		StringBuilder builder = new StringBuilder(EMPTY_STRING);
		boolean isFirst = true;
		for (String value : values) {
			if (!isBlank(value)) {
				if (!isFirst) {
					builder.append(delimitiator);
				}
				builder.append(value);
				isFirst = false;
			}
		}
		return builder.toString();
	}

	/**
	 * Collapses runs of the space character only; tabs and newlines stay.
	 */
	public static String normalise(String s) {
		return (s == null) ? EMPTY_STRING : s.trim().replaceAll(" +", " ");
	}
	
	public static String removeTags(String text) {
		return text.replace(BOLD_TAG_START, EMPTY_STRING).replace(BOLD_TAG_END, EMPTY_STRING)
				.replace(UNDERLINED_TAG_START, EMPTY_STRING).replace(UNDERLINED_TAG_END, EMPTY_STRING);
	}
	
	/**
	 * Wraps the range [start, end) in underline then bold tags, e.g. ("abcd", 1, 3) gives
	 * "a<u><b>bc</b></u>d". The indices must satisfy 0 <= start <= end <= length or substring
	 * throws.
	 */
	public static String highlightText(String text, int start, int end) {
		return new StringBuilder()
			.append(text.substring(0, start))
			.append(UNDERLINED_TAG_START)
			.append(BOLD_TAG_START)
			.append(text.substring(start, end))
			.append(BOLD_TAG_END)
			.append(UNDERLINED_TAG_END)
			.append(text.substring(end))
			.toString();
	}
	
	public static String toBold(String text) {
		return BOLD_TAG_START + text + BOLD_TAG_END;
	}
	
	/**
	 * A new Paint is built on each call, so the result depends only on the given size and
	 * typeface.
	 */
	public static float getWidthInPixels(String text, float textSize, Typeface typeface) {
		if (isEmpty(text)) {
			throw new IllegalArgumentException("Text cannot be null or empty");
		}
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		return paint.measureText(text);
	}
	
	public static String getStringPaddedWithSpaces(int quantity) {
		return rightPad(EMPTY_STRING, quantity, SPACE);
	}
	
	/**
	 * Appends suffix quantity times; zero or a negative quantity returns text unchanged.
	 */
	public static String rightPad(String text, int quantity, String suffix) {
		StringBuilder builder = new StringBuilder(text);
		for (int i = 1; i <= quantity; i++) {
			builder.append(suffix);
		}
		return builder.toString();
	}
	
	public static String leftPad(String text, int quantity, String prefix) {
		return rightPad(EMPTY_STRING, quantity, prefix) + text;
	}
	
	public static boolean startsWith(String text, String pathFragment, boolean returnFlatResults) {
		return returnFlatResults ? startsWithFlattened(text, pathFragment) : text.startsWith(pathFragment);
	}
	
	public static boolean contains(String target, String look) {
		return (target != null && look != null && target.indexOf(look) >= 0);
	}
	
	public static int indexOf(String text, String toLook, boolean returnFlatResults) {
		return returnFlatResults ? indexOfFlattened(text, toLook) : text.indexOf(toLook);
	}
	
	/**
	 * PRIMARY strength ignores accent and case differences, so "Ávila" starts with "av". Only the
	 * first pathFragment.length() characters are compared; a shorter text is compared whole.
	 */
	public static boolean startsWithFlattened(String text, String pathFragment) {
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
		String subString = text.length() > pathFragment.length() ? text.substring(0, pathFragment.length()) : text;
		return collator.compare(subString, pathFragment) == 0;
	}
	
	/**
	 * Compares every window of toLook's length against it with the collator and returns the first
	 * match, e.g. ("Cáceres", "cac") gives 0. A text shorter than toLook gives -1.
	 */
	public static int indexOfFlattened(String text, String toLook) {
		if (text.length() >= toLook.length()) {
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.PRIMARY);
			for (int i = 0; i < text.length(); i++) {
				if (text.length() - i >= toLook.length() ) {
					if (collator.compare(text.substring(i, toLook.length() + i), toLook) == 0) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Null and "" count as equal here, unlike areEquals, which compares with the collator.
	 */
	public static boolean areEqual(String one, String other) {
		return valueOrEmpty(one).equals(valueOrEmpty(other));
	}

	/**
	 * The string must be non-null, or equals throws.
	 */
	public static boolean in(String string, String... possibleValues) {
		boolean result = false;
		for (String current : possibleValues) {
			if (string.equals(current)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Decodes as UTF-8, falling back to the platform default charset if UTF-8 is unavailable.
	 */
	public static String toString(byte[] bytes, int dataLength) {
		try {
			return new String(bytes, 0, dataLength, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Do nothing
		}
		return new String(bytes, 0, dataLength);
	}

	public static String toString(byte[] bytes) {
		try {
			return new String(bytes, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Do nothing
		}
		return new String(bytes);
	}

	public static String fromBytes(byte[] bytes) {
		return toString(bytes);
	}

	public static byte[] toBytes(String string) {
		try {
			return string.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Do nothing
		}
		return string.getBytes();
	}

	public static byte[] clone(byte[] bytes) {
		return (bytes != null) ? copyBytes(bytes, bytes.length) : null;
	}

	/**
	 * The copy is zero-padded when length exceeds the source and truncated when it is shorter;
	 * clone passes the full length, so it copies exactly.
	 */
	private static byte[] copyBytes(byte[] bytes, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, length));
		return result;
	}

	/**
	 * If UTF-8 is unavailable, the input comes back unencoded.
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Do nothing
		}
		return s;
	}

	/**
	 * Cuts at the last occurrence even if it is not at the end, e.g. ("a.b.c", ".") gives "a.b";
	 * with no occurrence the whole string is returned.
	 */
	public static String removeSuffix(String str, String removeStr) {
		return str.substring(0, (str.lastIndexOf(removeStr) != -1) ? str.lastIndexOf(removeStr) : str.length());
	}

	/**
	 * Keeps what follows the first occurrence, e.g. ("a.b.c", ".") gives "b.c"; with no occurrence
	 * the whole string is returned.
	 */
	public static String removePrefix(String str, String removeStr) {
		return str.substring(((str.indexOf(removeStr) != -1) ? str.indexOf(removeStr) + removeStr.length() : 0), str
				.length());
	}

	/**
	 * Keeps what follows the last occurrence, e.g. ("a.b.c", ".") gives "c".
	 */
	public static String afterLastOccurrence(String str, String removeStr) {
		int index = str.lastIndexOf(removeStr);
		return str.substring((index != -1) ? index + removeStr.length() : 0, str.length());
	}

	public static boolean areEquals(String s1, String s2) {
		Collator collator = Collator.getInstance();

		collator.setStrength(Collator.PRIMARY);
		return collator.compare(s1, s2) == 0;
	}

}
