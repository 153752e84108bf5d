/*
 * Edits the chapter list in a table and keeps one read-only tab for each format in
 * ChapterParser.EXTENSIONS, showing the text that saving in that format would write. Every
 * table-model change rebuilds all previews through the TagEditor's buildData, so setDataBuilder
 * must be called before the model first changes. Selecting a row asks the FileEditor to reload its
 * preview, so setFileEditor must come before any selection. It also saves the chapters to a chosen
 * file, puts dropped images on the selected chapter, and selects the chapter that covers a
 * subtitle picked in the subtitles window.
 */
package pl.kl.tools.podcast.gui.editor.metadata;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.podcast.data.SubtitleEntity;
import pl.kl.tools.podcast.gui.editor.AbstractEditor;
import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.editor.tag.TagEditor;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParser;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * The chapters editor: the chapters table, and a read-only preview of each chapters file format.
 */
public class MetadataEditor extends AbstractEditor implements SubtitlesIntegrator {

	private final MetadataTableModel	model		= new MetadataTableModel();
	private final JTable				table		= new JTable(model);
	/**
	 * Index-matched to ChapterParser.EXTENSIONS; preview i sits in tab i+1, after the Chapters
	 * tab.
	 */
	private final JTextArea[]			previews	= new JTextArea[ChapterParser.EXTENSIONS.length];

	private FileEditor					fileEditor;
	private TagEditor					dataBuilder;
	private Action						saveMetadataAction;

	public MetadataEditor(LayoutManager layout) {
		super(layout);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Chapters", new JScrollPane(table)); // NON-NLS
		for (int i = 0; i < previews.length; i++) {
			previews[i] = new JTextArea();
			previews[i].setEditable(false);
			// The tab title is the extension without its first character, upper-cased, so an
			// extension such as ".abc" becomes the tab "ABC".
			tabs.addTab(ChapterParser.EXTENSIONS[i].substring(1).toUpperCase(), new JScrollPane(previews[i]));
		}
		add(tabs);
		// Caps columns 0 and 2 so that the spare width goes to the other columns.
		table.getColumnModel().getColumn(0).setMaxWidth(150);
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setMaxWidth(80);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Skips the intermediate events of a drag, so the preview reloads once per final
			// selection. A cleared selection passes -1.
			if (!e.getValueIsAdjusting()) {
				fileEditor.reloadPreview(getSelectedRow());
			}
		});
		model.addTableModelListener(e -> updateTextPreviews());
	}

	/**
	 * Returns the model index of the selected row, or -1 when nothing is selected. Converting
	 * keeps the index right if the view is sorted or filtered.
	 */
	private int getSelectedRow() {
		int row = table.getSelectedRow();
		return row < 0 ? -1 : table.convertRowIndexToModel(row);
	}

	public void setFileEditor(FileEditor fileEditor) {
		this.fileEditor = fileEditor;
		fileEditor.setTable(table);
	}

	public void setDataBuilder(TagEditor dataBuilder) {
		this.dataBuilder = dataBuilder;
		// Refreshes at once so the previews use the tags as soon as the builder is known.
		updateTextPreviews();
	}

	public List<Chapter> getChaptersData() {
		return model.getData();
	}

	/**
	 * Shows in each format tab what saving would write.
	 */
	public void updateTextPreviews() {
		for (int i = 0; i < previews.length; i++) {
			try {
				// Rebuilds from the current tags and chapters each time. If building or writing
				// fails, for example when two chapters share a start time, the tab shows the
				// exception's message instead of the text.
				previews[i].setText(String.join("\n",
						ChapterParser.write(dataBuilder.buildData(getChaptersData()), ChapterParser.EXTENSIONS[i])));
			} catch (ChapterParseException e) {
				previews[i].setText(e.getMessage());
			}
			// Keeps each preview showing from its first line after the text is replaced.
			previews[i].setCaretPosition(0);
		}
	}

	/**
	 * Puts the image on the selected chapter; with none selected nothing happens.
	 */
	public void dropImage(ImageData imageData) {
		int row = getSelectedRow();
		if (row > -1) {
			// The row event also reaches the model listener, which refreshes the text previews;
			// the file editor then reloads the preview of the same model row.
			model.getData().get(row).setImageData(imageData);
			model.fireTableRowsUpdated(row, row);
			fileEditor.reloadPreview(row);
		}
	}

	public Action getSaveMetadataAction() {
		// Created once and then reused, so enableGui enables or disables every component bound to
		// this one Action.
		if (saveMetadataAction == null) {
			saveMetadataAction = new AbstractAction("Save chapters file...") { // NON-NLS
				@Override
				public void actionPerformed(ActionEvent e) {
					saveMetadata();
				}
			};
		}
		return saveMetadataAction;
	}

	private void saveMetadata() {
		JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
		fc.setDialogTitle("Save chapters file..."); // NON-NLS
		// Offers only the chapter formats, one filter per extension, with the first preselected.
		fc.setAcceptAllFileFilterUsed(false);
		for (String extension : ChapterParser.EXTENSIONS) {
			fc.addChoosableFileFilter(new FileNameExtensionFilter(
					extension.substring(1).toUpperCase() + " chapters", extension.substring(1))); // NON-NLS
		}
		fc.setFileFilter(fc.getChoosableFileFilters()[0]);
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
			return;
		}
		File file = fc.getSelectedFile();
		String extension = FileUtilities.extension(file.getName(), "");
		// The format written follows the file name's extension when it is a known one, whatever
		// filter is selected. Otherwise the filter's extension is appended: "notes.bak" saved
		// under a filter for "abc" becomes "notes.bak.abc".
		if (!Arrays.asList(ChapterParser.EXTENSIONS).contains(extension)) {
			// a name without a known extension gets the one of the chosen filter
			extension = "." + ((FileNameExtensionFilter) fc.getFileFilter()).getExtensions()[0];
			file = new File(file.getPath() + extension);
		}
		try {
			// Writes the same text that the preview tab for this extension shows.
			FileUtilities.writeTextFile(file, ChapterParser.write(dataBuilder.buildData(getChaptersData()), extension));
			LOG.info("Chapters file saved: " + file); // NON-NLS
		} catch (ChapterParseException | IOException ex) {
			LOG.log(Level.WARNING, "Cannot save chapters file", ex); // NON-NLS
			JOptionPane.showMessageDialog(this, "Cannot save chapters file: " + ex.getMessage(), "Error", // NON-NLS
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void enableGui(boolean enable) {
		// The preview tabs stay readable while the table and the save action are off.
		table.setEnabled(enable);
		getSaveMetadataAction().setEnabled(enable);
	}

	/**
	 * Selects the chapter that covers the subtitle's start.
	 */
	@Override
	public void subtitleSelected(SubtitleEntity subtitleEntity) {
		// A null selection from the subtitles window is ignored.
		if (subtitleEntity == null) {
			return;
		}
		// Finds the latest chapter start at or before the subtitle start, scanning all rows, so
		// the rows need not be sorted. For chapter starts 0, 60000 and 120000, a subtitle at 90000
		// selects the 60000 row. A subtitle before every start selects nothing. With equal starts,
		// the first row found wins because the comparison is strict.
		int found = -1;
		for (int i = 0; i < model.getRowCount(); i++) {
			int start = model.getData().get(i).getStartTime();
			if (start <= subtitleEntity.getStartPosition()
					&& (found < 0 || start > model.getData().get(found).getStartTime())) {
				found = i;
			}
		}
		if (found > -1) {
			// Model index back to view index, since selection works in view rows.
			int view = table.convertRowIndexToView(found);
			table.setRowSelectionInterval(view, view);
		}
	}

	@Override
	public List<Action> getActionsToIntegrate() {
		// This editor adds no actions to the subtitles popup menu.
		return Collections.emptyList();
	}
}
