/*
 * Mutable settings of one video: its frame size in pixels and whether loudnorm is applied to the
 * audio.
 */
package pl.kl.tools.podcast.video;

/**
 * The size of a video and whether its audio is normalized.
 */
public class VideoParameters {

	private int		width;
	private int		height;
	private boolean	useNormalization;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isUseNormalization() {
		return useNormalization;
	}

	public void setUseNormalization(boolean useNormalization) {
		this.useNormalization = useNormalization;
	}

	@Override
	public String toString() {
		// Only the size, such as 1280x720, which VideoDialog puts in its title.
		return width + "x" + height;
	}
}
