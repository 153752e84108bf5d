package pl.kl.tools.quicktools.gui.worker;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Runs in the background and hands the result, or the failure, to its listener on the event
 * thread.
 */
public abstract class GuiWorker<T> extends SwingWorker<T, Void> {

	private final GuiListener<T> listener;

	protected GuiWorker(GuiListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void done() {
		T result;
		try {
			result = get();
		} catch (ExecutionException e) {
			Exception cause = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			listener.error(cause, cause.getMessage() != null ? cause.getMessage() : cause.toString());
			return;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			listener.error(e, "Interrupted"); // NON-NLS
			return;
		}
		listener.done(result);
	}
}
