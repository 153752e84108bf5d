/*
 * Background worker that reads the download page named by UpdateUtils line by line. It returns the
 * build number from the first download paragraph, paired with this program's own BUILD. A read
 * failure and a page without such a line both end as an IOException for the GuiListener.
 */
package pl.kl.tools.podcast.gui.processor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.ChapterCreator;
import pl.kl.tools.podcast.gui.utils.BuildInfo;
import pl.kl.tools.podcast.gui.utils.UpdateUtils;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.GuiWorker;

/**
 * Reads the build offered on the download page.
 */
public class UpdateChecker extends GuiWorker<BuildInfo> {

	/**
	 * The greedy ".*" makes the last ", build N" on the line win: for a paragraph line ending in
	 * "x, build 7, build 42", the group is "42".
	 */
	private static final Pattern DOWNLOAD_LINE = Pattern.compile("<p class=\"downloadlink\">.*, build (\\d+)"); // NON-NLS

	public UpdateChecker(GuiListener<BuildInfo> listener) {
		super(listener);
	}

	@Override
	protected BuildInfo doInBackground() throws IOException {
		String page = UpdateUtils.getDownloadPage();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new URL(page).openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = DOWNLOAD_LINE.matcher(line);
				if (m.find()) {
					// Reading stops at the first matching line; later lines are not read.
					return new BuildInfo(Integer.parseInt(ChapterCreator.BUILD), Integer.parseInt(m.group(1)));
				}
			}
		} catch (IOException e) {
			// Wraps the failure so the message names the page that could not be read.
			throw new IOException("Cannot read the download page " + page + ": " + e, e); // NON-NLS
		}
		throw new IOException("No build found on the download page " + page); // NON-NLS
	}
}
