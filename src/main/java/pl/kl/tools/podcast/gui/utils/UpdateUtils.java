package pl.kl.tools.podcast.gui.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * The program's name, version and build, the download page, and the browser.
 */
public final class UpdateUtils {

	/** On the title: group 1 the name, 2 the version, 3 the build. */
	public static final Pattern	APP_BUILD			= Pattern.compile("(\\S+) ([\\d.]+) \\(build (\\d+)\\)"); // NON-NLS

	/** The system property that points the update check at another download page. */
	private static final String	UPDATE_URL_PROPERTY	= "cc.update.url";											// NON-NLS

	public static final String	DOWNLOAD_PAGE		= "https://podcast-tools.example/chapters/pl/index.php?p=dl";	// NON-NLS

	private UpdateUtils() {
	}

	/**
	 * @return the download page address, or the one the cc.update.url property names
	 */
	public static String getDownloadPage() {
		return System.getProperty(UPDATE_URL_PROPERTY, DOWNLOAD_PAGE);
	}

	/**
	 * Opens the address in the browser.
	 *
	 * @throws IOException the desktop cannot browse, or the address is bad
	 */
	public static void goToUrl(String url) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("The desktop cannot open a browser"); // NON-NLS
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
