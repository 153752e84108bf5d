/*
 * Shows an ImageData decoded once when loaded, scaled to fit and centred, or the empty text
 * centred when nothing could be shown.
 */
package pl.kl.tools.quicktools.gui.panel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Paints an image scaled to fit, or a text while it is empty.
 */
public class ImagePanel extends JPanel {

	private final String	emptyText;
	private ImageData		image;
	private BufferedImage	bufferedImage;

	public ImagePanel(String emptyText) {
		this.emptyText = emptyText;
		setPreferredSize(new Dimension(300, 300));
	}

	public void loadImage(ImageData imageData) {
		this.image = imageData;
		// Decoded here rather than on each paint; an unreadable image leaves bufferedImage null,
		// so the empty text shows while getImage still returns the data.
		this.bufferedImage = imageData == null ? null : imageData.getImage();
		repaint();
	}

	public void clear() {
		loadImage(null);
	}

	/**
	 * @return the image, or null when empty
	 */
	public ImageData getImage() {
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (bufferedImage != null) {
			// The smaller ratio makes the whole image fit, so one side fills the panel.
			double scale = Math.min((double) getWidth() / bufferedImage.getWidth(),
					(double) getHeight() / bufferedImage.getHeight());
			int w = (int) (bufferedImage.getWidth() * scale);
			int h = (int) (bufferedImage.getHeight() * scale);
			g.drawImage(bufferedImage, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		} else {
			int w = g.getFontMetrics().stringWidth(emptyText);
			g.drawString(emptyText, (getWidth() - w) / 2, getHeight() / 2);
		}
	}
}
