/*
 * Shows one text field per key in TAGS plus a cover image, and joins them with a chapter list into
 * the IChapterParseResult used by the chapter previews and the saves. Every edit in any field
 * calls the registered TagEditorListener. fillTagEditor loads the fields from Properties, and
 * buildData reads them back, leaving out blank values and rejecting chapters that share a start
 * time.
 */
package pl.kl.tools.podcast.gui.editor.tag;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.kl.tools.podcast.gui.editor.AbstractEditor;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.TimeUtils;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.panel.ImagePanel;

/**
 * The "Tag editor" tab: the MP3's tags and its cover.
 */
public class TagEditor extends AbstractEditor {

	/** The property keys of the tags, with their labels. */
	public static final String[]			TAGS	= { "title", "artist", "album", "year", "track", "comment" };	// NON-NLS
	/**
	 * Index-matched to TAGS: the constructor reads both arrays with one counter, so they must keep
	 * the same length and order.
	 */
	private static final String[]			LABELS	= { "Title", "Artist", "Album", "Year", "Track", "Comment" };	// NON-NLS

	/**
	 * Insertion order follows TAGS, so fill and build walk the fields in the same fixed order.
	 */
	private final Map<String, JTextField>	fields	= new LinkedHashMap<>();
	private final ImagePanel				cover	= new ImagePanel("No cover");	// NON-NLS
	private TagEditorListener				tagEditorListener;

	public TagEditor() {
		super(new BorderLayout(20, 20));
		setBorder(GUIUtils.createEmptyBorder());
		JPanel form = new JPanel();
		form.setLayout(new BoxLayout(form, BoxLayout.Y_AXIS));
		// One listener shared by all fields: any insertion, removal or attribute change reports a
		// tag change.
		DocumentListener documentListener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed();
			}
		};
		for (int i = 0; i < TAGS.length; i++) {
			JTextField field = new JTextField();
			field.getDocument().addDocumentListener(documentListener);
			fields.put(TAGS[i], field);
			form.add(GUIUtils.createLabeledComponent(LABELS[i], field, true));
		}
		JPanel formPanel = new JPanel(new BorderLayout());
		formPanel.add(form, BorderLayout.NORTH);
		add(formPanel);
		JPanel coverPanel = new JPanel(new BorderLayout());
		coverPanel.setBorder(BorderFactory.createTitledBorder("Cover")); // NON-NLS
		coverPanel.add(cover);
		add(coverPanel, BorderLayout.EAST);
	}

	private void changed() {
		// Until a listener is set, edits are not reported to anyone.
		if (tagEditorListener != null) {
			tagEditorListener.tagsChanged();
		}
	}

	public void setTagEditorListener(TagEditorListener tagEditorListener) {
		this.tagEditorListener = tagEditorListener;
	}

	public void fillTagEditor(Properties properties) {
		for (Map.Entry<String, JTextField> e : fields.entrySet()) {
			// A key missing from the properties clears its field. Each setText fires document
			// events, so filling also reports tag changes.
			e.getValue().setText(properties.getProperty(e.getKey(), ""));
		}
	}

	/**
	 * @param imageData the cover, or null to clear it
	 */
	public void updateCover(ImageData imageData) {
		cover.loadImage(imageData);
	}

	@Override
	public void enableGui(boolean enable) {
		// Only the text fields are switched; the cover panel stays as it is.
		for (JTextField field : fields.values()) {
			field.setEnabled(enable);
		}
	}

	/**
	 * Joins the chapters with the tags and the cover.
	 *
	 * @throws ChapterParseException two chapters start at the same time
	 */
	public IChapterParseResult buildData(List<Chapter> chapters) throws ChapterParseException {
		// Sorts a copy, so the caller's list keeps its order.
		List<Chapter> sorted = new ArrayList<>(chapters);
		sorted.sort(Comparator.comparingInt(Chapter::getStartTime));
		// After sorting, equal starts sit next to each other, so comparing neighbours finds them
		// all. Starts 0, 5000 and 5000 throw at index 2.
		for (int i = 1; i < sorted.size(); i++) {
			if (sorted.get(i).getStartTime() == sorted.get(i - 1).getStartTime()) {
				throw new ChapterParseException(
						"Two chapters start at " + TimeUtils.toText(sorted.get(i).getStartTime())); // NON-NLS
			}
		}
		Properties properties = new Properties();
		for (Map.Entry<String, JTextField> e : fields.entrySet()) {
			// Whitespace-only values are left out; other values are kept exactly as typed,
			// surrounding spaces included.
			if (!e.getValue().getText().isBlank()) {
				properties.setProperty(e.getKey(), e.getValue().getText());
			}
		}
		// The result carries the sorted copy, which Mp3Saver relies on when it derives each
		// chapter's end.
		return new ChapterParseResult(sorted, properties, cover.getImage());
	}
}
