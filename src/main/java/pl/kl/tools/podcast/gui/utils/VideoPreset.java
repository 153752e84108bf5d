package pl.kl.tools.podcast.gui.utils;

/**
 * A video size offered in the File menu, as read from ffmpeg/videoconfig.json.
 */
public class VideoPreset {

	private String	label;
	private int		width;
	private int		height;
	private boolean	useNormalization;

	public String getLabel() {
		return label;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isUseNormalization() {
		return useNormalization;
	}
}
