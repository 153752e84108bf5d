package pl.kl.tools.podcast.gui.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class VideoConfigUtils {

	private VideoConfigUtils() {
	}

	/**
	 * Reads the video presets file.
	 *
	 * @throws IOException the file cannot be read or is no presets JSON
	 */
	public static VideoConfig getVideoConfig(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			VideoConfig config = new Gson().fromJson(reader, VideoConfig.class);
			if (config == null) {
				throw new IOException("Empty video configuration: " + file); // NON-NLS
			}
			return config;
		} catch (JsonParseException e) {
			throw new IOException(e);
		}
	}
}
