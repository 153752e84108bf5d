/*
 * Modal dialog that shows the image at its natural size in a scroll pane, centred on the owner. An
 * image with no picture shows an empty label.
 */
package pl.kl.tools.podcast.gui.image;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * Shows an image at full size.
 */
public class ImageDialog extends JDialog {

	public ImageDialog(Frame owner, String title, ImageData image) {
		super(owner, title, true);
		BufferedImage img = image.getImage();
		JScrollPane pane = new JScrollPane(img == null ? new JLabel() : new JLabel(new ImageIcon(img)));
		add(pane);
		pack();
		Dimension size = getSize();
		// After pack, the dialog fits the image but is capped at 1000 by 800 pixels, so a larger
		// image scrolls.
		setSize(Math.min(size.width, 1000), Math.min(size.height, 800));
		setLocationRelativeTo(owner);
	}
}
