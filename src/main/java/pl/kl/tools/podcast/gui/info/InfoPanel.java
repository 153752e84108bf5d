/*
 * Scrollable read-only text area whose whole content updateInfo replaces.
 */
package pl.kl.tools.podcast.gui.info;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only text about the opened MP3.
 */
public class InfoPanel extends JPanel {

	private final JTextArea text = new JTextArea();

	public InfoPanel() {
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text));
		setPreferredSize(new Dimension(300, 300));
	}

	public void updateInfo(String info) {
		text.setText(info);
		// Moves the caret to 0 so a long text shows from its first line instead of its end.
		text.setCaretPosition(0);
	}
}
