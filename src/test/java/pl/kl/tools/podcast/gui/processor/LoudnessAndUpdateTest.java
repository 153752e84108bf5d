/*
 * Covers two background jobs: LoudnessChecker reports an MP3's measurements through a
 * MeasureListener, and UpdateChecker reads the online build number from a download page. The page
 * address comes from the cc.update.url system property, pointed here at a local HttpServer whose
 * reply the test changes between calls.
 */
package pl.kl.tools.podcast.gui.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import pl.kl.tools.podcast.TestSupport;
import pl.kl.tools.podcast.gui.info.MeasureListener;
import pl.kl.tools.podcast.gui.utils.BuildInfo;

class LoudnessAndUpdateTest {

	/** The last text that checkLoudness gives its listener, once it is finished. */
	private static String check(File mp3) throws Exception {
		// Filled from the checker's thread and polled from the test thread; the last info is taken
		// once any notification reports done.
		List<String> infos = new ArrayList<>();
		List<Boolean> finished = new ArrayList<>();
		new LoudnessChecker().checkLoudness(mp3, new MeasureListener() {
			@Override
			public void notify(String mp3Info, boolean done) {
				infos.add(mp3Info);
				finished.add(done);
			}

			@Override
			public String getBackupInfo() {
				return "Length: 5 s";
			}
		});
		TestSupport.waitUntil(() -> finished.contains(true));
		return infos.get(infos.size() - 1);
	}

	@Test
	void loudnessOfATone(@TempDir File dir) throws Exception {
		String last = check(TestSupport.tone(dir, "tone.mp3", 5));
		assertTrue(last.startsWith("Length: 5 s"), last);
		Matcher m = Pattern.compile("Integrated loudness: (-[\\d.]+) LUFS").matcher(last);
		assertTrue(m.find(), last);
		// ffmpeg's sine source is at 1/8 of full scale: about -22 LUFS
		assertEquals(-22.2, Double.parseDouble(m.group(1)), 1.0);
		// Only the leading digits of the true peak are matched, leaving the decimals free.
		assertTrue(last.contains("True peak: -18."), last);
	}

	@Test
	void missingFileFinishesWithTheError(@TempDir File dir) throws Exception {
		String last = check(new File(dir, "none.mp3"));
		// A missing file still ends with a done notification: backup info, a blank line, then the
		// failure text.
		assertTrue(last.startsWith("Length: 5 s\n\nLoudness measurement failed"), last);
	}

	@Test
	void updateCheckReadsTheBuildOfTheDownloadPage() throws Exception {
		// A one-element array so the handler lambda serves whatever page the test sets next.
		String[] page = { "" };
		// Port 0 lets the system pick a free port, read back when building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = page[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("cc.update.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?p=dl");
		try {
			page[0] = "<html>\n<p class=\"downloadlink\">Get ChaptersCreator 3.3, build 1600</p>\n</html>";
			BuildInfo info = new UpdateChecker(null).doInBackground();
			// The current build is the program's own, 1504; the online build, 1600, is parsed from
			// the downloadlink paragraph.
			assertEquals(1504, info.getCurrent());
			assertEquals(1600, info.getOnline());

			page[0] = "<p>No downloads today</p>";
			// A page with no downloadlink build makes the check throw IOException.
			assertThrows(IOException.class, () -> new UpdateChecker(null).doInBackground());

			server.stop(0); // nothing listens there now
			IOException e = assertThrows(IOException.class, () -> new UpdateChecker(null).doInBackground());
			// With nothing listening, the connection failure surfaces as an IOException with a
			// readable message.
			assertTrue(e.getMessage().startsWith("Cannot read the download page"), e.getMessage());
		} finally {
			// Runs even when an assertion fails, so the property does not leak into other tests; a
			// second stop is harmless.
			System.clearProperty("cc.update.url");
			server.stop(0);
		}
	}
}
