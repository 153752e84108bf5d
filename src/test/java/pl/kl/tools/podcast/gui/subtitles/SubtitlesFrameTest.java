/*
 * Loads the sample SRT file into a SubtitlesFrame on the event thread and drives its search,
 * replace and time-shift actions. Text field 0 holds the search text and field 1 the replacement;
 * results show in the table selection and in the SubtitleEntity objects, which the frame edits
 * directly.
 */
package pl.kl.tools.podcast.gui.subtitles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import pl.kl.tools.podcast.TestSupport;
import pl.kl.tools.podcast.data.SubtitleEntity;
import pl.kl.tools.podcast.video.SubtitleUtils;
import pl.kl.tools.quicktools.utils.FileUtilities;

class SubtitlesFrameTest {

	@Test
	void searchReplaceAndShift() throws Exception {
		TestSupport.onEdt(() -> {
			try {
				List<SubtitleEntity> subtitles = SubtitleUtils
						.parseFile(FileUtilities.readTextFile(new File("files/subtitles_large.srt")));
				SubtitlesFrame frame = new SubtitlesFrame(null);
				frame.updateSubtitles(subtitles, null);
				List<JTextField> fields = TestSupport.find(frame.getContentPane(), JTextField.class);
				JTable table = TestSupport.find(frame.getContentPane(), JTable.class).get(0);
				fields.get(0).setText("SHOW");
				// The search ignores case: SHOW finds row 0 first, then row 4, and searching back
				// returns to row 0.
				frame.getSearchNextAction().actionPerformed(null);
				assertEquals(0, table.getSelectedRow());
				frame.getSearchNextAction().actionPerformed(null);
				assertEquals(4, table.getSelectedRow());
				frame.getSearchPrevAction().actionPerformed(null);
				assertEquals(0, table.getSelectedRow());

				fields.get(1).setText("program");
				// With row 0 selected, replace next changes only the following match in row 4, so
				// row 0 keeps its text.
				frame.getReplaceNextAction().actionPerformed(null);
				assertEquals("Thanks for listening to the program!", subtitles.get(4).getContent());
				assertEquals("Welcome to the show.", subtitles.get(0).getContent());
				fields.get(0).setText("the");
				fields.get(1).setText("a");
				// Replace all swaps every "the" for "a" in all rows, including the row edited just
				// before.
				frame.getReplaceAllAction().actionPerformed(null);
				assertEquals("Welcome to a show.", subtitles.get(0).getContent());
				assertEquals("Thanks for listening to a program!", subtitles.get(4).getContent());

				((SubtitlesTableModel) table.getModel()).shiftTimes(5, 0, 4);
				assertEquals(6000, subtitles.get(0).getStartPosition());
				assertEquals(25000, subtitles.get(4).getEndPosition());
				// Clearing the subtitles with null also drops the selection.
				frame.updateSubtitles(null, null);
				assertEquals(-1, table.getSelectedRow());
				frame.dispose();
			} catch (Exception e) {
				// Checked exceptions cannot leave the Runnable, so they are rethrown unchecked to
				// fail the test.
				throw new IllegalStateException(e);
			}
		});
	}
}
