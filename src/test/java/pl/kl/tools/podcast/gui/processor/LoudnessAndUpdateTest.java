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
import pl.kl.tools.podcast.gui.utils.UpdateUtils;

class LoudnessAndUpdateTest {

	@Test
	void loudnessOfATone(@TempDir File dir) throws Exception {
		File tone = TestSupport.tone(dir, "tone.mp3", 5);
		List<String> infos = new ArrayList<>();
		List<Boolean> finished = new ArrayList<>();
		new LoudnessChecker().checkLoudness(tone, new MeasureListener() {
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
		String last = infos.get(infos.size() - 1);
		assertTrue(last.startsWith("Length: 5 s"), last);
		Matcher m = Pattern.compile("Integrated loudness: (-[\\d.]+) LUFS").matcher(last);
		assertTrue(m.find(), last);
		// ffmpeg's sine source is at 1/8 of full scale: about -22 LUFS
		assertEquals(-22.2, Double.parseDouble(m.group(1)), 1.0);
		assertTrue(last.contains("True peak: -18."), last);
	}

	@Test
	void missingFileFinishesWithTheError(@TempDir File dir) throws Exception {
		assertThrows(IOException.class, () -> LoudnessChecker.measure(new File(dir, "none.mp3"), t -> {
		}));
	}

	@Test
	void updateCheckReadsTheBuildOfTheDownloadPage() throws Exception {
		String[] page = { "" };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = page[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty(UpdateUtils.UPDATE_URL_PROPERTY,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?p=dl");
		try {
			page[0] = "<html>\n<p class=\"downloadlink\">Get ChaptersCreator 3.3, build 1600</p>\n</html>";
			BuildInfo info = new UpdateChecker(null).doInBackground();
			assertEquals(1504, info.getCurrent());
			assertEquals(1600, info.getOnline());

			page[0] = "<p class=\"downloadlink\">Get ChaptersCreator 3.2, build 1504</p>";
			assertEquals(1504, new UpdateChecker(null).doInBackground().getOnline());

			page[0] = "<p>No downloads today</p>";
			assertThrows(IOException.class, () -> new UpdateChecker(null).doInBackground());
		} finally {
			System.clearProperty(UpdateUtils.UPDATE_URL_PROPERTY);
			server.stop(0);
		}
	}
}
