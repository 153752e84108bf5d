/*
 * Background job that opens an MP3 with mp3agic and builds a ChapterEntity from it: the source
 * file, the length in ms and a multi-line audio summary, and, when an ID3v2 tag exists, the tag's
 * text fields, its album cover and its chapter frames turned into Chapter objects. Without an
 * ID3v2 tag only the audio data is filled.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2ChapterFrameData;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2PictureFrameData;
import com.mpatric.mp3agic.ID3v2TextFrameData;
import com.mpatric.mp3agic.Mp3File;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.editor.tag.TagEditor;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.TimeUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.GuiWorker;

/**
 * Reads an MP3's audio info, ID3v2 tags, cover and chapters.
 */
public class Mp3ReadWorker extends GuiWorker<ChapterEntity> {

	private final File file;

	public Mp3ReadWorker(GuiListener<ChapterEntity> listener, File file) {
		super(listener);
		this.file = file;
	}

	@Override
	protected ChapterEntity doInBackground() throws Exception {
		Mp3File mp3;
		try {
			// Every failure of mp3agic here, checked or not, is rethrown as IOException so the
			// error names the file.
			mp3 = new Mp3File(file);
		} catch (Exception e) {
			throw new IOException("Not a readable MP3 file: " + file, e); // NON-NLS
		}
		ChapterEntity entity = new ChapterEntity();
		entity.setSourceMp3File(file);
		entity.setLength(mp3.getLengthInMilliseconds());
		// Null for a file with no ID3v2 tag; the summary then shows "ID3v2: none" and the tag
		// block below is skipped.
		ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : null;
		entity.setMp3Info(String.format("Length: %s%nBitrate: %d kbps (%s)%nSample rate: %d Hz%nChannel mode: %s%nID3v2: %s", // NON-NLS
				TimeUtils.toText(mp3.getLengthInMilliseconds()), mp3.getBitrate(), mp3.isVbr() ? "VBR" : "CBR", // NON-NLS
				mp3.getSampleRate(), mp3.getChannelMode(), tag == null ? "none" : tag.getVersion())); // NON-NLS
		if (tag != null) {
			// The order must match TagEditor.TAGS: value i is stored under TAGS[i], so the title
			// goes under TAGS[0] and the comment under TAGS[5].
			String[] values = { tag.getTitle(), tag.getArtist(), tag.getAlbum(), tag.getYear(), tag.getTrack(),
					tag.getComment() };
			Properties properties = new Properties();
			for (int i = 0; i < values.length; i++) {
				// Null and empty fields are left out, so the properties hold only keys the tag
				// fills.
				if (values[i] != null && !values[i].isEmpty()) {
					properties.setProperty(TagEditor.TAGS[i], values[i]);
				}
			}
			entity.setProperties(properties);
			if (tag.getAlbumImage() != null) {
				entity.setCoverImageData(new ImageData(tag.getAlbumImage(), tag.getAlbumImageMimeType()));
			}
			if (tag.getChapters() != null) {
				for (ID3v2ChapterFrameData data : tag.getChapters()) {
					// Chapters are added in the tag's frame order; they are not sorted here.
					entity.getChapters().add(toChapter(data));
				}
			}
		}
		return entity;
	}

	/**
	 * The start comes from the CHAP frame; the title starts empty and is filled from a TIT2
	 * subframe, the image from an APIC subframe. If a frame holds several of either, the last one
	 * wins.
	 */
	private static Chapter toChapter(ID3v2ChapterFrameData data) throws Exception {
		Chapter chapter = new Chapter();
		chapter.setStartTime(data.getStartTime());
		chapter.setTitle("");
		for (ID3v2Frame frame : data.getSubframes()) {
			if ("TIT2".equals(frame.getId())) { // NON-NLS
				EncodedText text = new ID3v2TextFrameData(frame.hasUnsynchronisation(), frame.getData()).getText();
				chapter.setTitle(text == null ? "" : text.toString());
			} else if ("APIC".equals(frame.getId())) { // NON-NLS
				ID3v2PictureFrameData picture = new ID3v2PictureFrameData(frame.hasUnsynchronisation(), frame.getData());
				chapter.setImageData(new ImageData(picture.getImageData(), picture.getMimeType()));
			}
		}
		return chapter;
	}
}
