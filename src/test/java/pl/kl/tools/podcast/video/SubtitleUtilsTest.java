/*
 * Checks that SubtitleUtils turns SRT lines into SubtitleEntity objects and writes them back
 * unchanged, and that a malformed timing line raises an IOException naming that line.
 */
package pl.kl.tools.podcast.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.kl.tools.podcast.data.SubtitleEntity;

class SubtitleUtilsTest {

	@Test
	void srtReadAndWrittenBack() throws Exception {
		List<String> srt = List.of("1", "00:00:01,000 --> 00:00:04,000", "First line", "second line", "", "2",
				"01:02:03,004 --> 01:02:05,000", "Last", "");
		List<SubtitleEntity> subtitles = SubtitleUtils.parseFile(srt);
		assertEquals(2, subtitles.size());
		assertEquals("First line\nsecond line", subtitles.get(0).getContent());
		// 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 milliseconds.
		assertEquals(3723004, subtitles.get(1).getStartPosition());
		assertEquals(3725000, subtitles.get(1).getEndPosition());
		// The round trip must give back every input line, including the blank line that closes
		// each cue.
		assertEquals(srt, SubtitleUtils.toLines(subtitles));
	}

	@Test
	void badTimeLineFails() {
		IOException e = assertThrows(IOException.class,
				() -> SubtitleUtils.parseFile(List.of("1", "00:00:01.000 - 00:00:02,000", "Text")));
		assertTrue(e.getMessage().contains("00:00:01.000 - 00:00:02,000"), e.getMessage());
	}
}
