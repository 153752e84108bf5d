/*
 * Modal dialog that measures the MP3's loudness in its constructor, shows the integrated loudness
 * and true peak, and lets the user choose a LoudnessProfile. The caller shows the dialog, then
 * reads getResult, and after OK reads getLoudnessProfile for the NormalizationOptions.
 */
package pl.kl.tools.podcast.gui.lufs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.kl.tools.podcast.gui.processor.LoudnessChecker;
import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.quicktools.gui.GUIUtils;

/**
 * Shows the file's loudness and asks for the profile to normalize it to.
 */
public class LoudnessDialog extends JDialog {

	private final JComboBox<LoudnessProfile>	profiles	= new JComboBox<>(LoudnessProfile.values());
	private int									result;

	/**
	 * Measures the file before the dialog shows.
	 *
	 * @throws IOException the loudness cannot be measured
	 */
	public LoudnessDialog(Component parent, File mp3) throws IOException {
		// The owner is the parent's window, and application modality blocks every other window of
		// the program while the dialog is open.
		super(SwingUtilities.getWindowAncestor(parent), "Save and normalize MP3 file", ModalityType.APPLICATION_MODAL); // NON-NLS
		// Runs ffmpeg synchronously on the calling thread and ignores its progress. An IOException
		// leaves the constructor before any component is built. Indices 0 and 2 hold the
		// integrated loudness and the true peak.
		String[] loudness = LoudnessChecker.measure(mp3, t -> {
		});
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(new JLabel(String.format("Current integrated loudness: %s LUFS (true peak %s dBFS)", // NON-NLS
				loudness[0], loudness[2])), BorderLayout.NORTH);
		content.add(GUIUtils.createLabeledComponent("Loudness profile", profiles, true)); // NON-NLS
		JButton ok = new JButton("OK"); // NON-NLS
		ok.addActionListener(e -> close(1));
		JButton cancel = new JButton("Cancel"); // NON-NLS
		cancel.addActionListener(e -> close(0));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * result starts at 0, so closing the window by its frame button also reads as cancel.
	 */
	private void close(int value) {
		result = value;
		dispose();
	}

	/**
	 * @return 1 after OK, else 0
	 */
	public int getResult() {
		return result;
	}

	public NormalizationOptions getLoudnessProfile() {
		return ((LoudnessProfile) profiles.getSelectedItem()).getNormalizationOptions();
	}
}
