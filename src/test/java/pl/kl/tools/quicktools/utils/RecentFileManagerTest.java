/*
 * Drives the shared RecentFileManager through adds, a duplicate, its size limit and a reload from
 * its properties store.
 */
package pl.kl.tools.quicktools.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecentFileManagerTest {

	@Test
	void orderDuplicatesLimitAndReload(@TempDir Path dir) {
		String store = dir.resolve("cc.properties").toString();
		RecentFileManager manager = RecentFileManager.getInstance();
		manager.configure(store, 3, true);
		List<List<File>> heard = new ArrayList<>();
		manager.addListener(heard::add);
		// With a limit of 3 and newest first, the list goes a; b,a; a,b; c,a,b; d,c,a, so b drops
		// out and the repeated a moves up rather than appearing twice.
		for (String name : new String[] { "a.mp3", "b.txt", "a.mp3", "c.wav", "d.mp3" }) {
			manager.setLastFile(dir.resolve(name).toString(), true);
		}
		List<File> expected = List.of(dir.resolve("d.mp3").toFile(), dir.resolve("c.wav").toFile(),
				dir.resolve("a.mp3").toFile());
		assertEquals(expected, manager.getLastFiles());
		assertEquals(expected, heard.get(heard.size() - 1));

		manager.setLastFile(dir.resolve("e.mp3").toString(), false);
		assertEquals(expected, manager.getLastFiles());

		// Configuring again reloads from the same store; e, set with false, stays out of the list
		// yet is still the last file.
		manager.configure(store, 3, true);
		assertEquals(expected, manager.getLastFiles());
		assertEquals(dir.resolve("e.mp3").toFile(), manager.getLastFile());
	}
}
