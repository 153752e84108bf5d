/*
 * Mutable holder for one subtitle: start and end in milliseconds plus its text. MetadataEditor
 * reads the start to select the chapter that covers it.
 */
package pl.kl.tools.podcast.data;

/**
 * One subtitle: its start and end in milliseconds and its text.
 */
public class SubtitleEntity {

	/**
	 * Milliseconds from the start of the audio. An int reaches about 24.8 days, so overflow is not
	 * a practical limit.
	 */
	private int		startPosition;
	private int		endPosition;
	private String	content;

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
