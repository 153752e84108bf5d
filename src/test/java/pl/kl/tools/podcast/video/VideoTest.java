/*
 * Builds a video from an MP3 tone and two solid-colour chapter images through VideoDialog, then
 * checks its size, length and which image shows at given times with ffprobe and ffmpeg. A
 * truncated presets file must be reported as an IOException. The first test runs ffprobe, so it
 * must be on the path.
 */
package pl.kl.tools.podcast.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.TestSupport;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.utils.VideoConfigUtils;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

class VideoTest {

	/**
	 * Makes a chapter whose image is a 64x48 PNG filled with one colour, so frames can be told
	 * apart by colour alone.
	 */
	private static Chapter chapter(int start, Color color) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		Chapter chapter = new Chapter();
		chapter.setStartTime(start);
		chapter.setImageData(new ImageData(out.toByteArray(), "image/png"));
		return chapter;
	}

	/**
	 * Saves the single frame at the given time in seconds as a PNG in dir and returns its centre
	 * pixel colour; -y lets ffmpeg overwrite the file, and the output lines are ignored.
	 */
	private static Color frameAt(File video, String time, File dir) throws IOException {
		File png = new File(dir, "frame" + time + ".png");
		VideoUtils.runFFMPEG(List.of("-y", "-ss", time, "-i", video.getPath(), "-frames:v", "1", png.getPath()), l -> {
		});
		BufferedImage image = ImageIO.read(png);
		return new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
	}

	@Test
	void videoOfChapterImages(@TempDir File dir) throws Exception {
		ChapterEntity entity = new ChapterEntity();
		entity.setSourceMp3File(TestSupport.tone(dir, "tone.mp3", 4));
		entity.setChapters(new ArrayList<>(List.of(chapter(0, Color.RED), chapter(2000, Color.BLUE))));
		VideoParameters parameters = new VideoParameters();
		parameters.setWidth(320);
		parameters.setHeight(240);
		File video = new File(dir, "video.mp4");
		// The file is probed right after this call, so the test relies on the dialog having
		// written it by the time setVisible returns.
		TestSupport.onEdt(() -> new VideoDialog(null, entity, video, parameters).setVisible(true));

		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:format=duration", "-of", "csv=p=0", video.getPath()).start();
		// With csv=p=0, ffprobe prints the stream line, such as 320,240, then the duration, so
		// splitting on whitespace gives them in that order.
		String[] values = new String(probe.getInputStream().readAllBytes()).trim().split("\\s+");
		assertEquals("320,240", values[0]);
		assertEquals(4.0, Double.parseDouble(values[1]), 0.3);
		Color first = frameAt(video, "1", dir);
		Color second = frameAt(video, "3", dir);
		// Loose thresholds absorb colour shifts from compression; the second chapter starts at
		// 2000, between the samples taken at 1 and 3 seconds.
		assertTrue(first.getRed() > 200 && first.getBlue() < 60, first.toString());
		assertTrue(second.getBlue() > 200 && second.getRed() < 60, second.toString());
	}

	@Test
	void brokenPresetsFileIsAnError(@TempDir File dir) throws Exception {
		File broken = new File(dir, "broken.json");
		Files.writeString(broken.toPath(), "{ presets: [");
		assertThrows(IOException.class, () -> VideoConfigUtils.getVideoConfig(broken));
	}
}
