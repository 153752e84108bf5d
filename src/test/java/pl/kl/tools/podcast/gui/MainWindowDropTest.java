/*
 * Drives the main ChapterCreatorFrame the way a user would, by dropping files on it and clicking
 * File menu items, then checks the entity, the chapter table and the editors. A shared temporary
 * directory holds an image and a four-second MP3 that media() builds once for the whole class.
 * Each test opens a fresh frame on the event thread in open() and disposes it in close(). Loading
 * started by a drop or a menu click can finish later, so tests poll with TestSupport.waitUntil
 * before asserting.
 */
package pl.kl.tools.podcast.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.TestSupport;
import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.editor.metadata.MetadataEditor;
import pl.kl.tools.podcast.gui.editor.tag.TagEditor;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesFrame;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParser;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;

/** Files dropped on the main window, as a user drags them from a file manager. */
@ExtendWith(TestSupport.KeepRecentFiles.class)
class MainWindowDropTest {

	/**
	 * Static, so JUnit shares one directory across the class and the files made in media() stay
	 * available to every test.
	 */
	@TempDir
	static File				dir;
	static File				mp3;
	static File				image;
	/**
	 * Replaced for each test by open(); table is the first JTable found in the new frame.
	 */
	private ChapterCreatorFrame	frame;
	private JTable			table;

	@BeforeAll
	static void media() throws Exception {
		image = new File(dir, "image.png");
		ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
				image);
		File meta = new File(dir, "meta.txt");
		Files.write(meta.toPath(), List.of(";FFMETADATA1", "title=Episode", "artist=Host", "[CHAPTER]",
				"TIMEBASE=1/1000", "START=0", "END=2000", "title=Intro", "[CHAPTER]", "TIMEBASE=1/1000",
				"START=2000", "END=4000", "title=Talk"));
		// The extra ffmpeg arguments take audio from the tone, attach the image as the cover
		// picture, and copy title, artist and two chapters (Intro from 0 to 2000 ms, Talk from
		// 2000 to 4000 ms) from the metadata file.
		mp3 = TestSupport.tone(dir, "episode.mp3", 4, "-i", image.getPath(), "-i", meta.getPath(), "-map", "0:a",
				"-map", "1", "-map_metadata", "2", "-map_chapters", "2", "-c:v", "copy", "-disposition:v",
				"attached_pic");
	}

	@BeforeEach
	void open() throws Exception {
		// Swing components are built on the event dispatch thread; the table lookup afterwards
		// only reads the finished component tree.
		TestSupport.onEdt(() -> frame = new ChapterCreatorFrame());
		table = TestSupport.find(frame.getContentPane(), JTable.class).get(0);
	}

	@AfterEach
	void close() throws Exception {
		TestSupport.onEdt(frame::dispose);
	}

	/**
	 * Each drop runs on the event thread and must be accepted by the frame, otherwise the
	 * assertion fails at once.
	 */
	private void drop(File... files) throws Exception {
		TestSupport.onEdt(() -> assertTrue(TestSupport.drop(frame, files)));
	}

	@Test
	void chaptersFileFillsEntityAndTable() throws Exception {
		// Rows are written out of order, and the table is expected to show them sorted, so row 0
		// is First at 1 s and row 1 starts at 5 s.
		File csv = new File(dir, "chapters.csv");
		Files.write(csv.toPath(), List.of("Start,Title", "00:00:05.000,\"Second\"", "00:00:01.000,\"First\""));
		drop(csv);
		// Reading the dropped file is asynchronous, hence the wait for two rows before looking at
		// the entity.
		TestSupport.waitUntil(() -> table.getRowCount() == 2);
		assertEquals(csv, frame.getEntity().getSourceMetadataFile());
		assertEquals(2, frame.getEntity().getChapters().size());
		assertEquals("First", table.getValueAt(0, 1));
		assertEquals("00:00:05.000", table.getValueAt(1, 0));
	}

	@Test
	void mp3FillsEntityAndImagesGoToChapterAndCover() throws Exception {
		drop(mp3);
		// The Save MP3 action becoming enabled marks that reading the dropped MP3 has finished.
		TestSupport.waitUntil(() -> frame.getSaveMp3Action().isEnabled());
		assertEquals("Episode", frame.getEntity().getProperties().getProperty("title"));
		assertEquals(List.of("Intro", "Talk"), frame.getEntity().getChapters().stream().map(Chapter::getTitle).toList());
		assertEquals(2000, frame.getEntity().getChapters().get(1).getStartTime());
		assertNotNull(frame.getEntity().getCoverImageData());
		// The info text must report 128 kbps for the generated file; on failure the message shows
		// the whole text.
		assertTrue(frame.getEntity().getMp3Info().contains("Bitrate: 128 kbps"), frame.getEntity().getMp3Info());
		MetadataEditor editor = TestSupport.find(frame.getContentPane(), MetadataEditor.class).get(0);
		// The third text area of the metadata editor holds a JSON view in which start times are in
		// seconds, so 2000 ms shows as 2.0.
		String json = TestSupport.find(editor, JTextArea.class).get(2).getText();
		assertTrue(json.contains("\"title\": \"Episode\"") && json.contains("\"startTime\": 2.0"), json);

		FileEditor fileEditor = TestSupport.find(frame.getContentPane(), FileEditor.class).get(0);
		// With row 1 selected on the first tab, a dropped image is attached to that chapter and
		// enables saving it from the file editor.
		TestSupport.onEdt(() -> table.setRowSelectionInterval(1, 1));
		drop(image);
		assertNotNull(frame.getEntity().getChapters().get(1).getImageData());
		assertTrue(fileEditor.hasImage());
		assertTrue(fileEditor.getSaveImageAction().isEnabled());

		TagEditor tagEditor = TestSupport.find(frame.getContentPane(), TagEditor.class).get(0);
		// After switching to tab 1, the tag editor, the same drop becomes the cover instead of a
		// chapter image.
		TestSupport.onEdt(() -> TestSupport.find(frame.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(1));
		drop(image);
		// buildData with no chapters still carries the cover, whose byte count must equal the
		// dropped file's size.
		assertEquals(Files.size(image.toPath()), tagEditor.buildData(List.of()).getImageData().getData().length);
	}

	@Test
	void subtitlesReachTheSubtitlesWindow() throws Exception {
		drop(mp3);
		TestSupport.waitUntil(() -> frame.getSaveMp3Action().isEnabled());
		// The path is relative to the working directory; a subtitles file dropped after the MP3
		// opens a separate SubtitlesFrame holding five entries.
		drop(new File("files/subtitles_large.srt"));
		TestSupport.waitUntil(() -> subtitlesWindow().isPresent());
		assertEquals(5, subtitlesWindow().get().getSubtitles().size());
		assertEquals(new File("files/subtitles_large.srt"), subtitlesWindow().get().getCurrentSubtitlesFile());
		TestSupport.onEdt(() -> subtitlesWindow().get().dispose());
	}

	/** Clicks the File menu's item, then answers the modal dialog that it opens. */
	private <T> void answer(String item, Class<T> type, Consumer<T> answer) throws Exception {
		// The item is clicked later through invokeLater, because the modal dialog it opens would
		// otherwise block this call until the dialog closed.
		JMenu menu = TestSupport.find(frame.getContentPane(), JMenuBar.class).get(0).getMenu(0);
		for (int i = 0; i < menu.getItemCount(); i++) {
			// getItem gives null for components that are not menu items, so those are skipped.
			if (menu.getItem(i) != null && item.equals(menu.getItem(i).getText())) {
				SwingUtilities.invokeLater(menu.getItem(i)::doClick);
			}
		}
		// Polls until a visible dialog holding the wanted component is up, then answers it on the
		// event thread.
		TestSupport.waitUntil(() -> dialog(type).isPresent());
		TestSupport.onEdt(() -> answer.accept(dialog(type).get()));
	}

	/**
	 * Searches the content of each visible JDialog for the first component of the type; empty
	 * while no such dialog is showing.
	 */
	private static <T> Optional<T> dialog(Class<T> type) {
		return Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isVisible())
				.flatMap(w -> TestSupport.find(((JDialog) w).getContentPane(), type).stream()).findFirst();
	}

	@Test
	void saveChaptersFileWritesTheTableInTheChosenFormat() throws Exception {
		drop(mp3);
		TestSupport.waitUntil(() -> frame.getSaveMp3Action().isEnabled());
		answer("Save chapters file...", JFileChooser.class, chooser -> {
			// The third filter is expected to be JSON: with it chosen, the bare name saved is
			// written as saved.json.
			chooser.setFileFilter(chooser.getChoosableFileFilters()[2]);
			chooser.setSelectedFile(new File(dir, "saved"));
			chooser.approveSelection();
		});
		File saved = new File(dir, "saved.json");
		TestSupport.waitUntil(saved::exists);
		// Parsing the file back with the JSON reader proves the content, not just the file name.
		assertEquals(List.of("Intro", "Talk"), ChapterParser.parse(".json", Files.readAllLines(saved.toPath()))
				.getChapters().stream().map(Chapter::getTitle).toList());
	}

	@Test
	void clearAllEmptiesTheWindow() throws Exception {
		drop(mp3);
		TestSupport.waitUntil(() -> frame.getSaveMp3Action().isEnabled());
		// Answering Yes to the confirmation must empty the table, both file slots of the file
		// editor, the player and the tag editor's properties and cover.
		answer("Clear all", JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION));
		TestSupport.waitUntil(() -> table.getRowCount() == 0);
		FileEditor fileEditor = TestSupport.find(frame.getContentPane(), FileEditor.class).get(0);
		assertTrue(!fileEditor.hasMp3File() && !fileEditor.hasChaptersFile());
		// A negative length means the player holds no file.
		assertTrue(fileEditor.getPlayerPanel().getMp3LengthInMillis() < 0);
		IChapterParseResult tags = TestSupport.find(frame.getContentPane(), TagEditor.class).get(0).buildData(List.of());
		assertTrue(tags.getProperties().isEmpty() && tags.getImageData() == null);
	}

	/**
	 * First visible SubtitlesFrame among all open windows, or empty when none is showing.
	 */
	private static Optional<SubtitlesFrame> subtitlesWindow() {
		return Arrays.stream(Window.getWindows()).filter(w -> w instanceof SubtitlesFrame && w.isVisible())
				.map(SubtitlesFrame.class::cast).findFirst();
	}
}
