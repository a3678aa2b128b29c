package util;

import org.codehaus.jackson.SerializableString;
import org.codehaus.jackson.io.CharacterEscapes;

/**
 * Escapes HTML's special characters, so JSON written with it can sit inside a page.
 */
public class HTMLCharacterEscapes extends CharacterEscapes {
	private final int[] asciiEscapes;

	public HTMLCharacterEscapes() {
		// Starts from JSON's own table (control characters, quote, backslash) and adds the four
		// HTML characters.
		int[] esc = CharacterEscapes.standardAsciiEscapesForJSON();
		esc['<'] = CharacterEscapes.ESCAPE_STANDARD;
		esc['>'] = CharacterEscapes.ESCAPE_STANDARD;
		esc['&'] = CharacterEscapes.ESCAPE_STANDARD;
		esc['\''] = CharacterEscapes.ESCAPE_STANDARD;
		asciiEscapes = esc;
	}

	@Override
	public int[] getEscapeCodesForAscii() {
		return asciiEscapes;
	}

	@Override
	public SerializableString getEscapeSequence(int ch) {
		return null;
	}
}
