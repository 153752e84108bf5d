/*
 * Mutable chapter record used by the parser, the MP3 and WAV readers, the table model and the
 * player. The start is an int of milliseconds; the title may be null, and a null image means the
 * chapter has none.
 */
package pl.kl.tools.podcast.mp3chapters;

import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * One chapter: its start in milliseconds, its title and an optional image.
 */
public class Chapter {

	private int			startTime;
	private String		title;
	private ImageData	imageData;

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ImageData getImageData() {
		return imageData;
	}

	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}
}
