/*
 * Background job that loads a chapters file: it reads the lines, lets ChapterParser choose the
 * format by the file's extension, and wraps the result in a ChapterEntity that also keeps the
 * source file and the text.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParser;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.GuiWorker;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Reads a chapters file (txt, csv, json or xml).
 */
public class MetadataReadWorker extends GuiWorker<ChapterEntity> {

	private final File file;

	public MetadataReadWorker(GuiListener<ChapterEntity> listener, File file) {
		super(listener);
		this.file = file;
	}

	@Override
	protected ChapterEntity doInBackground() throws Exception {
		List<String> lines = FileUtilities.readTextFile(file);
		// An extension ChapterParser does not know, such as .srt, makes parse throw
		// ChapterParseException, which leaves doInBackground.
		IChapterParseResult result = ChapterParser.parse(FileUtilities.extension(file.getName(), ""), lines);
		ChapterEntity entity = new ChapterEntity(result);
		entity.setSourceMetadataFile(file);
		// The text is rebuilt from the read lines joined with \n, not copied from the file.
		entity.setChapterText(String.join("\n", lines));
		return entity;
	}
}
