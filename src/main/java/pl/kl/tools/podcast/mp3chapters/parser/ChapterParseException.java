package pl.kl.tools.podcast.mp3chapters.parser;

/**
 * Chapters data that cannot be read or built.
 */
public class ChapterParseException extends Exception {

	public ChapterParseException(String message) {
		super(message);
	}

	public ChapterParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
