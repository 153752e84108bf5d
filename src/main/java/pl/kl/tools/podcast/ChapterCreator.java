package pl.kl.tools.podcast;

import com.formdev.flatlaf.FlatDarculaLaf;

import java.io.File;
import java.io.IOException;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import pl.kl.tools.podcast.gui.ChapterCreatorFrame;

public class ChapterCreator {

	public static final String BUILD = "1504";

	public static final String TITLE = "ChaptersCreator 3.2 (build " + BUILD + ")";

	/**
	 * Starts the application.
	 * 
	 * @param args command line arguments
	 * @throws UnsupportedLookAndFeelException the look and feel cannot be set
	 * @throws IOException                     I/O exception occurred
	 */
	public static void main(String[] args) throws UnsupportedLookAndFeelException, IOException {
		// Only code that reads the property sees it: the default charset is fixed when the JVM
		// starts, so the log file names UTF-8 in logging.properties and the readers and writers
		// name it themselves.
		System.setProperty("file.encoding", "UTF-8");
		initializeLogging();
		// The look and feel is installed before any component exists, so the frame built later
		// uses it.
		UIManager.setLookAndFeel(new FlatDarculaLaf());
		// The frame is created and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(() -> {
			Logger.getGlobal().info("ChaptersCreator is starting...");
			ChapterCreatorFrame frame = new ChapterCreatorFrame();
			frame.setVisible(true);
		});
	}

	/**
	 * Initializes logging.
	 *
	 * @throws SecurityException Issue while setting up the logging.
	 * @throws IOException       I/O exception occurred
	 */
	private static void initializeLogging() throws SecurityException, IOException {
		// The logs folder is resolved against the working directory and created before the
		// configuration is read.
		File logDir = new File("./logs");
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		// The configuration is looked up next to this class in its package.
		LogManager.getLogManager()
				.readConfiguration(ChapterCreator.class.getResourceAsStream("logging.properties"));
	}

}
