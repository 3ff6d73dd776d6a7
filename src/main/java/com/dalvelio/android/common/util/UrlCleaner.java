/*
 * Turns free text into a lower-case, hyphen-separated slug. friendlyClean runs four steps in
 * order: it swaps six HTML entities for plain letters, maps single characters through a table
 * loaded from the /reemplazos.txt classpath resource, drops words listed in /emptywords.txt, then
 * joins what remains with hyphens. Both resources are read once, lazily, in synchronized loaders.
 * The volatile fields replacementChars and emptyWords are written last, so a reader that sees them
 * non-null also sees the filled tables. A read error is passed to Logger, and the loader keeps
 * whatever it read, possibly empty tables.
 */
package com.dalvelio.android.common.util;

import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.ArrayUtils;

public class UrlCleaner {

	private static final String logTag = UrlCleaner.class.getName();

	private static volatile char[] replacementChars;

	private static char[] blankReplacementChars;

	private static char[] sourceChars;

	private static char[] emptySourceChars;

	private static volatile Set<String> emptyWords;

	/**
	 * For example, "Casa &aacute;rbol" becomes "Casa arbol" and then "casa-arbol", since
	 * lower-casing happens in the stop-word step. Stop words leave doubled separators, which the
	 * last regex collapses into one hyphen.
	 */
	public static String friendlyClean(String input) {
		input = reemplazarCaracteresHTML(input);
		input = reemplazarCaracteres(input);
		input = eliminarPalabrasVacias(input, ' ');
		input = input.trim().replaceAll("\\s+", "-");
		input = input.replaceAll("(-)+", "-");
		return input;
	}

	/**
	 * Lower-cases, splits on whitespace, blanks each word found in the set and rejoins with
	 * emptyChar. Blanked words stay in the array, so ("a the b", ' ') with "the" listed gives "a
	 * b".
	 */
	public static String eliminarPalabrasVacias(String keyword, char emptyChar) {
		if (emptyWords == null) {
			loadEmptyWords();
		}

		String[] s = keyword.toLowerCase().split("\\s+");
		for (int i = 0; i < s.length; i++) {
			if (emptyWords.contains(s[i])) {
				s[i] = "";
			}
		}
		return org.apache.commons.lang.StringUtils.join(s, emptyChar);
	}

	/**
	 * Checked again under the lock so concurrent first callers load the file only once.
	 */
	private static synchronized void loadEmptyWords() {
		if (emptyWords == null) {
			Set<String> words = new HashSet<String>();

			InputStream streamDictio = null;
			try {
				streamDictio = UrlCleaner.class.getResourceAsStream("/emptywords.txt");
				LineIterator lineIterator = IOUtils.lineIterator(streamDictio, "UTF-8");
				while (lineIterator.hasNext()) {
					String line = lineIterator.nextLine();
					words.add(line);
				}
				LineIterator.closeQuietly(lineIterator);
			} catch (Exception e) {
				Logger.error(logTag, "Problem initDictionary ", e);
			} finally {
				IOUtils.closeQuietly(streamDictio);
			}
			emptyWords = words;
		}
	}

	private static synchronized void loadReplacements() {
		if (replacementChars == null) {
			// replacementChars is set last and marks the tables as loaded, so a failed read is
			// not retried.
			LinkedList<String> replacements = new LinkedList<String>();
			LinkedList<String> blankReplacements = new LinkedList<String>();

			InputStream streamReemplazos = null;
			try {
				streamReemplazos = UrlCleaner.class.getResourceAsStream("/reemplazos.txt");
				LineIterator lineIterator = IOUtils.lineIterator(streamReemplazos, "UTF-8");
				while (lineIterator.hasNext()) {
					String line = lineIterator.nextLine().trim();

					// "<empty>" lines also fall through to the general list below, so their
					// characters appear in both tables.
					if (line.startsWith("<empty>")) {
						blankReplacements.add(line);
					}

					if (line.startsWith("##") || line.length() == 0) {
						continue;
					}
					replacements.add(line);
				}
				LineIterator.closeQuietly(lineIterator);
			} catch (Exception e) {
				Logger.error(logTag, "Problem initReemplazos ", e);
			} finally {
				IOUtils.closeQuietly(streamReemplazos);
			}
			sourceChars = new char[replacements.size()];
			emptySourceChars = new char[blankReplacements.size()];
			char[] loadedReplacementChars = new char[replacements.size()];
			blankReplacementChars = new char[blankReplacements.size()];

			int i = 0;
			for (String line : blankReplacements) {
				// The fields are split on tabs or spaces. For an "<empty>" line, the first
				// character of the second field maps to a space.
				String[] split = line.split("[\\t ]+");
				emptySourceChars[i] = split[1].charAt(0);
				blankReplacementChars[i] = ' ';
				i++;
			}

			i = 0;
			for (String line : replacements) {
				String[] split = line.split("[\\t ]+");
				if (line.startsWith("<empty>")) {
					sourceChars[i] = split[1].charAt(0);
					loadedReplacementChars[i] = ' ';
				} else {
					// For other lines, the fourth field is parsed as a hexadecimal code point.
					// Only its first UTF-16 unit becomes the source character, and it is replaced
					// by the line's first character.
					String hexcode = split[3];
					int hex = Integer.parseInt(hexcode, 16);
					char[] chars = Character.toChars(hex);
					sourceChars[i] = chars[0];
					loadedReplacementChars[i] = split[0].charAt(0);
				}
				i++;
			}
			replacementChars = loadedReplacementChars;
		}
	}

	/**
	 * Each character is looked up linearly in sourceChars; if a character appears twice, the first
	 * entry wins.
	 */
	public static String reemplazarCaracteres(String keyword) {
		if (replacementChars == null) {
			loadReplacements();
		}

		char[] charArray = keyword.toCharArray();

		for (int i = 0; i < charArray.length; i++) {
			int index = ArrayUtils.indexOf(sourceChars, charArray[i]);
			if (index != -1) {
				charArray[i] = replacementChars[index];
			}
		}
		return new String(charArray);
	}

	/**
	 * Only these six lower-case entities are handled; others pass through unchanged.
	 */
	public static String reemplazarCaracteresHTML(String keyword) {
		keyword = keyword.replaceAll("&aacute;", "a");
		keyword = keyword.replaceAll("&eacute;", "e");
		keyword = keyword.replaceAll("&iacute;", "i");
		keyword = keyword.replaceAll("&oacute;", "o");
		keyword = keyword.replaceAll("&uacute;", "u");
		keyword = keyword.replaceAll("&ntilde;", "n");
		return keyword;
	}
}
