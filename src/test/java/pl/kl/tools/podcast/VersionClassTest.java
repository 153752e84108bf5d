/*
 * Checks the command-line answers of VersionClass.generateOutput: no argument gives an archive
 * name, "build" gives the build number, "version" gives the version, and "update" rewrites a
 * download page file in place.
 */
package pl.kl.tools.podcast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionClassTest {

	@Test
	void commands(@TempDir Path dir) throws Exception {
		assertEquals("ChaptersCreator32.zip", VersionClass.generateOutput(new String[0]));
		assertEquals("1504", VersionClass.generateOutput(new String[] { "build" }));
		assertEquals("3.2", VersionClass.generateOutput(new String[] { "version" }));

		Path page = dir.resolve("download.html");
		Files.write(page, List.of("<p class=\"downloadlink\">Get ChaptersCreator 3.2, build 1400</p>",
				"<p class=\"downloadlink\">Old ChaptersCreator 3.1, build 1300</p>", "<p>other</p>"));
		// Update returns an empty string and changes only the build number of the first
		// downloadlink line, from 1400 to 1504, while the older 1300 line and the unrelated
		// paragraph stay as they were.
		assertEquals("", VersionClass.generateOutput(new String[] { "update", page.toString() }));
		assertEquals(List.of("<p class=\"downloadlink\">Get ChaptersCreator 3.2, build 1504</p>",
				"<p class=\"downloadlink\">Old ChaptersCreator 3.1, build 1300</p>", "<p>other</p>"),
				Files.readAllLines(page));
	}
}
