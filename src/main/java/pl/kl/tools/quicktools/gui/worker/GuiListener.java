package pl.kl.tools.quicktools.gui.worker;

import javax.swing.JOptionPane;

/**
 * Receives a worker's result on the event thread and gives the frame its controls back.
 */
public class GuiListener<T> {

	private final AbstractGuiFrame frame;

	public GuiListener(AbstractGuiFrame frame) {
		this.frame = frame;
	}

	public void done(T result) {
		frame.enableGui(true);
	}

	public void error(Exception e, String message) {
		JOptionPane.showMessageDialog(frame, message, "Error", JOptionPane.ERROR_MESSAGE); // NON-NLS
		frame.enableGui(true);
	}
}
