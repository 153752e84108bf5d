/*
 * A Swing window that lists subtitle entries in a table and lets the user search, replace and
 * shift their times. Entries enter through updateSubtitles, which fills the table model, and all
 * edits change those entity objects in place through the model so the table repaints. Integrators
 * registered with integrate add their actions to the table's right-click menu and are told which
 * subtitle is selected each time the selection settles. The frame hides rather than closes, so a
 * loaded list and its file stay available while it is out of view.
 */
package pl.kl.tools.podcast.gui.subtitles;

import com.formdev.flatlaf.FlatDarculaLaf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionListener;

import pl.kl.tools.podcast.data.SubtitleEntity;
import pl.kl.tools.podcast.gui.ChapterCreatorFrame;
import pl.kl.tools.podcast.gui.editor.metadata.SubtitlesIntegrator;
import pl.kl.tools.podcast.video.SubtitleUtils;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class SubtitlesFrame extends JFrame {
	
	/**
	 * Used only to log shift values that are not whole numbers.
	 */
	private static final Logger LOG = Logger.getLogger(SubtitlesFrame.class.getName());
	
	private JTextField searchField;
	private JTextField replaceField;
	
	private JTable subtitlesTable;
	private SubtitlesTableModel subtitlesTableModel;
	
	private Action searchNextAction;
	private Action searchPrevAction;
	private Action replaceNextAction;
	private Action replaceAllAction;
	
	private Action shiftTimeAction;
	
	/**
	 * Created on first use by getIntegrators, so the selection listener and integrate never see
	 * null.
	 */
	private List<SubtitlesIntegrator> integrators;
	private JPopupMenu subtitlesPopupMenu;
	
	/**
	 * The file the shown subtitles were loaded from; set together with the data in
	 * updateSubtitles.
	 */
	private File currentSubtitlesFile;
	
	public SubtitlesFrame(final JFrame parent) {
		super("Subtitles");
		setIconImage(ChapterCreatorFrame.SUBTITLES_ICON.getImage());
		setBounds(0, 0, 800, 600);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setLocationRelativeTo(parent);
		
		JPanel searchPanel = new JPanel(new BorderLayout());
		searchField = new JTextField();
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(createButton(getSearchNextAction()));
		buttons.add(createButton(getSearchPrevAction()));
		searchPanel.add(buttons, BorderLayout.EAST);
		searchPanel.add(GUIUtils.createLabeledComponent("Search", searchField, false, 80), BorderLayout.CENTER);
		
		JPanel replacePanel = new JPanel(new BorderLayout());
		replaceField = new JTextField();
		JPanel replaceButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		replaceButtons.add(createButton(getReplaceNextAction()));
		replaceButtons.add(createButton(getReplaceAllAction()));
		replacePanel.add(replaceButtons, BorderLayout.EAST);
		replacePanel.add(GUIUtils.createLabeledComponent("Replace", replaceField, false, 80), BorderLayout.CENTER);
		
		JPanel searchAndReplacePanel = new JPanel();
		searchAndReplacePanel.setLayout(new BoxLayout(searchAndReplacePanel, BoxLayout.Y_AXIS));
		searchAndReplacePanel.add(searchPanel);
		searchAndReplacePanel.add(replacePanel);
		add(searchAndReplacePanel, BorderLayout.NORTH);
		
		subtitlesTableModel = new SubtitlesTableModel();
		subtitlesTable = new JTable(subtitlesTableModel);
		add(new JScrollPane(subtitlesTable));
		// The two time columns report Integer as their class, so this renderer applies to both of
		// them but not to the text column.
		subtitlesTable.setDefaultRenderer(Integer.class, new SubtitlesTimeRenderer());
		subtitlesTable.getColumnModel().getColumn(0).setMaxWidth(110);
		subtitlesTable.getColumnModel().getColumn(0).setPreferredWidth(110);
		subtitlesTable.getColumnModel().getColumn(1).setMaxWidth(100);
		subtitlesTable.getColumnModel().getColumn(1).setPreferredWidth(110);
		subtitlesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// The selection listener is added here, before any integrator exists; it reads the
		// integrator list on every event.
		subtitlesTable.getSelectionModel().addListSelectionListener(createTableListener());

		// The menu always starts with the time-shift item; integrate appends further items below
		// separators.
		subtitlesPopupMenu = new JPopupMenu();
		subtitlesPopupMenu.add(new JMenuItem(getShiftTimeAction()));
		subtitlesTable.setComponentPopupMenu(subtitlesPopupMenu);
		
		subtitlesTable.setFont(subtitlesTable.getFont().deriveFont(14f));
	}

	private JButton createButton (final Action action) {
		JButton button = new JButton(action);
		button.setPreferredSize(new Dimension(120, 30));
		return button;
	}
	
	public File getCurrentSubtitlesFile() {
		return currentSubtitlesFile;
	}
	
	public void setCurrentSubtitlesFile(File currentSubtitlesFile) {
		this.currentSubtitlesFile = currentSubtitlesFile;
	}
	
	private ListSelectionListener createTableListener () {
		return e -> {
			// Skipping events that are still adjusting sends one notification per settled
			// selection. With nothing selected, integrators receive null.
			if (!e.getValueIsAdjusting() && !getIntegrators().isEmpty()) {
				for (var integrator : getIntegrators()) {
					integrator.subtitleSelected(getSelectedSubtitle());
				}
			}
		};
	}
	
	/**
	 * Replaces current subtitles with a new list and remembers the file they came from.
	 */
	public void updateSubtitles (List<SubtitleEntity> data, File subtitleFile) {
		// setData copies the elements into the model's own list, but the entity objects are
		// shared, so later edits here also change the caller's entities.
		subtitlesTableModel.setData(data);		
		setCurrentSubtitlesFile(subtitleFile);
	}
	
	/**
	 * Handles all four buttons: next=true searches forward, next=false searches backward, and
	 * replace=true with next=false replaces every match in the list.
	 */
	private void searchAndReplace(boolean next, boolean replace) {
		String toSearch = searchField.getText();
		String toReplace = replaceField.getText();
		
		// Search text needs at least three characters; shorter text does nothing and shows no
		// message.
		if (toSearch.length() > 2 && subtitlesTableModel.getRowCount() > 0) {
			boolean found = false;
			
			boolean replaceAll = !next && replace;
			int step = (next || replaceAll) ? 1 : -1;
			// Scanning starts one row past the selection in the search direction. With no
			// selection, getSelectedRow gives -1, so a forward search starts at row 0, while a
			// backward search starts at -2 and the loop does not run.
			int selected = subtitlesTable.convertRowIndexToModel(subtitlesTable.getSelectedRow()) + step;
			if (replaceAll)
				selected = 0;
			// The loop ends at the first match unless replacing all, and always ends at either end
			// of the list. For example, with row 4 selected, Search previous checks rows 3, 2, 1,
			// 0 in turn and stops at the first hit.
			while ((!found || replaceAll) && selected > -1 && selected < subtitlesTableModel.getRowCount()) {
				SubtitleEntity entity = subtitlesTableModel.getData().get(selected);
				
				if (entity.getContent().toLowerCase().contains(toSearch.toLowerCase())) {
					// A plain search only selects the matching row and leaves the index where it
					// is; the found flag then ends the loop.
					if (!replace) {
						subtitlesTable.setRowSelectionInterval(selected, selected);
					} else {
						// The quoted pattern with (?i) replaces every case-insensitive occurrence
						// as literal text, and quoteReplacement keeps characters such as $ and \
						// in the replacement from being read as group references.
						entity.setContent(
								entity.getContent().replaceAll("(?i)" + Pattern.quote(toSearch), Matcher.quoteReplacement(toReplace)));
						subtitlesTableModel.fireTableRowsUpdated(selected, selected);
						if (!replaceAll)
							subtitlesTable.setRowSelectionInterval(selected, selected);
						// Stepping past a replaced row matters only for replace all; in that mode
						// found stays true and the loop continues to the end of the list.
						selected += step;
					}
					found = true;
				} else {
					selected += step;
				}
			}
			
			// For replace all, the message appears only when no row matched at all.
			if (!found) {
				JOptionPane.showMessageDialog(this, "No more occurrences!");
			}
		}
	}
	
	/**
	 * Each action is built once and then reused, so every caller gets the same instance.
	 */
	public Action getSearchNextAction() {
		if (searchNextAction == null) {
			searchNextAction = new AbstractAction("Search next") {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					searchAndReplace(true, false);
				}
				
			};
		}
		return searchNextAction;
	}
	
	public Action getSearchPrevAction() {
		if (searchPrevAction == null) {
			searchPrevAction = new AbstractAction("Search previous") {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					searchAndReplace(false, false);
				}
				
			};
		}
		return searchPrevAction;
	}
	
	public Action getReplaceNextAction() {
		if (replaceNextAction == null) {
			replaceNextAction = new AbstractAction("Replace next") {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					searchAndReplace(true, true);
				}
				
			};
		}
		return replaceNextAction;
	}
	
	public Action getReplaceAllAction() {
		if (replaceAllAction == null) {
			replaceAllAction = new AbstractAction("Replace all") {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					searchAndReplace(false, true);
				}
				
			};
		}
		return replaceAllAction;
	}

	private List<SubtitlesIntegrator> getIntegrators() {
		if (integrators == null) {
			integrators = new ArrayList<>();
		}
		return integrators;
	}
	
	/**
	 * Each integrator is kept for selection events; when it supplies actions, they go into the
	 * popup menu under their own separator.
	 */
	public void integrate (SubtitlesIntegrator integrator) {
		getIntegrators().add(integrator);
		List<Action> list = integrator.getActionsToIntegrate();
		if (list != null && !list.isEmpty()) {
			subtitlesPopupMenu.addSeparator();
			for (var action : list) {
				subtitlesPopupMenu.add(new JMenuItem(action));
			}
		}
	}
	
	/**
	 * Returns null when no row is selected.
	 */
	private SubtitleEntity getSelectedSubtitle () {
		int selected = subtitlesTable.convertRowIndexToModel(subtitlesTable.getSelectedRow());
		if (selected > -1) {
			return subtitlesTableModel.getData().get(selected);
		} else {
			return null;
		}
	}
		
	private Action getShiftTimeAction () {
		if (shiftTimeAction == null) {
			shiftTimeAction = new AbstractAction("Shift subtitles time...") {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The dialog returns null when cancelled, so cancelling changes nothing; the
					// value is read as whole seconds and may be negative.
					String value = (String) JOptionPane.showInputDialog(SubtitlesFrame.this, "Enter shift interval in seconds:", 
							"Shift subtitles time", JOptionPane.QUESTION_MESSAGE, null, null, "5");
					if (value != null) {
						try {
							int beginIndex = subtitlesTable.convertRowIndexToModel(subtitlesTable.getSelectedRow());
							int endIndex = subtitlesTableModel.getRowCount() - 1;
							beginIndex = 0; // only works for the whole file, not a selected row
							// The shift covers every row from 0 to the last, whichever row is
							// selected.
							subtitlesTableModel.shiftTimes(Integer.parseInt(value), beginIndex, endIndex);
						} catch (NumberFormatException ex) {
							// Text that is not an integer is logged and otherwise ignored; no time
							// is changed.
							LOG.warning("Invalid shift time value: " + value);
						}
					}
				}
			};
		}
		
		return shiftTimeAction;
	}
	
	/**
	 * Returns the model's live list, not a copy, so changes to it show in the table only after the
	 * model fires an event.
	 */
	public List<SubtitleEntity> getSubtitles () {
		return subtitlesTableModel.getData();
	}
	
	/**
	 * Stand-alone launcher that loads a sample SRT file from the working directory and shows it in
	 * a frame that is disposed on close.
	 */
	public static void main (String[] args) throws IOException, UnsupportedLookAndFeelException {
		UIManager.setLookAndFeel(new FlatDarculaLaf());
		
		File file = new File("./files/subtitles_large.srt");
		List<String> subtitles = FileUtilities.readTextFile(file);
		List<SubtitleEntity> entities = SubtitleUtils.parseFile(subtitles);
		SubtitlesFrame frame = new SubtitlesFrame(null);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.updateSubtitles(entities, file);
		frame.setVisible(true);
	}
	
}
