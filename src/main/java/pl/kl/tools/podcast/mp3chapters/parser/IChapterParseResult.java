package pl.kl.tools.podcast.mp3chapters.parser;

import java.util.List;
import java.util.Properties;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * Chapters with the tag properties and the cover.
 */
public interface IChapterParseResult {

	List<Chapter> getChapters();

	Properties getProperties();

	ImageData getImageData();
}
