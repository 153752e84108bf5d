/*
 * UTF-8 text file reading and writing, loading a file's bytes as ImageData with a MIME type
 * guessed from its name, and extracting a lower-case extension.
 */
package pl.kl.tools.quicktools.utils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * File helpers; text files are UTF-8.
 */
public final class FileUtilities {

	private FileUtilities() {
	}

	public static List<String> readTextFile(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	public static void writeTextFile(File file, List<String> lines) throws IOException {
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
	}

	public static ImageData readImage(String path) throws IOException {
		File file = new File(path);
		// The type is guessed from the file name alone and may be null for an unknown extension.
		return new ImageData(Files.readAllBytes(file.toPath()), URLConnection.guessContentTypeFromName(file.getName()));
	}

	/**
	 * @return the lower-case extension with its dot (".wav" for "a.WAV"), or dflt if none
	 */
	public static String extension(String name, String dflt) {
		// The last dot counts, so "a.tar.gz" gives ".gz".
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return dflt;
		}
		return name.substring(dot).toLowerCase();
	}
}
