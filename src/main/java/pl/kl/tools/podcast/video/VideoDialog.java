/*
 * Builds an MP4 from the MP3 and still images inside a modal progress dialog. Opening the dialog
 * starts a SwingWorker that runs createVideo off the event thread: it renders one fitted PNG per
 * time span into a temp folder, writes an ffmpeg concat list naming those frames with their
 * durations, and runs ffmpeg to join them with the MP3's audio. ffmpeg's progress lines move the
 * bar, and done reports any failure and disposes the dialog, which ends the modal wait.
 */
package pl.kl.tools.podcast.video;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import com.mpatric.mp3agic.Mp3File;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * Makes an MP4 of the MP3: each chapter's image (else the cover, else black) for the chapter's
 * span over the audio. Shows the progress and closes when done.
 */
public class VideoDialog extends JDialog {

	private static final Logger		LOG		= Logger.getLogger(VideoDialog.class.getName());

	/**
	 * The fraction is read as hundredths of a second, so time=00:01:02.50 gives 62500 ms.
	 */
	private static final Pattern	TIME	= Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");	// NON-NLS

	private final JProgressBar		progress	= new JProgressBar(0, 1000);

	public VideoDialog(JFrame owner, ChapterEntity entity, File output, VideoParameters parameters) {
		super(owner, "Creating " + parameters + " video...", true); // NON-NLS
		progress.setStringPainted(true);
		progress.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		add(progress, BorderLayout.CENTER);
		setSize(420, 110);
		setLocationRelativeTo(owner);
		// Only done disposes the dialog, so it cannot be closed while ffmpeg runs.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Started at windowOpened so the modal dialog is already on screen when work
				// begins.
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						createVideo(entity, output, parameters);
						return null;
					}

					@Override
					protected void done() {
						// get rethrows a createVideo failure wrapped in ExecutionException, so the
						// message shown comes from its cause.
						try {
							get();
						} catch (Exception ex) {
							LOG.log(Level.SEVERE, "Cannot create video", ex); // NON-NLS
							JOptionPane.showMessageDialog(VideoDialog.this, "Cannot create video: " // NON-NLS
									+ (ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()), "Error", // NON-NLS
									JOptionPane.ERROR_MESSAGE);
						}
						dispose();
					}
				}.execute();
			}
		});
	}

	private void createVideo(ChapterEntity entity, File output, VideoParameters parameters) throws Exception {
		File mp3 = entity.getSourceMp3File();
		Mp3File source = new Mp3File(mp3);
		long length = source.getLengthInMilliseconds();
		Path dir = Files.createTempDirectory("ccvideo"); // NON-NLS
		try {
			List<Chapter> chapters = new ArrayList<>(entity.getChapters());
			chapters.sort(Comparator.comparingInt(Chapter::getStartTime));
			// spans: from 0 (cover) to the first chapter, then each chapter to the next start
			List<String> list = new ArrayList<>();
			String last = null;
			// i = -1 is the lead-in from 0 to the first chapter, shown with the cover; with
			// chapters at 0 and 60000 ms and a length of 180000 ms, the lead-in is skipped (end
			// 0), chapter 0 lasts 60.0 s and chapter 1 lasts 120.0 s.
			for (int i = -1; i < chapters.size(); i++) {
				long start = i < 0 ? 0 : chapters.get(i).getStartTime();
				long end = i + 1 < chapters.size() ? chapters.get(i + 1).getStartTime() : length;
				// Drops empty spans, such as a chapter starting at 0 or two chapters at the same
				// start.
				if (end <= start) {
					continue;
				}
				ImageData image = i >= 0 && chapters.get(i).getImageData() != null ? chapters.get(i).getImageData()
						: entity.getCoverImageData();
				File frame = dir.resolve("frame" + (i + 1) + ".png").toFile(); // NON-NLS
				ImageIO.write(fit(image, parameters.getWidth(), parameters.getHeight()), "png", frame); // NON-NLS
				// In concat list syntax the path is single-quoted, and each quote inside it is
				// closed, escaped and reopened as '\''.
				last = "file '" + frame.getAbsolutePath().replace("'", "'\\''") + "'"; // NON-NLS
				list.add(last);
				list.add("duration " + (end - start) / 1000.0); // NON-NLS
			}
			// Still null when no span had a positive length, so there is no frame to show.
			if (last == null) {
				throw new IOException("The MP3 has no length"); // NON-NLS
			}
			// The concat demuxer can ignore the duration of the final entry, so the last frame is
			// listed once more to keep it.
			list.add(last);
			File listFile = dir.resolve("frames.txt").toFile(); // NON-NLS
			Files.write(listFile.toPath(), list);
			// -safe 0 lets the list hold absolute paths; video comes from input 0 (the frames) and
			// audio from input 1 (the MP3).
			List<String> args = new ArrayList<>(List.of("-y", "-f", "concat", "-safe", "0", "-i", // NON-NLS
					listFile.getAbsolutePath(), "-i", mp3.getAbsolutePath(), "-map", "0:v", "-map", "1:a", // NON-NLS
					"-vf", "fps=5,format=yuv420p", "-c:v", "libx264", "-tune", "stillimage", "-c:a", "aac", // NON-NLS
					"-b:a", "192k")); // NON-NLS
			if (parameters.isUseNormalization()) {
				// loudnorm resamples: the source's sample rate is kept
			args.addAll(List.of("-af", "loudnorm", "-ar", String.valueOf(source.getSampleRate()))); // NON-NLS
			}
			// -t cuts the output at the MP3's length in seconds.
			args.addAll(List.of("-t", String.valueOf(length / 1000.0), output.getAbsolutePath())); // NON-NLS
			VideoUtils.runFFMPEG(args, line -> {
				Matcher m = TIME.matcher(line);
				if (m.find()) {
					long ms = Long.parseLong(m.group(1)) * 3600000 + Long.parseLong(m.group(2)) * 60000
							+ Long.parseLong(m.group(3)) * 1000 + Long.parseLong(m.group(4)) * 10;
					// Set on the event thread; with a length of 125000 ms, 62500 ms gives
					// 62500*1000/125000 = 500, half of the 0..1000 bar, and Math.max keeps a zero
					// length from dividing by zero.
					SwingUtilities.invokeLater(() -> progress.setValue((int) (ms * 1000 / Math.max(1, length))));
				}
			});
			LOG.info("Video created: " + output); // NON-NLS
		} finally {
			// Runs on success and on failure; Files.delete needs the folder empty, so its files go
			// first.
			for (File f : dir.toFile().listFiles()) {
				f.delete();
			}
			Files.delete(dir);
		}
	}

	/**
	 * The image scaled to fit width x height, centred on black; black when there is none.
	 */
	private static BufferedImage fit(ImageData image, int width, int height) {
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, width, height);
		BufferedImage source = image == null ? null : image.getImage();
		if (source != null) {
			// Keeps the aspect ratio: a 1000x500 image in 1280x720 gets scale min(1.28, 1.44) =
			// 1.28, so it is drawn 1280x640, 40 pixels down, with black bars above and below.
			double scale = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
			int w = (int) (source.getWidth() * scale);
			int h = (int) (source.getHeight() * scale);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(source, (width - w) / 2, (height - h) / 2, w, h, null);
		}
		g.dispose();
		return result;
	}
}
