/*
 * Builds a modal About dialog owned by the main frame. It shows the frame's title in a larger font
 * above a read-only text block, with an OK button that disposes the dialog.
 */
package pl.kl.tools.podcast.gui.about;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The About window: the program's title, its author and the address to write to.
 */
public class AboutDialog extends JDialog {

	public AboutDialog(JFrame owner) {
		super(owner, "About", true); // NON-NLS
		// Reuses the owner's title, so the dialog always names the program as the main window
		// does.
		JLabel title = new JLabel(owner.getTitle());
		title.setFont(title.getFont().deriveFont(18f));
		JTextArea text = new JTextArea("by Example Author, 2022\n\n" // NON-NLS
				+ "If you have some ideas or found a bug, write to author:\nauthor@mail.example"); // NON-NLS
		text.setEditable(false);
		// The text area is neither opaque nor focusable, so it looks like a label but still breaks
		// at the newlines, which a JLabel would not.
		text.setOpaque(false);
		text.setFocusable(false);
		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(16, 16, 8, 16));
		content.add(title, BorderLayout.NORTH);
		content.add(text);
		JButton ok = new JButton("OK"); // NON-NLS
		ok.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		// Pack comes before centring, because setLocationRelativeTo places the dialog by its
		// packed size.
		pack();
		setLocationRelativeTo(owner);
	}
}
