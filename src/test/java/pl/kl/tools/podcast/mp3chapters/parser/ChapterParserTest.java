/*
 * Round-trips a chapter list through ChapterParser.write and ChapterParser.parse for every
 * extension in EXTENSIONS. Other cases check that parse sorts chapters by start and throws
 * ChapterParseException for malformed lines, elements and entries. Chapters are compared as
 * start-and-title strings built by describe().
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import pl.kl.tools.podcast.mp3chapters.Chapter;

class ChapterParserTest {

	private static Chapter chapter(int start, String title) {
		Chapter c = new Chapter();
		c.setStartTime(start);
		c.setTitle(title);
		return c;
	}

	/**
	 * Flattens chapters to strings so lists compare by value, whatever Chapter's equals does.
	 */
	private static List<String> describe(IChapterParseResult result) {
		List<String> list = new ArrayList<>();
		for (Chapter c : result.getChapters()) {
			list.add(c.getStartTime() + " " + c.getTitle());
		}
		return list;
	}

	@Test
	void eachFormatWrittenAndReadBack() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("title", "Episode");
		// Quotes, a comma, an ampersand and angle brackets test escaping; 3723004 ms is
		// 01:02:03.004, past one hour; the empty title checks that a blank field survives.
		IChapterParseResult data = new ChapterParseResult(List.of(chapter(0, "Intro"),
				chapter(10500, "Say \"hi\", & <go>"), chapter(3723004, "")), properties, null);
		for (String extension : ChapterParser.EXTENSIONS) {
			IChapterParseResult back = ChapterParser.parse(extension, ChapterParser.write(data, extension));
			assertEquals(describe(data), describe(back), extension);
		}
		// Only the JSON form is checked for carrying properties; the other formats need only keep
		// the chapters.
		assertEquals("Episode", ChapterParser.parse(".json", ChapterParser.write(data, ".json")).getProperties()
				.getProperty("title"));
	}

	@Test
	void readsUnsortedFilesSorted() throws Exception {
		// Both the quoted title B and the unquoted A parse, and the rows come back as 1000 then
		// 5000.
		assertEquals(List.of("1000 A", "5000 B"),
				describe(ChapterParser.parse(".csv", List.of("Start,Title", "00:00:05.000,\"B\"", "00:00:01.000,A"))));
	}

	@Test
	void brokenLineOrElementIsNamed() {
		ChapterParseException e = assertThrows(ChapterParseException.class,
				() -> ChapterParser.parse(".txt", List.of("00:00:00.000 Intro", "no time here")));
		// The message must quote the broken line so the user can find it.
		assertTrue(e.getMessage().contains("no time here"), e.getMessage());
		e = assertThrows(ChapterParseException.class, () -> ChapterParser.parse(".xml", List.of(
				"<psc:chapters xmlns:psc=\"http://podlove.org/simple-chapters\"><psc:chapter start=\"1:00\" title=\"X\"/></psc:chapters>")));
		// For XML, the unparsable start value 1:00 must appear in the message.
		assertTrue(e.getMessage().contains("1:00"), e.getMessage());
		// CSV without a comma and JSON without a start must also fail.
		assertThrows(ChapterParseException.class, () -> ChapterParser.parse(".csv", List.of("00:00:01.000 no comma")));
		assertThrows(ChapterParseException.class,
				() -> ChapterParser.parse(".json", List.of("{\"chapters\":[{\"title\":\"no start\"}]}")));
	}
}
