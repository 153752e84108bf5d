package pl.kl.tools.quicktools.gui.panel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image bytes with their MIME type, as ID3 APIC frames store them.
 */
public class ImageData {

	private final byte[]	data;
	private final String	mimeType;

	public ImageData(byte[] data, String mimeType) {
		this.data = data;
		this.mimeType = mimeType;
	}

	public byte[] getData() {
		return data;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * @return the decoded image, or null when the bytes are no readable image
	 */
	public BufferedImage getImage() {
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}
}
