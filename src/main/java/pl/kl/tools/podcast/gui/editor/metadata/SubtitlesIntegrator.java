package pl.kl.tools.podcast.gui.editor.metadata;

import java.util.List;

import javax.swing.Action;

import pl.kl.tools.podcast.data.SubtitleEntity;

/**
 * A part of the main window that follows the subtitles window: it hears of each selected subtitle
 * and adds its actions to that window's popup menu.
 */
public interface SubtitlesIntegrator {

	void subtitleSelected(SubtitleEntity subtitleEntity);

	List<Action> getActionsToIntegrate();
}
