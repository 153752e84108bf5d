/*
 * Loads a 30-second tone into the PlayerPanel of a FileEditor and checks its navigation actions
 * against chapters at 5 s and 15 s, then the slider, then real playback with pause and seeking.
 * The chapter stops come from the table model given to the file editor, so a chapter added to that
 * model later is seen by the next-chapter action.
 */
package pl.kl.tools.podcast.player.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.Action;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.TestSupport;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.mp3chapters.Chapter;

class PlayerPanelTest {

	private static Chapter chapter(int start) {
		Chapter c = new Chapter();
		c.setStartTime(start);
		return c;
	}

	/**
	 * Sets the start position and fires the action on the event thread, then returns the position
	 * it left.
	 */
	private static int press(PlayerPanel player, Action action, int from) throws Exception {
		TestSupport.onEdt(() -> {
			player.setCurrentPosition(from);
			action.actionPerformed(null);
		});
		return player.getCurrentPosition();
	}

	@Test
	void playPauseSkipsAndChapters(@TempDir File dir) throws Exception {
		File mp3 = TestSupport.tone(dir, "tone.mp3", 30);
		MetadataTableModel model = new MetadataTableModel();
		FileEditor[] holder = new FileEditor[1];
		TestSupport.onEdt(() -> holder[0] = new FileEditor(null));
		PlayerPanel player = holder[0].getPlayerPanel();
		// A negative length means no file is loaded yet.
		assertTrue(player.getMp3LengthInMillis() < 0);
		TestSupport.onEdt(() -> {
			player.updateFile(mp3);
			ChapterEntity entity = new ChapterEntity();
			entity.setChapters(List.of(chapter(5000), chapter(15000)));
			holder[0].setTable(new JTable(model));
			holder[0].entityToGUI(entity);
		});
		long length = player.getMp3LengthInMillis();
		assertEquals(30000, length, 100);

		// Next jumps to the following chapter start and stays put at 20000, where no chapter
		// follows.
		assertEquals(15000, press(player, player.getNextAction(), 10000));
		assertEquals(20000, press(player, player.getNextAction(), 20000));
		assertEquals(5000, press(player, player.getPreviousAction(), 15000));
		// Previous from 15000 goes to 5000, but from 5500, just past the 5000 start, it goes to 0.
		assertEquals(0, press(player, player.getPreviousAction(), 5500));
		// Skips are 10 s: backward stops at 0 and forward stops at the file's length.
		assertEquals(0, press(player, player.getSkipBackwardAction(), 4000));
		assertEquals(14000, press(player, player.getSkipBackwardAction(), 24000));
		assertEquals(length, press(player, player.getSkipForwardAction(), 25000));
		assertEquals(10000, press(player, player.getSkipForwardAction(), 0));
		// A chapter added to the model at 12000 becomes the next stop from 10000.
		TestSupport.onEdt(() -> model.addChapter(chapter(12000)));
		assertEquals(12000, press(player, player.getNextAction(), 10000));
		JSlider slider = TestSupport.find(player, JSlider.class).get(0);
		// Moving the slider while stopped sets the position directly.
		TestSupport.onEdt(() -> slider.setValue(20000));
		assertEquals(20000, player.getCurrentPosition());

		// Played from 10000, the position must never run ahead of wall-clock time since the start,
		// and once paused it must not move for half a second.
		long started = System.currentTimeMillis();
		press(player, player.getPlayPauseAction(), 10000);
		TestSupport.waitUntil(() -> player.getCurrentPosition() > 10500);
		TestSupport.onEdt(() -> player.getPlayPauseAction().actionPerformed(null));
		int paused = player.getCurrentPosition();
		assertTrue(paused <= 10000 + System.currentTimeMillis() - started, "ahead of the sound: " + paused);
		Thread.sleep(500);
		assertEquals(paused, player.getCurrentPosition());

		// held while playing, the slider seeks where it is released
		TestSupport.onEdt(() -> {
			player.getPlayPauseAction().actionPerformed(null);
			slider.setValueIsAdjusting(true);
			slider.setValue(20000);
		});
		// The wait proves playback kept going while the knob was held at 20000; only the release
		// moves the position there, within 500 ms.
		TestSupport.waitUntil(() -> player.getCurrentPosition() > paused + 300);
		TestSupport.onEdt(() -> slider.setValueIsAdjusting(false));
		assertEquals(20000, player.getCurrentPosition(), 500);

		// Unloading the file makes the length negative again.
		TestSupport.onEdt(() -> player.updateFile(null));
		assertTrue(player.getMp3LengthInMillis() < 0);
	}
}
