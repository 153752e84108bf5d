package pl.kl.tools.podcast.gui.processor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import pl.kl.tools.podcast.gui.info.MeasureListener;
import pl.kl.tools.podcast.video.VideoUtils;

/**
 * Measures an MP3's loudness with ffmpeg's ebur128 filter.
 */
public class LoudnessChecker {

	private static final Logger		LOG			= Logger.getLogger(LoudnessChecker.class.getName());

	private static final Pattern	PROGRESS	= Pattern.compile("\\bt:\\s*([\\d.]+)");				// NON-NLS
	private static final Pattern	SUMMARY		= Pattern.compile("^\\s*(I|LRA|Peak):\\s*(-?[\\d.]+|-inf)");	// NON-NLS

	/**
	 * Measures in the background and tells the listener, on the event thread, the progress and at
	 * last the result, each after the info text it had at the start.
	 */
	public void checkLoudness(File mp3, MeasureListener listener) {
		String base = listener.getBackupInfo();
		Thread thread = new Thread(() -> {
			String text;
			try {
				String[] result = measure(mp3, t -> SwingUtilities
						.invokeLater(() -> listener.notify(base + "\n\nMeasuring loudness... " + t + " s", false))); // NON-NLS
				text = String.format("%n%nIntegrated loudness: %s LUFS%nLoudness range: %s LU%nTrue peak: %s dBFS", // NON-NLS
						(Object[]) result);
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Loudness measurement failed", e); // NON-NLS
				text = "\n\nLoudness measurement failed: " + e.getMessage(); // NON-NLS
			}
			String info = base + text;
			SwingUtilities.invokeLater(() -> listener.notify(info, true));
		}, "LoudnessChecker"); // NON-NLS
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Runs ebur128 over the file.
	 *
	 * @param progress told each whole second of the file that ffmpeg has measured
	 * @return the integrated loudness (LUFS), the loudness range (LU) and the true peak (dBFS)
	 * @throws IOException ffmpeg failed or printed no summary
	 */
	public static String[] measure(File mp3, Consumer<String> progress) throws IOException {
		String[] result = new String[3];
		boolean[] summary = { false };
		String[] second = { "" };
		VideoUtils.runFFMPEG(List.of("-i", mp3.getAbsolutePath(), "-map", "0:a", "-af", "ebur128=peak=true:framelog=info", // NON-NLS
				"-f", "null", "-"), line -> { // NON-NLS
					if (line.contains("Summary:")) { // NON-NLS
						summary[0] = true;
					}
					Matcher m = summary[0] ? SUMMARY.matcher(line) : PROGRESS.matcher(line);
					if (!summary[0] && m.find()) {
						String t = m.group(1).replaceAll("\\..*", ""); // NON-NLS
						if (!t.equals(second[0])) {
							second[0] = t;
							progress.accept(t);
						}
					} else if (summary[0] && m.find()) {
						result["I".equals(m.group(1)) ? 0 : "LRA".equals(m.group(1)) ? 1 : 2] = m.group(2); // NON-NLS
					}
				});
		if (result[0] == null) {
			throw new IOException("ffmpeg gave no loudness for " + mp3); // NON-NLS
		}
		return result;
	}
}
