/*
 * Saves the subtitles window's subtitles as SRT text to a chosen file, preselecting the window's
 * current subtitles file. A successful write makes that file the window's current one; a failure
 * is logged and reported in a dialog.
 */
package pl.kl.tools.podcast.gui.processor;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.podcast.gui.subtitles.SubtitlesFrame;
import pl.kl.tools.podcast.video.SubtitleUtils;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Writes the subtitles window's subtitles as an SRT file.
 */
public class SubtitlesSaver {

	private static final Logger LOG = Logger.getLogger(SubtitlesSaver.class.getName());

	public void save(SubtitlesFrame frame) {
		JFileChooser fc = GUIUtils.createFileChooser(frame.getCurrentSubtitlesFile(),
				new FileNameExtensionFilter("Subtitles files", "srt"), false, ".srt"); // NON-NLS
		fc.setDialogTitle("Save subtitles file..."); // NON-NLS
		// Preselecting the current file means accepting the dialog as it opens overwrites that
		// file.
		if (frame.getCurrentSubtitlesFile() != null) {
			fc.setSelectedFile(frame.getCurrentSubtitlesFile());
		}
		if (fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
			File file = fc.getSelectedFile();
			try {
				FileUtilities.writeTextFile(file, SubtitleUtils.toLines(frame.getSubtitles()));
				// Runs only after a successful write, so a failed save keeps the previous current
				// file.
				frame.setCurrentSubtitlesFile(file);
				LOG.info("Subtitles saved: " + file); // NON-NLS
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Cannot save subtitles", e); // NON-NLS
				JOptionPane.showMessageDialog(frame, "Cannot save subtitles: " + e.getMessage(), "Error", // NON-NLS
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
