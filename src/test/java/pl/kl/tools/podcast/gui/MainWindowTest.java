/*
 * Builds the main frame on the event thread and checks its two tab titles, the item texts of the
 * first two menus, the size of one submenu and which actions start enabled.
 */
package pl.kl.tools.podcast.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import pl.kl.tools.podcast.TestSupport;

@ExtendWith(TestSupport.KeepRecentFiles.class)
class MainWindowTest {

	@Test
	void tabsAndMenus() throws Exception {
		TestSupport.onEdt(() -> {
			ChapterCreatorFrame frame = new ChapterCreatorFrame();
			JTabbedPane tabs = TestSupport.find(frame.getContentPane(), JTabbedPane.class).get(0);
			assertEquals("Common", tabs.getTitleAt(0));
			assertEquals("Tag editor", tabs.getTitleAt(1));

			JMenuBar bar = TestSupport.find(frame.getContentPane(), JMenuBar.class).get(0);
			// subList(1, 11) drops the first text and keeps ten; because items() skips null
			// entries, these indexes differ from positions in the menu.
			assertEquals(List.of("Open MP3 file...", "Save MP3 file...", "Save and normalize MP3 file...",
					"Open chapters file...", "Save chapters file...", "Open subtitles file...",
					"Save subtitles file...", "Recent files", "Create video from MP3 file", "Exit"),
					items(bar.getMenu(0)).subList(1, 11));
			assertEquals(List.of("Visit the home page", "Check for an update...", "About ChaptersCreator..."),
					items(bar.getMenu(1)));
			// getMenuComponent counts every component, separators included, and position 14 must
			// be a submenu with three items.
			assertEquals(3, ((JMenu) bar.getMenu(0).getMenuComponent(14)).getItemCount());
			assertTrue(frame.getOpenMp3Action().isEnabled());
			// Saving stays off until an MP3 has been opened.
			assertTrue(!frame.getSaveMp3Action().isEnabled());
			frame.dispose();
		});
	}

	/**
	 * Collects item texts in menu order, skipping the null entries that getItem returns for
	 * non-item components such as separators.
	 */
	private static List<String> items(JMenu menu) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null) {
				texts.add(menu.getItem(i).getText());
			}
		}
		return texts;
	}
}
