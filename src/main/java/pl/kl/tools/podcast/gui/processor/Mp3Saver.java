/*
 * Saves the edited MP3. save asks for a target, refuses the source file itself, disables the
 * frame's GUI and runs write on a GuiWorker. When the options ask for it, write first re-encodes
 * the audio through ffmpeg into a temporary file with the normalization filter, at the source's
 * bitrate and sample rate. It then attaches a new ID3v2.4 tag from buildTag and saves to the
 * target. The tag holds the text frames from the tag properties, the cover, one chapter frame per
 * chapter and a table of contents listing them.
 */
package pl.kl.tools.podcast.gui.processor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v24Frame;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.ID3v2ChapterFrameData;
import com.mpatric.mp3agic.ID3v2ChapterTOCFrameData;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.ID3v2PictureFrameData;
import com.mpatric.mp3agic.ID3v2TextFrameData;
import com.mpatric.mp3agic.Mp3File;

import pl.kl.tools.podcast.gui.editor.tag.TagEditor;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.AbstractGuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.GuiWorker;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Writes the MP3 with the edited tags, cover and chapters, normalized first when asked.
 */
public class Mp3Saver {

	private static final Logger			LOG	= Logger.getLogger(Mp3Saver.class.getName());

	/** The frames of TagEditor.TAGS, in their order. */
	private static final String[]		FRAMES	= { ID3v24Tag.ID_TITLE, ID3v24Tag.ID_ARTIST, ID3v24Tag.ID_ALBUM,
			ID3v24Tag.ID_YEAR, ID3v24Tag.ID_TRACK, ID3v24Tag.ID_COMMENT };
	/** Picture type 3: the front cover. */
	private static final byte			COVER	= 3;

	private final AbstractGuiFrame		frame;
	/**
	 * Fixed at construction; write reads isNormalize and getFilter from it.
	 */
	private final NormalizationOptions	options;

	public Mp3Saver(AbstractGuiFrame frame, NormalizationOptions options) {
		this.frame = frame;
		this.options = options;
	}

	public void save(IChapterParseResult data, File source) {
		JFileChooser fc = GUIUtils.createFileChooser(RecentFileManager.getInstance().getLastFile(),
				new FileNameExtensionFilter("Mp3 files", "mp3"), false, ".mp3"); // NON-NLS
		fc.setDialogTitle("Save MP3 file..."); // NON-NLS
		if (fc.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
			return;
		}
		File target = fc.getSelectedFile();
		// Paths are compared as absolute files, so a relative choice that names the source is
		// refused too.
		if (target.getAbsoluteFile().equals(source.getAbsoluteFile())) {
			JOptionPane.showMessageDialog(frame, "The source file cannot be overwritten, choose another file.", // NON-NLS
					"Save MP3 file", JOptionPane.WARNING_MESSAGE); // NON-NLS
			return;
		}
		// The GUI is disabled before the worker starts, so the user cannot start another action
		// while the file is written.
		frame.enableGui(false);
		new GuiWorker<File>(new GuiListener<>(frame) {
			@Override
			public void error(Exception e, String message) {
				// Logs at SEVERE with the stack trace, then lets the default listener handle the
				// error.
				LOG.log(Level.SEVERE, message, e);
				super.error(e, message);
			}
		}) {
			@Override
			protected File doInBackground() throws Exception {
				write(data, source, target, options);
				return target;
			}
		}.execute();
	}

	/**
	 * Writes the target: the source's audio (through the options' ffmpeg filter when they
	 * normalize) with an ID3v2.4 tag built from the data.
	 */
	static void write(IChapterParseResult data, File source, File target, NormalizationOptions options)
			throws Exception {
		// Starts as the source; it becomes the temporary file only when normalizing.
		File audio = source;
		File temp = null;
		try {
			if (options.isNormalize()) {
				// Removed in the finally block whether the save succeeds or fails.
				temp = File.createTempFile("normalized", ".mp3"); // NON-NLS
				// Read only for its bitrate and sample rate, so the re-encoded audio matches the
				// source. A bitrate of 128 becomes "-b:a 128k".
				Mp3File original = new Mp3File(source);
				// "-y" lets ffmpeg overwrite the empty file that createTempFile just made. "-map
				// 0:a" keeps only the audio streams, since the tag is rebuilt afterwards.
				VideoUtils.runFFMPEG(List.of("-y", "-i", source.getAbsolutePath(), "-map", "0:a", "-af", // NON-NLS
						options.getFilter(), "-c:a", "libmp3lame", "-b:a", original.getBitrate() + "k", "-ar", // NON-NLS
						String.valueOf(original.getSampleRate()), temp.getAbsolutePath()),
						line -> {
						});
				audio = temp;
			}
			// Reopened from the file actually written, so the chapter ends use the length of that
			// audio.
			Mp3File mp3 = new Mp3File(audio);
			// The new tag replaces the whole ID3v2 tag, so no frames of the old tag are carried
			// over.
			mp3.setId3v2Tag(buildTag(data, mp3.getLengthInMilliseconds()));
			mp3.save(target.getAbsolutePath());
			LOG.info("Mp3 file saved: " + target); // NON-NLS
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
	}

	private static ID3v24Tag buildTag(IChapterParseResult data, long length) {
		ID3v24Tag tag = new ID3v24Tag();
		Properties p = data.getProperties();
		for (int i = 0; i < FRAMES.length; i++) {
			String value = p.getProperty(TagEditor.TAGS[i]);
			// Missing or empty values produce no frame.
			if (value != null && !value.isEmpty()) {
				setText(tag, FRAMES[i], value);
			}
		}
		if (data.getImageData() != null) {
			tag.setAlbumImage(data.getImageData().getData(), data.getImageData().getMimeType(), COVER, "");
		}
		List<Chapter> chapters = data.getChapters();
		ArrayList<ID3v2ChapterFrameData> frames = new ArrayList<>();
		// Chapter ids are "chp0", "chp1" and so on, in list order; the table of contents refers to
		// them by these ids.
		String[] ids = new String[chapters.size()];
		for (int i = 0; i < chapters.size(); i++) {
			Chapter c = chapters.get(i);
			ids[i] = "chp" + i; // NON-NLS
			// Each chapter ends where the next begins, and the last ends at the audio length.
			// Starts 0 and 60000 in a 180000 ms file give 0–60000 and 60000–180000. This needs the
			// chapters sorted by start, as TagEditor.buildData returns them.
			int end = i + 1 < chapters.size() ? chapters.get(i + 1).getStartTime() : (int) length;
			// -1 fills the start and end byte offsets with all one bits, which the ID3v2 chapter
			// frame reads as "offsets not used".
			ID3v2ChapterFrameData frame = new ID3v2ChapterFrameData(false, ids[i], c.getStartTime(), end, -1, -1);
			frame.addSubframe("TIT2", new ID3v2TextFrameData(false, // NON-NLS
					new EncodedText(EncodedText.TEXT_ENCODING_UTF_8, c.getTitle() == null ? "" : c.getTitle())));
			if (c.getImageData() != null) {
				// A chapter image is written with picture type 0 and an empty description.
				frame.addSubframe("APIC", new ID3v2PictureFrameData(false, c.getImageData().getMimeType(), (byte) 0, // NON-NLS
						new EncodedText(""), c.getImageData().getData()));
			}
			frames.add(frame);
		}
		// Without chapters, neither chapter frames nor a table of contents are written.
		if (!frames.isEmpty()) {
			tag.setChapters(frames);
			ArrayList<ID3v2ChapterTOCFrameData> toc = new ArrayList<>();
			// One table of contents, marked top-level and ordered, that lists every chapter id in
			// start order.
			toc.add(new ID3v2ChapterTOCFrameData(false, true, true, "toc", ids)); // NON-NLS
			tag.setChapterTOC(toc);
		}
		return tag;
	}

	/**
	 * Sets a text frame, or the comment (language "eng", no description), in UTF-8: the tag's
	 * own setters write UTF-16 with a byte-order mark, which ID3v2.4 does not allow.
	 */
	private static void setText(ID3v24Tag tag, String id, String value) {
		// The frame body starts with encoding byte 3 (UTF-8). A comment adds the language "eng"
		// and an empty description ended by one zero byte, so the comment "Hi" becomes 03 'e' 'n'
		// 'g' 00 'H' 'i'.
		byte[] head = ID3v24Tag.ID_COMMENT.equals(id) ? new byte[] { EncodedText.TEXT_ENCODING_UTF_8, 'e', 'n', 'g', 0 }
				: new byte[] { EncodedText.TEXT_ENCODING_UTF_8 };
		byte[] text = value.getBytes(StandardCharsets.UTF_8);
		// copyOf makes the array long enough for the header plus the text, then arraycopy puts the
		// UTF-8 bytes after the header.
		byte[] frame = Arrays.copyOf(head, head.length + text.length);
		System.arraycopy(text, 0, frame, head.length, text.length);
		ID3v2FrameSet set = new ID3v2FrameSet(id);
		set.addFrame(new ID3v24Frame(id, frame));
		// Putting a new frame set replaces any frames already under this id, so each id holds
		// exactly one frame.
		tag.getFrameSets().put(id, set);
	}
}
