/*
 * Three preset loudness targets for a normalized save; each turns its numbers into an ffmpeg
 * loudnorm filter string wrapped in NormalizationOptions with normalize set, and shows its label
 * in lists.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

/**
 * Loudness targets for a normalized save.
 */
public enum LoudnessProfile {

	PODCAST("Podcast (-16 LUFS)", -16, -1.5, 11), // NON-NLS
	EBU_R128("EBU R128 (-23 LUFS)", -23, -1, 7), // NON-NLS
	STREAMING("Streaming (-14 LUFS)", -14, -1, 11); // NON-NLS

	private final String	label;
	private final double	integrated;
	private final double	truePeak;
	private final double	range;

	LoudnessProfile(String label, double integrated, double truePeak, double range) {
		this.label = label;
		this.integrated = integrated;
		this.truePeak = truePeak;
		this.range = range;
	}

	public NormalizationOptions getNormalizationOptions() {
		// %s prints the doubles in Java's form, so PODCAST gives
		// loudnorm=I=-16.0:TP=-1.5:LRA=11.0.
		return new NormalizationOptions(String.format("loudnorm=I=%s:TP=%s:LRA=%s", // NON-NLS
				integrated, truePeak, range), true);
	}

	@Override
	public String toString() {
		return label;
	}
}
