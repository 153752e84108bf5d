/*
 * Checks TimeUtils conversions between milliseconds and hh:mm:ss.mmm text, including a chosen
 * decimal separator, and that toMillis rejects short fields and minutes above 59.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;

class TimeUtilsTest {

	@Test
	void roundTrip() throws Exception {
		// 3723004 ms is 1 h, 2 min, 3 s and 4 ms.
		assertEquals("01:02:03.004", TimeUtils.toText(3723004));
		assertEquals("01:02:03,004", TimeUtils.toText(3723004, ','));
		assertEquals(3723004, TimeUtils.toMillis("01:02:03.004"));
	}

	@Test
	void badText() {
		assertThrows(ChapterParseException.class, () -> TimeUtils.toMillis("1:2:3"));
		assertThrows(ChapterParseException.class, () -> TimeUtils.toMillis("00:61:00.000"));
	}
}
