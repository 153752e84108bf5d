package pl.kl.tools.podcast.mp3chapters.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;

/**
 * Milliseconds to and from "HH:MM:SS.mmm".
 */
public final class TimeUtils {

	private static final Pattern TIME = Pattern.compile("(\\d+):([0-5]\\d):([0-5]\\d)[.,](\\d{3})"); // NON-NLS

	private TimeUtils() {
	}

	public static String toText(long millis) {
		return toText(millis, '.');
	}

	/**
	 * @param separator the character before the milliseconds, '.' or ',' (SRT)
	 */
	public static String toText(long millis, char separator) {
		return String.format("%02d:%02d:%02d%c%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, // NON-NLS
				separator, millis % 1000);
	}

	/**
	 * Reads "HH:MM:SS.mmm"; a comma may stand for the dot.
	 */
	public static int toMillis(String text) throws ChapterParseException {
		Matcher m = TIME.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			throw new ChapterParseException("Bad time: " + text); // NON-NLS
		}
		return Integer.parseInt(m.group(1)) * 3600000 + Integer.parseInt(m.group(2)) * 60000
				+ Integer.parseInt(m.group(3)) * 1000 + Integer.parseInt(m.group(4));
	}
}
