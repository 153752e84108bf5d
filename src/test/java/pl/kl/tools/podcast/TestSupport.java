/*
 * Test helpers: makes tone MP3s with the ffmpeg that VideoUtils finds, runs code on the event
 * thread and polls a condition up to 20 s, collects components of a type from a container tree,
 * imports files through a frame's transfer handler, and keeps ./cc.properties as it was before a
 * test class.
 */
package pl.kl.tools.podcast;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import pl.kl.tools.podcast.video.VideoUtils;

/** Helpers of the tests: test media, the event thread, finding components, dropping files. */
public final class TestSupport {

	private TestSupport() {
	}

	/** A 440 Hz tone MP3 made by ffmpeg, with the extra output arguments given. */
	public static File tone(File dir, String name, int seconds, String... extra) throws Exception {
		File file = new File(dir, name);
		List<String> args = new ArrayList<>(List.of("-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
		args.addAll(List.of(extra));
		// The extra arguments come before the bitrate and output path, so ffmpeg takes them as
		// output options.
		args.addAll(List.of("-b:a", "128k", file.getAbsolutePath()));
		VideoUtils.runFFMPEG(args, line -> {
		});
		return file;
	}

	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	public static void waitUntil(BooleanSupplier condition) throws Exception {
		// Polls every 50 ms for up to 20 s, then asserts, so a condition never met fails the test
		// instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// An empty invokeAndWait lets events already queued run before the last check.
		onEdt(() -> {
		});
		assertTrue(condition.getAsBoolean(), "condition not met in time");
	}

	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				// Depth-first: a matching container is both added and searched.
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** Puts back ./cc.properties, the user's recent files, after the main window's tests. */
	public static class KeepRecentFiles implements BeforeAllCallback, AfterAllCallback {
		private static final Path	FILE	= Path.of("cc.properties");
		private byte[]				saved;

		@Override
		public void beforeAll(ExtensionContext context) throws Exception {
			// null records that the file did not exist, so afterAll deletes any file the tests
			// created.
			saved = Files.exists(FILE) ? Files.readAllBytes(FILE) : null;
		}

		@Override
		public void afterAll(ExtensionContext context) throws Exception {
			if (saved == null) {
				Files.deleteIfExists(FILE);
			} else {
				Files.write(FILE, saved);
			}
		}
	}

	/** Drops the files on the component through its transfer handler, as a drag and drop does. */
	public static boolean drop(JFrame target, File... files) {
		Transferable t = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) {
				return List.of(files);
			}
		};
		// Returns whether the frame's transfer handler accepted the file list.
		return target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, t));
	}
}
