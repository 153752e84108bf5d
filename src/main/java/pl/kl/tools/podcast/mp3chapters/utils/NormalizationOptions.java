package pl.kl.tools.podcast.mp3chapters.utils;

/**
 * The ffmpeg audio filter of a save and whether to apply it.
 */
public class NormalizationOptions {

	private final String	filter;
	private final boolean	normalize;

	public NormalizationOptions(String filter, boolean normalize) {
		this.filter = filter;
		this.normalize = normalize;
	}

	public String getFilter() {
		return filter;
	}

	public boolean isNormalize() {
		return normalize;
	}
}
