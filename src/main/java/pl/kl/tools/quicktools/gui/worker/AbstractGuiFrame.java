package pl.kl.tools.quicktools.gui.worker;

import javax.swing.JFrame;

/**
 * A frame whose controls a background worker switches off while it runs.
 */
public abstract class AbstractGuiFrame extends JFrame {

	protected AbstractGuiFrame(String title) {
		super(title);
	}

	public abstract void enableGui(boolean enable);
}
