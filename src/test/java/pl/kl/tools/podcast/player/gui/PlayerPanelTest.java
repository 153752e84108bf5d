package pl.kl.tools.podcast.player.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.Action;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.TestSupport;
import pl.kl.tools.podcast.mp3chapters.Chapter;

class PlayerPanelTest {

	private static Chapter chapter(int start) {
		Chapter c = new Chapter();
		c.setStartTime(start);
		return c;
	}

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
		PlayerPanel[] holder = new PlayerPanel[1];
		TestSupport.onEdt(() -> holder[0] = new PlayerPanel());
		PlayerPanel player = holder[0];
		assertTrue(player.getMp3LengthInMillis() < 0);
		TestSupport.onEdt(() -> {
			player.updateFile(mp3);
			player.updateChapters(List.of(chapter(5000), chapter(15000)));
		});
		long length = player.getMp3LengthInMillis();
		assertEquals(30000, length, 100);

		assertEquals(15000, press(player, player.getNextAction(), 10000));
		assertEquals(20000, press(player, player.getNextAction(), 20000));
		assertEquals(5000, press(player, player.getPreviousAction(), 15000));
		assertEquals(0, press(player, player.getPreviousAction(), 5500));
		assertEquals(0, press(player, player.getSkipBackwardAction(), 4000));
		assertEquals(14000, press(player, player.getSkipBackwardAction(), 24000));
		assertEquals(length, press(player, player.getSkipForwardAction(), 25000));
		assertEquals(10000, press(player, player.getSkipForwardAction(), 0));
		TestSupport.onEdt(() -> TestSupport.find(player, JSlider.class).get(0).setValue(20000));
		assertEquals(20000, player.getCurrentPosition());

		press(player, player.getPlayPauseAction(), 10000);
		TestSupport.waitUntil(() -> player.getCurrentPosition() > 10500);
		TestSupport.onEdt(() -> player.getPlayPauseAction().actionPerformed(null));
		int paused = player.getCurrentPosition();
		Thread.sleep(500);
		assertEquals(paused, player.getCurrentPosition());
		assertTrue(paused < 13000, "played faster than real time: " + paused);

		TestSupport.onEdt(() -> player.updateFile(null));
		assertTrue(player.getMp3LengthInMillis() < 0);
	}
}
