/*
 * Background job that reads an SRT file's lines with FileUtilities and hands them to
 * SubtitleUtils.parseFile, returning the subtitle entries it builds; read or parse failures leave
 * doInBackground as exceptions.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.podcast.data.SubtitleEntity;
import pl.kl.tools.podcast.video.SubtitleUtils;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.GuiWorker;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Reads an SRT subtitles file.
 */
public class SubtitlesReadWorker extends GuiWorker<List<SubtitleEntity>> {

	private final File file;

	public SubtitlesReadWorker(GuiListener<List<SubtitleEntity>> listener, File file) {
		super(listener);
		this.file = file;
	}

	@Override
	protected List<SubtitleEntity> doInBackground() throws Exception {
		return SubtitleUtils.parseFile(FileUtilities.readTextFile(file));
	}
}
