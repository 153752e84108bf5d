package pl.kl.tools.podcast.gui.utils;

/**
 * The running build and the one offered online.
 */
public class BuildInfo {

	private final int	current;
	private final int	online;

	public BuildInfo(int current, int online) {
		this.current = current;
		this.online = online;
	}

	public int getCurrent() {
		return current;
	}

	public int getOnline() {
		return online;
	}
}
