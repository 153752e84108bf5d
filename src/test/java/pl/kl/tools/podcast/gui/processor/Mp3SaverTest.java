/*
 * Writes chapters, tags and images into an MP3 with Mp3Saver.write, then reads the result three
 * ways: through Mp3ReadWorker, through ffmpeg's metadata dump and through mp3agic's ID3v2 frames.
 * read() runs the worker on the test thread and keeps any reported error message in a field. A
 * second test saves with the PODCAST loudness profile and measures the result with
 * LoudnessChecker.
 */
package pl.kl.tools.podcast.gui.processor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2ChapterFrameData;
import com.mpatric.mp3agic.ID3v2PictureFrameData;
import com.mpatric.mp3agic.Mp3File;

import pl.kl.tools.podcast.TestSupport;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.worker.Mp3ReadWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.GuiListener;

class Mp3SaverTest {

	/**
	 * Non-ASCII texts check the tag encoding; chapter a sets no start time and carries a PNG, and
	 * the cover is a separate JPEG.
	 */
	private static ChapterParseResult data() {
		Properties p = new Properties();
		p.setProperty("title", "Saved Łódź");
		p.setProperty("year", "2026");
		Chapter a = new Chapter();
		a.setTitle("Zażółć");
		a.setImageData(new ImageData(new byte[] { 1, 2, 3 }, "image/png"));
		Chapter b = new Chapter();
		b.setStartTime(2500);
		b.setTitle("Second");
		return new ChapterParseResult(List.of(a, b), p, new ImageData(new byte[] { 9, 8 }, "image/jpeg"));
	}

	/**
	 * Set by the worker's error callback and read by notAnMp3IsAnError.
	 */
	private String error;

	private ChapterEntity read(File file) throws Exception {
		Mp3ReadWorker worker = new Mp3ReadWorker(new GuiListener<>(null) {
			@Override
			public void done(ChapterEntity result) {
			}

			@Override
			public void error(Exception e, String message) {
				error = message;
			}
		}, file);
		// run() executes the worker on this thread, so get() then returns the entity or throws the
		// failure.
		worker.run();
		return worker.get();
	}

	@Test
	void savedTagsCoverAndChaptersReadBack(@TempDir File dir) throws Exception {
		File source = TestSupport.tone(dir, "source.mp3", 5);
		File target = new File(dir, "target.mp3");
		Mp3Saver.write(data(), source, target, new NormalizationOptions("", false));

		ChapterEntity back = read(target);
		assertEquals("Saved Łódź", back.getProperties().getProperty("title"));
		assertEquals("2026", back.getProperties().getProperty("year"));
		assertArrayEquals(new byte[] { 9, 8 }, back.getCoverImageData().getData());
		assertEquals(List.of("Zażółć", "Second"), back.getChapters().stream().map(Chapter::getTitle).toList());
		assertEquals(2500, back.getChapters().get(1).getStartTime());
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getChapters().get(0).getImageData().getData());
		assertEquals("image/png", back.getChapters().get(0).getImageData().getMimeType());

		File meta = new File(dir, "meta.txt");
		VideoUtils.runFFMPEG(List.of("-i", target.getPath(), "-f", "ffmetadata", meta.getPath()), line -> {
		});
		// ffmpeg must read the title exactly; a byte-order mark before the text would make the
		// line differ.
		assertTrue(Files.readAllLines(meta.toPath()).contains("title=Saved Łódź"), "a byte-order mark in the title");

		ID3v2 tag = new Mp3File(target).getId3v2Tag();
		byte[] cover = tag.getFrameSets().get("APIC").getFrames().get(0).getData();
		// Picture type 3 is the front cover in ID3v2.
		assertEquals(3, new ID3v2PictureFrameData(false, cover).getPictureType());
		List<ID3v2ChapterFrameData> frames = tag.getChapters();
		// Each chapter ends where the next one starts, 2500 ms here, and the last one ends at the
		// file's length in milliseconds.
		assertEquals(2500, frames.get(0).getEndTime());
		assertEquals(new Mp3File(target).getLengthInMilliseconds(), frames.get(1).getEndTime());
		// Exactly one table-of-contents frame is written.
		assertEquals(1, tag.getChapterTOC().size());
	}

	@Test
	void normalizedSaveMeetsTheProfile(@TempDir File dir) throws Exception {
		File source = TestSupport.tone(dir, "quiet.mp3", 10);
		File target = new File(dir, "loud.mp3");
		Mp3Saver.write(data(), source, target, LoudnessProfile.PODCAST.getNormalizationOptions());
		double loudness = Double.parseDouble(LoudnessChecker.measure(target, t -> {
		})[0]);
		// The measured loudness must lie within 1.5 of -16, so between -17.5 and -14.5.
		assertTrue(Math.abs(loudness + 16) < 1.5, "loudness " + loudness);
		assertEquals(2, read(target).getChapters().size());
		// Normalizing must keep both chapters and the source's sample rate.
		assertEquals(new Mp3File(source).getSampleRate(), new Mp3File(target).getSampleRate());
	}

	@Test
	void notAnMp3IsAnError(@TempDir File dir) throws Exception {
		File file = new File(dir, "text.mp3");
		java.nio.file.Files.writeString(file.toPath(), "not audio");
		// Plain text named .mp3 makes get() fail, and the error callback must name the cause.
		org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> read(file));
		// The callback may arrive on another thread, so the field is polled.
		TestSupport.waitUntil(() -> error != null);
		assertTrue(error.startsWith("Not a readable MP3 file"), error);
	}
}
