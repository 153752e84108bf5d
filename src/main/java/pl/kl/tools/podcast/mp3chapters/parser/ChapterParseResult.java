/*
 * Plain holder behind IChapterParseResult: the constructor stores the three values as given,
 * without copying, and the getters return them, so later changes to the passed list or properties
 * show through. ChapterParser.parse passes a null image.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.util.List;
import java.util.Properties;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

public class ChapterParseResult implements IChapterParseResult {

	private final List<Chapter>	chapters;
	private final Properties	properties;
	private final ImageData		imageData;

	public ChapterParseResult(List<Chapter> chapters, Properties properties, ImageData imageData) {
		this.chapters = chapters;
		this.properties = properties;
		this.imageData = imageData;
	}

	@Override
	public List<Chapter> getChapters() {
		return chapters;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public ImageData getImageData() {
		return imageData;
	}
}
