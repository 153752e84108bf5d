/*
 * Gson fills it from the presets JSON; without a presets list, getPresets returns a fresh empty
 * list.
 */
package pl.kl.tools.podcast.gui.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The video presets file.
 */
public class VideoConfig {

	private List<VideoPreset> presets;

	public List<VideoPreset> getPresets() {
		return presets == null ? new ArrayList<>() : presets;
	}
}
