/*
 * Exercises ordering rules for chapter lists: MetadataTableModel inserts new chapters by start
 * time and refuses time text it cannot parse, and TagEditor.buildData sorts chapters but refuses
 * two with the same start.
 */
package pl.kl.tools.podcast.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import pl.kl.tools.podcast.gui.editor.tag.TagEditor;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;

class ChaptersRulesTest {

	/**
	 * Builds a chapter whose title echoes its start in milliseconds, so each one is told apart in
	 * failures.
	 */
	private static Chapter chapter(int start) {
		Chapter c = new Chapter();
		c.setStartTime(start);
		c.setTitle("at " + start);
		return c;
	}

	@Test
	void addChapterKeepsStartOrder() {
		MetadataTableModel model = new MetadataTableModel();
		model.setData(List.of(chapter(1000), chapter(5000)));
		// addChapter returns the row it inserted at, 1 for 3000 between 1000 and 5000, and -1 for
		// 9000, which lands after the last row.
		assertEquals(1, model.addChapter(chapter(3000)));
		assertEquals(-1, model.addChapter(chapter(9000)));
		assertEquals(List.of(1000, 3000, 5000, 9000),
				model.getData().stream().map(Chapter::getStartTime).toList());
		assertTrue(model.checkTimestampExists(3000));

		// Cell text that is not a time leaves the start at 1000 ms, shown as 00:00:01.000, while a
		// valid text replaces it with 2000.
		model.setValueAt("bad", 0, 0);
		assertEquals("00:00:01.000", model.getValueAt(0, 0));
		model.setValueAt("00:00:02.000", 0, 0);
		assertEquals(2000, model.getData().get(0).getStartTime());
	}

	@Test
	void buildDataRefusesRepeatedStart() throws Exception {
		TagEditor editor = new TagEditor();
		// The two chapters come back sorted as 1000, 5000; adding a second chapter at 5000 makes
		// buildData throw instead.
		assertEquals(List.of(1000, 5000), editor.buildData(List.of(chapter(5000), chapter(1000))).getChapters()
				.stream().map(Chapter::getStartTime).toList());
		assertThrows(ChapterParseException.class,
				() -> editor.buildData(List.of(chapter(5000), chapter(1000), chapter(5000))));
	}
}
