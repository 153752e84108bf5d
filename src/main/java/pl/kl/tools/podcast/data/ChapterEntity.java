package pl.kl.tools.podcast.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * The main bean class which declares all the fields for the app.
 *
 */
public class ChapterEntity {

	private File							sourceMp3File;
	private File							sourceMetadataFile;

	// metadata
	private Properties						properties;
	/**
	 * The getters for properties, chapters, chapterText and mp3Info create an empty value on first
	 * read, so they never return null. A setter given null is undone on the next get.
	 */
	private List<Chapter>					chapters;

	// other
	private ImageData						coverImageData;
	private String							chapterText;
	private long							length;
	private String							mp3Info;

	/**
	 * Standard constructor.
	 */
	public ChapterEntity() { }

	/**
	 * Constructor.
	 */
	public ChapterEntity(IChapterParseResult result) {
		// The result must not be null. Its chapter list, properties and image are stored exactly
		// as returned, because these setters do not copy them.
		setChapters(result.getChapters());
		setProperties(result.getProperties());
		setCoverImageData(result.getImageData());
	}

	/**
	 * @return the sourceMp3File
	 */
	public File getSourceMp3File() {
		return sourceMp3File;
	}

	/**
	 * @param sourceMp3File the sourceMp3File to set
	 */
	public void setSourceMp3File(File sourceMp3File) {
		this.sourceMp3File = sourceMp3File;
	}

	/**
	 * @return the sourceMetadataFile
	 */
	public File getSourceMetadataFile() {
		return sourceMetadataFile;
	}

	/**
	 * @param sourceMetadataFile the sourceMetadataFile to set
	 */
	public void setSourceMetadataFile(File sourceMetadataFile) {
		this.sourceMetadataFile = sourceMetadataFile;
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		if (properties == null) {
			// The new instance is stored, so edits a caller makes to the returned object are kept.
			properties = new Properties();
		}
		return properties;
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @return the chapters
	 */
	public List<Chapter> getChapters() {
		if (chapters == null) {
			// The created list is kept, so chapters added to the returned list belong to this
			// entity.
			chapters = new ArrayList<>();
		}
		return chapters;
	}

	/**
	 * @param chapters the chapters to set
	 */
	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}

	/**
	 * @return the chapterText
	 */
	public String getChapterText() {
		if (chapterText == null) {
			chapterText = "";
		}
		return chapterText;
	}

	/**
	 * @param chapterText the chapterText to set
	 */
	public void setChapterText(String chapterText) {
		this.chapterText = chapterText;
	}

	/**
	 * @return the length
	 */
	public long getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(long length) {
		// Negative lengths are clamped, so -5 is stored as 0.
		if (length < 0) {
			length = 0;
		}
		this.length = length;
	}

	/**
	 * @return the mp3Info
	 */
	public String getMp3Info() {
		if (mp3Info == null) {
			mp3Info = "";
		}
		return mp3Info;
	}

	/**
	 * @param mp3Info the mp3Info to set
	 */
	public void setMp3Info(String mp3Info) {
		this.mp3Info = mp3Info;
	}

	/**
	 * @return the coverImageData
	 */
	public ImageData getCoverImageData() {
		return coverImageData;
	}

	/**
	 * @param coverImageData the coverImageData to set
	 */
	public void setCoverImageData(ImageData coverImageData) {
		this.coverImageData = coverImageData;
	}

}
