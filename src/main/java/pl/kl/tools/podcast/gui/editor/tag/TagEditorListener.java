package pl.kl.tools.podcast.gui.editor.tag;

/**
 * Told of each edit in the tag editor.
 */
public interface TagEditorListener {

	void tagsChanged();
}
