package pl.kl.tools.podcast.gui.editor.file;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.data.SubtitleEntity;
import pl.kl.tools.podcast.gui.editor.AbstractEditor;
import pl.kl.tools.podcast.gui.editor.metadata.SubtitlesIntegrator;
import pl.kl.tools.podcast.gui.image.ImageDialog;
import pl.kl.tools.podcast.gui.info.InfoPanel;
import pl.kl.tools.podcast.gui.info.MeasureListener;
import pl.kl.tools.podcast.gui.processor.ImageSaver;
import pl.kl.tools.podcast.gui.processor.LoudnessChecker;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;
import pl.kl.tools.podcast.player.gui.PlayerPanel;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImagePanel;

/**
 * The editor panel holding the source fields and the player panel, with the
 * mp3 info and the image viewer tabs on the right side.
 */
public class FileEditor extends AbstractEditor implements MeasureListener, SubtitlesIntegrator {

	private JCheckBox				askForTitle;
	private JComboBox<LoudnessProfile>	loudnessProfilesComboBox;

	private ImagePanel				previewImage;
	private JTabbedPane				infoTabs;

	private JTextField				mp3Source, metadataSource;

	private PlayerPanel				playerPanel;
	private InfoPanel				infoPanel;

	private Action					showImageAction;
	private Action					saveImageAction;

	private Action					insertMarkerAction;
	private Action					insertMarkerLongAction;
	private Action					measureLoudnessAction;

	private MetadataTableModel		metadataTableModel;
	private JTable					metadataTable;

	/**
	 * This holds the info text last shown, either from entityToGUI or from a loudness update.
	 */
	private String 					backupInfo;

	/**
	 * Constructor.
	 */
	public FileEditor(Collection<Action> playerPanelActions) {
		// Here "top" goes to the center and the tabs go east, with 20 pixel gaps between them.
		super(new BorderLayout(20, 20));

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		JPanel sourcesPanel = new JPanel(new GridLayout(1, 2, 8, 0));
		this.mp3Source = new JTextField();
		this.mp3Source.setEnabled(false);
		JComponent labeledSource = GUIUtils.createLabeledComponent("MP3 source file", this.mp3Source, true);
		// The height cap of 48 stops the vertical BoxLayout from stretching the fields. The glue
		// added below takes the spare height instead.
		labeledSource.setMaximumSize(new Dimension(Integer.MAX_VALUE, 48));
		labeledSource.add(new JButton(getMeasureLoudnessAction()), BorderLayout.EAST);
		sourcesPanel.add(labeledSource);
		this.metadataSource = new JTextField();
		this.metadataSource.setEnabled(false);
		labeledSource = GUIUtils.createLabeledComponent("Chapters source file", this.metadataSource, true);
		labeledSource.setMaximumSize(new Dimension(Integer.MAX_VALUE, 48));
		sourcesPanel.add(labeledSource);
		top.add(sourcesPanel);
		// The title is asked for by default, so every new marker prompts until this is unchecked.
		this.askForTitle = new JCheckBox(" Ask for the title", true); //$NON-NLS-1$

		this.playerPanel = new PlayerPanel();
		this.playerPanel.setBorder(BorderFactory.createEmptyBorder(24, 4, 0, 0));
		this.playerPanel.addControl(this.playerPanel.createButton(getInsertMarkerAction()));
		this.playerPanel.addControl(this.askForTitle);
		// A null collection simply adds no extra buttons.
		if (playerPanelActions != null) {
			for (Action action : playerPanelActions) {
				this.playerPanel.addControl(this.playerPanel.createButton(action));
			}
		}

		top.add(this.playerPanel);
		top.add(Box.createVerticalGlue());
		infoTabs = new JTabbedPane();
		add(top);

		// info panel
		infoPanel = new InfoPanel();
		infoTabs.addTab("Mp3 Info", infoPanel);

		// image viewer
		this.previewImage = new ImagePanel("No chapter selected");
		infoTabs.addTab("Image viewer", this.previewImage);

		add(infoTabs, BorderLayout.EAST);

		JPopupMenu menu = new JPopupMenu();
		menu.add(new JMenuItem(getSaveImageAction()));
		menu.add(new JMenuItem(getShowImageAction()));
		this.previewImage.setComponentPopupMenu(menu);
		this.previewImage.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// A double click opens the preview only when an image is loaded.
				if (FileEditor.this.previewImage.getImage() != null && e.getClickCount() == 2) {
					showImage();
				}
			}
		});

		// take the focus on click
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				requestFocus();
			}
		});
	}

	/**
	 * Sets the metadata table.
	 * 
	 * @param table the chapters table
	 */
	public void setTable(JTable table) {
		this.metadataTable = table;
		// The table's model must be a MetadataTableModel, or the cast throws. This must be called
		// before entityToGUI, reloadPreview or insertMarker, which all use the model.
		this.metadataTableModel = (MetadataTableModel) table.getModel();
	}

	/**
	 * Shows a new window with the bigger image.
	 */
	private void showImage() {
		if (this.previewImage.getImage() != null) {
			ImageDialog dlg = new ImageDialog((Frame) SwingUtilities.getWindowAncestor(this),
					"Preview window", this.previewImage.getImage());
			dlg.setVisible(true);
		}
	}

	/**
	 * Reloads the image panel after the table selection has changed.
	 * 
	 * @param modelRow the model row
	 */
	public void reloadPreview(int modelRow) {
		// A row of -1 (nothing selected), an out-of-range row, or a chapter without an image
		// clears the preview.
		if (modelRow > -1 && modelRow < this.metadataTableModel.getRowCount()) {
			Chapter chapter = this.metadataTableModel.getData().get(modelRow);
			if (chapter.getImageData() != null) {
				// Index 1 is the "Image viewer" tab.
				this.infoTabs.setSelectedIndex(1);
				this.previewImage.loadImage(chapter.getImageData());
				updateImageActions();
				return;
			}
		}
		this.previewImage.clear();
		updateImageActions();
	}

	/**
	 * The image actions follow the preview, as the frame's enableGui sets them.
	 */
	private void updateImageActions() {
		getSaveImageAction().setEnabled(hasImage());
		getShowImageAction().setEnabled(hasImage());
	}

	/**
	 * Checks if the preview image panel has any image.
	 * 
	 * @return <code>true</code>, if there is an image
	 */
	public boolean hasImage() {
		return this.previewImage.getImage() != null;
	}

	/**
	 * Checks if an mp3 file was loaded.
	 * 
	 * @return <code>true</code>, if the mp3 file name is set
	 */
	public boolean hasMp3File() {
		// The source fields hold either an absolute path or an empty string, never null.
		return !"".equals(this.mp3Source.getText()); //$NON-NLS-1$
	}

	/**
	 * Checks if a chapters file was loaded.
	 * 
	 * @return <code>true</code>, if the file name is set
	 */
	public boolean hasChaptersFile() {
		return !"".equals(this.metadataSource.getText()); //$NON-NLS-1$
	}

	/**
	 * Fills the GUI with the data of the given entity.
	 * 
	 * @param entity the chapter entity
	 */
	public void entityToGUI(ChapterEntity entity) {

		// mp3
		if (entity.getSourceMp3File() != null) {
			this.mp3Source.setText(entity.getSourceMp3File().getAbsolutePath());
		} else {
			this.mp3Source.setText("");
		}
		// The tooltip repeats the path so a long path can still be read in full.
		this.mp3Source.setToolTipText(this.mp3Source.getText());

		// metadata source
		if (entity.getSourceMetadataFile() != null) {
			this.metadataSource.setText(entity.getSourceMetadataFile().getAbsolutePath());
		} else {
			this.metadataSource.setText("");
		}
		this.metadataSource.setToolTipText(this.metadataSource.getText());

		// metadata
		this.metadataTableModel.setData(entity.getChapters());

		// mp3 info
		this.backupInfo = entity.getMp3Info();
		this.infoPanel.updateInfo(entity.getMp3Info());

		// player: the table's own list, so it steps through chapters inserted later too
		this.playerPanel.updateChapters(this.metadataTableModel.getData());
	}

	/**
	 * Gets the player panel.
	 * 
	 * @return the player panel
	 */
	public PlayerPanel getPlayerPanel() {
		return this.playerPanel;
	}

	/**
	 * Enable or disable all actions.
	 * 
	 * @param enabled <code>true</code>, if the actions should be enabled
	 */
	@Override
	public void enableGui(boolean enabled) {

		getInsertMarkerAction().setEnabled(enabled);
		// Measuring is offered only while the mp3 path points to an existing file.
		getMeasureLoudnessAction().setEnabled(enabled && getSourceMp3File() != null);
		this.askForTitle.setEnabled(enabled);
	}

	/**
	 * Save image action.
	 * 
	 * @return the action
	 */
	public Action getSaveImageAction() {
		if (this.saveImageAction == null) {
			this.saveImageAction = new AbstractAction("Save image to file...") { //$NON-NLS-1$
				@Override
				public void actionPerformed(ActionEvent e) {
					if (FileEditor.this.previewImage.getImage() != null) {
						ImageSaver saver = new ImageSaver(FileEditor.this);
						saver.save(FileEditor.this.previewImage.getImage());
					}
				}
			};
		}
		return this.saveImageAction;
	}

	/**
	 * Show image action.
	 * 
	 * @return the action
	 */
	public Action getShowImageAction() {
		if (this.showImageAction == null) {
			this.showImageAction = new AbstractAction("Show preview window") { //$NON-NLS-1$

				@Override
				public void actionPerformed(ActionEvent e) {
					showImage();
				}
			};
		}
		return this.showImageAction;
	}

	/**
	 * Inserts a marker for a chapter at the current player position.
	 */
	private void insertMarker() {
		int timestamp = this.playerPanel.getCurrentPosition();
		// A start time that already exists is rejected with a message instead of adding a
		// duplicate chapter.
		if (!this.metadataTableModel.checkTimestampExists(timestamp)) {
			Chapter chapter = new Chapter();
			chapter.setStartTime(this.playerPanel.getCurrentPosition());
			// title
			String title = "";
			if (this.askForTitle.isSelected()) {
				title = JOptionPane.showInputDialog(this, "Enter the chapter's title: "); //$NON-NLS-1$
				// Pressing Cancel adds nothing. Pressing OK on an empty field gives an empty
				// title.
				if (title == null) {
					// the dialog was cancelled
					return;
				}
			}
			LOG.info("New chapter " + title + " added.");  //$NON-NLS-1$//$NON-NLS-2$
			chapter.setTitle(title);
			int oldSize = this.metadataTableModel.getData().size();
			int modelRow = this.metadataTableModel.addChapter(chapter);
			// If addChapter returns -1, the chapter is taken to be appended at the end. With 3
			// chapters before, it lands at index 3.
			if (modelRow == -1) {
				modelRow = oldSize;
			}
			// convert and select
			int viewRow = this.metadataTable.convertRowIndexToView(modelRow);
			this.metadataTable.setRowSelectionInterval(viewRow, viewRow);
		} else {
			JOptionPane.showMessageDialog(this, "Chapter at this point already exists!");
		}
	}

	/**
	 * Insert marker action with a long description.
	 * 
	 * @return the action
	 */
	public Action getInsertMarkerLongAction() {
		if (this.insertMarkerLongAction == null) {
			// This labelled variant of the insert action is offered to other components through
			// getActionsToIntegrate.
			this.insertMarkerLongAction = new AbstractAction("Insert chapter at this point...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					insertMarker();
				}
			};
		}
		return this.insertMarkerLongAction;
	}

	/**
	 * Insert marker action.
	 * 
	 * @return the action
	 */
	public Action getInsertMarkerAction() {
		if (this.insertMarkerAction == null) {
			// The button shows only the icon, so the tooltip below is its only label.
			this.insertMarkerAction = new AbstractAction("", PlayerPanel.MARKER_ICON) {

				@Override
				public void actionPerformed(ActionEvent e) {
					insertMarker();

				}
			};
			this.insertMarkerAction.putValue(Action.SHORT_DESCRIPTION, "Insert chapter");
		}
		return this.insertMarkerAction;
	}

	/**
	 * Gets the length of the loaded mp3 file.
	 * 
	 * @return the length of the mp3 file in milliseconds, or if cannot be
	 *         determined then Long.MAX_VALUE
	 */
	public long getMp3Length() {
		long value = this.playerPanel.getMp3LengthInMillis();
		// A negative length means it is unknown. Long.MAX_VALUE then lets any position pass a
		// check against the length.
		if (value < 0) {
			value = Long.MAX_VALUE;
		}
		return value;
	}

	/**
	 * Receives the loudness measurement data.
	 * 
	 */
	@Override
	public void notify(String mp3Info, boolean finished) {
		// update the info panel
		backupInfo = mp3Info;
		this.infoPanel.updateInfo(mp3Info);
		// Partial results may arrive several times. Only the final one enables measuring again.
		if (finished) {
			getMeasureLoudnessAction().setEnabled(true);
		}
	}

	@Override
	public String getBackupInfo() {
		return this.backupInfo;
	}

	/**
	 * Gets the source mp3 file, if it exists.
	 * 
	 * @return the file or <code>null</code>
	 */
	public File getSourceMp3File() {
		File file = null;
		if (!"".equals(this.mp3Source.getText())) { //$NON-NLS-1$
			file = new File(this.mp3Source.getText());
			// A path that no longer exists gives null, which also turns the loudness action off.
			if (!file.exists()) {
				// not exists, set to null
				file = null;
			}
		}
		return file;
	}

	/**
	 * Returns the measure loudness action.
	 * 
	 * @return the action
	 */
	public Action getMeasureLoudnessAction() {
		if (this.measureLoudnessAction == null) {
			this.measureLoudnessAction = new AbstractAction("Check LUFS") {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (getSourceMp3File() != null) {
						// The action is disabled while a measurement runs, so it cannot start
						// twice. notify re-enables it when called with finished set.
						measureLoudnessAction.setEnabled(false);
						LoudnessChecker checker = new LoudnessChecker();
						checker.checkLoudness(getSourceMp3File(), FileEditor.this);

					}

				}
			};
		}
		return this.measureLoudnessAction;
	}

	@Override
	public void subtitleSelected(SubtitleEntity entity) {
		if (entity != null) {
			int position = entity.getStartPosition();
			// This uses the raw length, so a negative (unknown) length is not mapped to
			// Long.MAX_VALUE here. Positions beyond the length leave the player where it is.
			if (getPlayerPanel().getMp3LengthInMillis() >= position) {
				getPlayerPanel().setCurrentPosition(position);
			}
		}
	}

	@Override
	public List<Action> getActionsToIntegrate() {
		// The returned list is immutable.
		return Collections.singletonList(getInsertMarkerLongAction());
	}
}
