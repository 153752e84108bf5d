package pl.kl.tools.podcast.video;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Finds and runs ffmpeg.
 */
public final class VideoUtils {

	private static final Logger LOG = Logger.getLogger(VideoUtils.class.getName());

	private VideoUtils() {
	}

	/**
	 * @return ffmpeg/ffmpeg (ffmpeg.exe on Windows) in the working folder; it may not exist
	 */
	public static File checkFFMPEGFile() {
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows"); // NON-NLS
		return new File("ffmpeg", windows ? "ffmpeg.exe" : "ffmpeg"); // NON-NLS
	}

	/**
	 * Runs ffmpeg with the arguments and hands each line it prints to the callback.
	 *
	 * @throws IOException ffmpeg cannot start or ends with an error
	 */
	public static void runFFMPEG(List<String> arguments, Consumer<String> lineConsumer) throws IOException {
		List<String> command = new ArrayList<>();
		command.add(checkFFMPEGFile().getAbsolutePath());
		command.add("-hide_banner"); // NON-NLS
		command.add("-nostdin"); // NON-NLS
		command.addAll(arguments);
		LOG.info("Running " + command); // NON-NLS
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> last = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// the last lines say why ffmpeg failed
				last.add(line);
				if (last.size() > 3) {
					last.remove(0);
				}
				lineConsumer.accept(line);
			}
			int exit = process.waitFor();
			if (exit != 0) {
				throw new IOException("ffmpeg failed (" + exit + "): " + String.join("\n", last)); // NON-NLS
			}
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("ffmpeg interrupted", e); // NON-NLS
		}
	}
}
