/*
 * Builds the application's main window: a tabbed frame with a file and player panel plus chapters
 * editor on the first tab, a tag editor on the second, and a menu bar whose actions drive loading
 * and saving. Chapters, MP3, WAV and subtitle files arrive through menu choices, the recent-files
 * menu or drag and drop, and are read by background workers whose callbacks copy results into one
 * shared ChapterEntity and push it back into the editors. Actions are created lazily and cached in
 * fields, so enableGui can switch the very instances shown in menus and panels. Saving and video
 * creation rebuild data from the tag and chapters editors rather than from the shared entity.
 */
package pl.kl.tools.podcast.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.podcast.ChapterCreator;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.data.SubtitleEntity;
import pl.kl.tools.podcast.gui.about.AboutDialog;
import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.editor.metadata.MetadataEditor;
import pl.kl.tools.podcast.gui.editor.metadata.SubtitlesIntegrator;
import pl.kl.tools.podcast.gui.editor.tag.TagEditor;
import pl.kl.tools.podcast.gui.lufs.LoudnessDialog;
import pl.kl.tools.podcast.gui.processor.Mp3Saver;
import pl.kl.tools.podcast.gui.processor.SubtitlesSaver;
import pl.kl.tools.podcast.gui.processor.UpdateChecker;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesFrame;
import pl.kl.tools.podcast.gui.utils.BuildInfo;
import pl.kl.tools.podcast.gui.utils.CCTransferHandler;
import pl.kl.tools.podcast.gui.utils.DropFileListener;
import pl.kl.tools.podcast.gui.utils.UpdateUtils;
import pl.kl.tools.podcast.gui.utils.VideoConfig;
import pl.kl.tools.podcast.gui.utils.VideoConfigUtils;
import pl.kl.tools.podcast.gui.utils.VideoPreset;
import pl.kl.tools.podcast.gui.worker.MetadataReadWorker;
import pl.kl.tools.podcast.gui.worker.Mp3ReadWorker;
import pl.kl.tools.podcast.gui.worker.SubtitlesReadWorker;
import pl.kl.tools.podcast.gui.worker.WaveFileReadWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoDialog;
import pl.kl.tools.podcast.video.VideoParameters;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.AbstractGuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.utils.FileUtilities;
import pl.kl.tools.quicktools.utils.RecentFileListener;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Main window.
 *
 */
public class ChapterCreatorFrame extends AbstractGuiFrame {

    /**
     * Shared by every handler in the window to record loads, drops, save problems and shutdown.
     */
    private static final Logger LOG = Logger.getLogger(ChapterCreatorFrame.class.getName());

    /**
     * Resolved relative to this class's package on the classpath; public so other components can
     * reuse the same subtitles icon.
     */
    public static final ImageIcon SUBTITLES_ICON =
            new ImageIcon(ChapterCreatorFrame.class.getResource("res/sub.png")); // NON-NLS


    /**
     * Every Action field below starts null and is filled once by its getter, so menus, toolbars
     * and enableGui share the same instance.
     */
    private Action newSessionAction;
    private Action openMp3Action;
    private Action openMetadataAction;
    private Action openSubtitlesAction;
    private Action saveMp3Action;
    private Action saveAndNormalizeMp3Action;
    private Action saveSubtitlesAction;
    private Action exitAction;
    private Action aboutAction;
    private Action homepageAction;
    private Action checkUpdateAction;
    private Action showSubtitlesFrameAction;

    /**
     * Shared state for the loaded session; read through getEntity, which creates it on first use,
     * so code should not touch this field directly.
     */
    private ChapterEntity entity;

    /**
     * Its selected index decides where a dropped image goes: index 0 is the Common tab, anything
     * else is the tag editor.
     */
    private JTabbedPane tabs;

    private MetadataEditor metadataEditor;

    private TagEditor tagEditor;

    private FileEditor fileEditor;

    /**
     * Created in createMenu and refilled by rebuildRecentMenu; it exists even when the recent
     * store is unsupported and the menu is never added.
     */
    private JMenu recentFileMenu;

    private boolean showNormalization = false;

    private SubtitlesFrame subtitlesFrame;

    /**
     * Built lazily from the video configuration file; stays non-null after the first call even if
     * reading fails.
     */
    private List<Action> presetActions;

    /**
     * Construction order matters: the file panel must exist before the metadata editor links to
     * it, both must exist before createMenu reads their actions, and the menu must exist before
     * rebuildRecentMenu fills recentFileMenu.
     */
    public ChapterCreatorFrame() {
        super(ChapterCreator.TITLE);

        // The recent-file manager is a process-wide singleton; it is configured here before any
        // chooser asks it for the last file.
        RecentFileManager recentFileManager = RecentFileManager.getInstance();
        recentFileManager.configure("./cc.properties", 10, true); // NON-NLS

        ImageIcon icon = new ImageIcon(ChapterCreatorFrame.class.getResource("res/toc.png")); // NON-NLS
        setIconImage(icon.getImage());

        // The size is set first so that centring on the screen uses the final 1024 by 768 bounds.
        setBounds(0, 0, 1024, 768);
        setLocationRelativeTo(null);
        // Closing the window ends the JVM directly, without going through the Exit action that
        // stops the player first.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        tabs = new JTabbedPane();

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(GUIUtils.createEmptyBorder());
        mainPanel.add(createFilesPanel(), BorderLayout.NORTH);
        mainPanel.add(createMetadataEditor());

        tabs.addTab("Common", mainPanel); // NON-NLS
        tabs.addTab("Tag editor", createTagEditor()); // NON-NLS

        add(tabs);
        add(createMenu(), BorderLayout.NORTH);

        // Links the chapters editor to the tag editor so chapter data can be combined with tag
        // data when built.
        metadataEditor.setDataBuilder(tagEditor);

        // Dropped files reach the listener below, already split by kind.
        setTransferHandler(new CCTransferHandler(createDropFileListener()));

        // Needs every editor to exist, and it also creates the subtitles frame, which integrates
        // the metadata and file editors.
        enableGui(true);
        LOG.info("Main window successfully created..."); // NON-NLS

        // Fills the menu from the stored history before listening, so later changes rebuild it
        // through the listener.
        rebuildRecentMenu(recentFileManager.getLastFiles());
        recentFileManager.addListener(createRecentListener());
    }

    private RecentFileListener createRecentListener() {
        return new RecentFileListener() {
            @Override
            public void recentChanged(List<File> files) {
                rebuildRecentMenu(files);
            }
        };
    }

    /**
     * Rebuilds the whole submenu from scratch on each change: one item per file, labelled by name,
     * with the full path as tooltip.
     */
    private void rebuildRecentMenu(List<File> files) {
        recentFileMenu.removeAll();
        for (File file : files) {
            Action a =
                    new AbstractAction(file.getName()) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Existence is checked only when the item is clicked, so stale history
                            // entries stay listed and report an error dialog instead of loading.
                            if (file.exists() && file.isFile()) {
                                // The extension is lower-cased before matching, so "Show.MP3"
                                // opens as audio; anything that is neither .mp3 nor .wav is
                                // treated as a chapters file.
                                if (file.getName().toLowerCase().endsWith(".mp3")) {
                                    openMp3File(file);
                                }
                                else if (file.getName().toLowerCase().endsWith(".wav")) {
                                    openWavFile(file);
                                }
                                else {
                                    openChapterFile(file);
                                }
                            }
                            else {
                                JOptionPane.showMessageDialog(
                                        ChapterCreatorFrame.this,
                                        String.format("File %s does not exists!", file.getAbsolutePath()), // NON-NLS
                                        "Open error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    };

            a.putValue(Action.SHORT_DESCRIPTION, file.getAbsolutePath());
            recentFileMenu.add(new JMenuItem(a));
        }

        // An empty history leaves the submenu present but greyed out.
        recentFileMenu.setEnabled(files.size() > 0);
    }

    /**
     * Each dropped kind is handled on its own in a fixed order: audio, chapters, image, WAV, then
     * subtitles; a kind that was not dropped arrives as null and is skipped.
     */
    private DropFileListener createDropFileListener() {
        return new DropFileListener() {
            @Override
            public void dropFiles(
                    File mp3File,
                    File chapterFile,
                    File graphicFile,
                    File wavFile,
                    File subtitleFile) {

                try {
                    if (mp3File != null && mp3File.exists()) {
                        LOG.info("Dropped audio file: " + mp3File.getAbsolutePath()); // NON-NLS
                        openMp3File(mp3File);
                    }

                    if (chapterFile != null && chapterFile.exists()) {
                        LOG.info("Dropped chapters file: " + chapterFile.getAbsolutePath()); // NON-NLS
                        openChapterFile(chapterFile);
                    }

                    // Reading the image can throw IOException, which jumps to the catch below and
                    // skips the WAV and subtitle steps of the same drop.
                    if (graphicFile != null) {
                        ImageData imageBlob = FileUtilities.readImage(graphicFile.getAbsolutePath());

                        // On the Common tab the image goes to the chapters editor; on the tag tab
                        // it becomes the cover, but only when an MP3 source file is loaded and
                        // exists.
                        if (tabs.getSelectedIndex() == 0) {
                            LOG.info(
                                    "Dropped graphics file on chapters' table: " + graphicFile.getAbsolutePath()); // NON-NLS
                            metadataEditor.dropImage(imageBlob);
                        }
                        else {
                            if (getEntity().getSourceMp3File() != null && getEntity().getSourceMp3File().exists()) {
                                LOG.info(
                                        "Dropped graphics file on tag's editor: " + graphicFile.getAbsolutePath()); // NON-NLS
                                tagEditor.updateCover(imageBlob);
                            }
                            else {
                                LOG.info("Dropping on tag's editor cancelled, editor is disabled."); // NON-NLS
                            }
                        }
                    }

                    // Unlike audio and chapter files, a dropped WAV is not checked for existence
                    // here.
                    if (wavFile != null) {
                        openWavFile(wavFile);
                    }

                    // Subtitles are loaded only when an MP3 source is already set on the entity;
                    // otherwise the dropped file is ignored without a message.
                    if (subtitleFile != null && getEntity().getSourceMp3File() != null) {
                        openSubtitlesFile(subtitleFile);
                    }
                }
                catch (IOException e) {
                    LOG.log(Level.SEVERE, "Drag'n'drop problem", e); // NON-NLS
                }
            }
        };
    }

    /**
     * The listener lambda reads the metadataEditor field when it fires, not when it is created, so
     * it works even though that editor is built after this method.
     */
    private Component createTagEditor() {
        tagEditor = new TagEditor();
        tagEditor.setTagEditorListener(
                () -> metadataEditor.updateTextPreviews());

        return tagEditor;
    }

    private JComponent createFilesPanel() {
        // The show-subtitles action is handed to the file panel, which receives it as its only
        // extra action.
        fileEditor = new FileEditor(Collections.singletonList(getShowSubtitlesFrameAction()));
        return fileEditor;
    }

    private JComponent createMetadataEditor() {
        metadataEditor = new MetadataEditor(new BorderLayout());
        // Requires fileEditor to exist, so createFilesPanel must run first.
        metadataEditor.setFileEditor(fileEditor);
        return metadataEditor;
    }


    /**
     * Binds shortcuts on the menu bar and keeps each returned KeyStroke so it can be shown both as
     * a menu accelerator and in tooltips; S and O with Ctrl act on chapters files, and with
     * Ctrl+Shift on MP3 files.
     */
    private JMenuBar createMenu() {
        JMenuBar bar = new JMenuBar();

        KeyStroke saveMetadataKeyStroke = GUIUtils.installAction(bar, metadataEditor.getSaveMetadataAction(),
                KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, "SAVE_METADATA_FILE"); // NON-NLS

        KeyStroke openMetadataKeyStroke = GUIUtils.installAction(bar, getOpenMetadataAction(),
                KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK, "OPEN_METADATA_FILE"); // NON-NLS

        KeyStroke saveMp3KeyStroke = GUIUtils.installAction(bar, getSaveMp3Action(),
                KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, "SAVE_MP3_FILE"); // NON-NLS

        KeyStroke openMp3KeyStroke = GUIUtils.installAction(bar, getOpenMp3Action(),
               KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, "OPEN_MP3_FILE"); // NON-NLS

        // Function keys F5 to F10 drive playback and marker insertion, with no modifier, so they
        // work while text fields have focus only if the bar binding reaches them.
        KeyStroke prevChapter = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getPreviousAction(),
               KeyEvent.VK_F5, 0, "PLAY_PREV");

        KeyStroke skipBackward = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getSkipBackwardAction(),
               KeyEvent.VK_F6, 0, "SKIP_BACKWARD");

        KeyStroke playPause = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getPlayPauseAction(),
               KeyEvent.VK_F7, 0, "PLAY_PAUSE");

        KeyStroke skipForward = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getSkipForwardAction(),
               KeyEvent.VK_F8, 0, "SKIP_FORWARD");

        KeyStroke nextChapter = GUIUtils.installAction(bar, fileEditor.getPlayerPanel().getNextAction(),
               KeyEvent.VK_F9, 0, "PLAY_NEXT");

        KeyStroke insertChapter = GUIUtils.installAction(bar, fileEditor.getInsertMarkerAction(),
               KeyEvent.VK_F10, 0, "INSERT_CHAPTER");

        KeyStroke helpKeyStroke = GUIUtils.installAction(bar, getAboutAction(),
               KeyEvent.VK_F1, 0, "ABOUT_DIALOG");

        // update short description

        updateShortDescription(fileEditor.getPlayerPanel().getPreviousAction(), prevChapter);
        // Runs once, since createMenu is called once; calling it again would append the shortcut
        // to the tooltip a second time.
        updateShortDescription(fileEditor.getPlayerPanel().getSkipBackwardAction(), skipBackward);
        updateShortDescription(fileEditor.getPlayerPanel().getPlayPauseAction(), playPause);
        updateShortDescription(fileEditor.getPlayerPanel().getSkipForwardAction(), skipForward);
        updateShortDescription(fileEditor.getPlayerPanel().getNextAction(), nextChapter);
        updateShortDescription(fileEditor.getInsertMarkerAction(), insertChapter);

        recentFileMenu = new JMenu("Recent files"); // NON-NLS
        recentFileMenu.setEnabled(false);

        JMenu fileMenu = new JMenu("File"); // NON-NLS
        bar.add(fileMenu);

        fileMenu.add(new JMenuItem(getNewSessionAction()));
        fileMenu.addSeparator();

        fileMenu.add(GUIUtils.buildMenu(getOpenMp3Action(), openMp3KeyStroke));
        fileMenu.add(GUIUtils.buildMenu(getSaveMp3Action(), saveMp3KeyStroke));
        // Normalizing on save needs the FFmpeg binary, so the entry is only added when that file
        // exists; the action itself is still created and toggled by enableGui.
        if (VideoUtils.checkFFMPEGFile().exists()) {
            fileMenu.add(new JMenuItem(getSaveAndNormalizeMp3Action()));
        }

        fileMenu.addSeparator();

        fileMenu.add(GUIUtils.buildMenu(getOpenMetadataAction(), openMetadataKeyStroke));
        fileMenu.add(GUIUtils.buildMenu(metadataEditor.getSaveMetadataAction(), saveMetadataKeyStroke));

        fileMenu.addSeparator();

        fileMenu.add(new JMenuItem(getOpenSubtitlesAction()));
        fileMenu.add(new JMenuItem(getSaveSubtitlesAction()));

        fileMenu.addSeparator();

        // The recent submenu is shown only when the manager can persist its list.
        if (RecentFileManager.getInstance().storeSupported()) {
            fileMenu.add(recentFileMenu);
            fileMenu.addSeparator();
        }

        // Video presets likewise appear only when the FFmpeg binary is present.
        if (VideoUtils.checkFFMPEGFile().exists()) {
            JMenu videoMenu = new JMenu("Create video from MP3 file"); // NON-NLS
            for (Action action : getPresetActions()) {
                videoMenu.add(new JMenuItem(action));
            }

            fileMenu.add(videoMenu);
            fileMenu.addSeparator();
        }

        fileMenu.add(new JMenuItem(getExitAction()));



        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(new JMenuItem(getHomepageAction()));
        helpMenu.add(new JMenuItem(getCheckUpdateAction()));
        helpMenu.addSeparator();
        helpMenu.add(GUIUtils.buildMenu(getAboutAction(), helpKeyStroke));

        bar.add(helpMenu);

        return bar;
    }


    /**
     * Appends the accelerator text in parentheses to an existing tooltip; actions with no tooltip
     * are left unchanged rather than given one.
     */
    private void updateShortDescription(Action action, KeyStroke keyStroke) {
        String shortDescription = (String) action.getValue(Action.SHORT_DESCRIPTION);

        if (shortDescription != null) {
            shortDescription += " (" + GUIUtils.getAccelerator(keyStroke) + ")";
            action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
        }
    }

    /**
     * The chooser starts in the last recent file's location and, with the accept-all filter turned
     * off, lists only .mp3 files.
     */
    public Action getOpenMp3Action() {
        if (openMp3Action == null) {
            openMp3Action =
                    new AbstractAction("Open MP3 file...") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
                            fc.setDialogTitle("Open mp3 file..."); // NON-NLS
                            fc.setFileFilter(
                                    new FileNameExtensionFilter("Mp3 files", "mp3")); // NON-NLS
                            fc.setAcceptAllFileFilterUsed(false);
                            int option = fc.showOpenDialog(ChapterCreatorFrame.this);
                            // A cancelled dialog or no selection does nothing.
                            if (option == JFileChooser.APPROVE_OPTION
                                    && fc.getSelectedFile() != null) {
                                openMp3File(fc.getSelectedFile());
                            }
                        }
                    };
        }

        return openMp3Action;
    }

    /**
     * The accept-all filter stays available here, so any file can be chosen and handed to the
     * subtitle reader.
     */
    public Action getOpenSubtitlesAction() {
        if (openSubtitlesAction == null) {
            openSubtitlesAction =
                    new AbstractAction("Open subtitles file...") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
                            fc.setDialogTitle("Open subtitles file..."); // NON-NLS
                            fc.setFileFilter(
                                    new FileNameExtensionFilter("Subtitles files", "srt")); // NON-NLS
                            int option = fc.showOpenDialog(ChapterCreatorFrame.this);
                            if (option == JFileChooser.APPROVE_OPTION
                                    && fc.getSelectedFile() != null) {
                                openSubtitlesFile(fc.getSelectedFile());
                            }
                        }
                    };
        }

        return openSubtitlesAction;
    }


    /**
     * The chapters chooser also offers WAV files, which are routed to the WAV reader by extension.
     */
    public Action getOpenMetadataAction() {
        if (openMetadataAction == null) {
            openMetadataAction =
                    new AbstractAction("Open chapters file...") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
                            fc.setDialogTitle("Open chapters file..."); // NON-NLS
                            fc.setFileFilter(
                                    new FileNameExtensionFilter("Chapters files", "txt", "csv", "json", "xml", "wav")); // NON-NLS
                            int option = fc.showOpenDialog(ChapterCreatorFrame.this);
                            if (option == JFileChooser.APPROVE_OPTION
                                    && fc.getSelectedFile() != null) {
                                File metadataFile = fc.getSelectedFile();

                                // The extension helper is compared against ".wav" including the
                                // dot; every other extension goes to the chapters reader.
                                if (".wav".equals(FileUtilities.extension(metadataFile.getName(), ""))) { // NON-NLS
                                    openWavFile(metadataFile);
                                }
                                else {
                                    openChapterFile(metadataFile);
                                }
                            }
                        }
                    };
        }

        return openMetadataAction;
    }

    /**
     * Writes the MP3 only when the entity's source file is set and still exists; otherwise the
     * call does nothing.
     */
    private void saveAction(boolean askForNormalization) {
        File sourceMp3File = getEntity().getSourceMp3File();

        if (sourceMp3File != null && sourceMp3File.exists()) {
            NormalizationOptions options;

            try {
                // Default options used when no loudness dialog is shown, for example when FFmpeg
                // is missing or the plain save action was chosen.
                options = new NormalizationOptions("", false);

                if (VideoUtils.checkFFMPEGFile().exists() && askForNormalization) {
                    LoudnessDialog dialog = new LoudnessDialog(tabs, sourceMp3File);
                    dialog.setVisible(true);

                    // Any result other than 1 aborts the save before anything is built or written.
                    if (dialog.getResult() != 1) {
                        return;
                    }

                    options = dialog.getLoudnessProfile();
                }

                // Chapters come from the chapters editor and are combined with the tag editor's
                // fields; a parse failure stops the save with a message.
                IChapterParseResult data = tagEditor.buildData(metadataEditor.getChaptersData());

                Mp3Saver saver = new Mp3Saver(this, options);
                saver.save(data, sourceMp3File);
            }
            catch (ChapterParseException ex) {
                LOG.log(Level.WARNING, "Parsing exception", ex); // NON-NLS
                JOptionPane.showMessageDialog(this, "Metadata contains some errors."); // NON-NLS

                return;
            }
            catch (IOException ex) {
                LOG.log(Level.WARNING, "Loudness dialog exception", ex); // NON-NLS
                JOptionPane.showMessageDialog(this, "Cannot create loudness control dialog!"); // NON-NLS

                return;
            }
        }
    }

    /**
     * Saving reads the subtitles held by the subtitles frame, creating that frame if needed.
     */
    public Action getSaveSubtitlesAction() {
        if (saveSubtitlesAction == null) {
            saveSubtitlesAction =
                    new AbstractAction("Save subtitles file...") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            SubtitlesSaver saver = new SubtitlesSaver();
                            saver.save(getSubtitlesFrame());
                        }
                    };
        }

        return saveSubtitlesAction;
    }

    public Action getSaveMp3Action() {
        if (saveMp3Action == null) {
            saveMp3Action =
                    new AbstractAction("Save MP3 file...") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Both save actions share saveAction; the flag only controls whether
                            // the loudness dialog may be offered.
                            saveAction(false);
                        }
                    };
        }
        return saveMp3Action;
    }

    public Action getSaveAndNormalizeMp3Action() {
        if (saveAndNormalizeMp3Action == null) {
            saveAndNormalizeMp3Action =
                    new AbstractAction("Save and normalize MP3 file...") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // With FFmpeg missing this behaves like the plain save, since
                            // saveAction skips the dialog.
                            saveAction(true);
                        }
                    };
        }
        return saveAndNormalizeMp3Action;
    }

    public Action getExitAction() {
        if (exitAction == null) {
            exitAction =
                    new AbstractAction("Exit") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            LOG.info("Stopping Chapters Creator..."); // NON-NLS

                            // Playback is stopped and the window hidden before the JVM is
                            // terminated.
                            fileEditor.getPlayerPanel().stop();
                            setVisible(false);

                            System.exit(0);
                        }
                    };
        }

        return exitAction;
    }

    /**
     * Asks for confirmation first; only a Yes answer clears the session.
     */
    private Action getNewSessionAction() {
        if (newSessionAction == null) {
            newSessionAction =
                    new AbstractAction("Clear all") { // NON-NLS
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (JOptionPane.showConfirmDialog(
                                            ChapterCreatorFrame.this,
                                            "Are you sure to clear all data in this session?", // NON-NLS
                                            "Clear all", // NON-NLS
                                            JOptionPane.YES_NO_OPTION)
                                    == JOptionPane.YES_OPTION) {

                                clearAllData();
                            }
                        }
                    };
        }
        return newSessionAction;
    }

    /**
     * Creates video file using given parameters.
     * @param parameters video parameters
     */
    private void createVideo(VideoParameters parameters) {
        // A fresh entity is filled from the editors, so the video uses the current, possibly
        // unsaved, chapters, cover and tags; the shared entity supplies only the MP3 source.
        ChapterEntity entity = new ChapterEntity();
        try {
            IChapterParseResult result = tagEditor.buildData(metadataEditor.getChaptersData());
            entity.setChapters(result.getChapters());
            entity.setCoverImageData(result.getImageData());
            entity.setProperties(result.getProperties());
            // Preset actions are enabled only when an MP3 is loaded, so the source file read here
            // is expected to be set when the dialog later logs its path.
            entity.setSourceMp3File(getEntity().getSourceMp3File());
        } catch (ChapterParseException ex) {
            LOG.log(Level.WARNING, "Parsing error", ex); // NON-NLS
            JOptionPane.showMessageDialog(this, "Cannot build from current data!", "Create video", JOptionPane.ERROR_MESSAGE); // NON-NLS
            return;
        }

        JFileChooser fc = GUIUtils.createFileChooser(
                RecentFileManager.getInstance().getLastFile(),
                new FileNameExtensionFilter("Video files", "mp4"), false, ".mp4"); // NON-NLS
        fc.setDialogTitle(String.format("Create %s video file...", parameters.toString())); // NON-NLS
        int option = fc.showSaveDialog(this);

        // The window is disabled while the video dialog is shown and re-enabled once setVisible
        // returns.
        if (option == JFileChooser.APPROVE_OPTION
                && fc.getSelectedFile() != null) {
            enableGui(false);
            LOG.info("Starting video dialog for file " + entity.getSourceMp3File().getAbsolutePath()); // NON-NLS
            VideoDialog dialog = new VideoDialog(this, entity, fc.getSelectedFile(), parameters);
            dialog.setVisible(true);
            enableGui(true);
        }
    }

    /**
     * Queued on the Swing event thread, so the reset runs after the current event finishes.
     */
    private void clearAllData() {
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        LOG.info("Clearing all controls..."); // NON-NLS

                        // The player is released first, then every entity field except length is
                        // reset, and the properties map is cleared in place rather than replaced.
                        fileEditor.getPlayerPanel().updateFile(null);
                        getEntity().setCoverImageData(null);
                        getEntity().setChapters(null);
                        getEntity().setSourceMp3File(null);
                        getEntity().setSourceMetadataFile(null);
                        getEntity().setChapterText("");
                        getEntity().setMp3Info("");
                        getEntity().getProperties().clear();

                        // Passing true also resets the tag editor's cover and fields from the now
                        // empty entity.
                        entityToGUI(true);
                    }
                });
    }

    /**
     * Lazily creates the entity so callers never receive null; the same instance lasts for the
     * life of the window.
     */
    public ChapterEntity getEntity() {
        if (entity == null) {
            entity = new ChapterEntity();
        }

        return entity;
    }

    /**
     * Enable/disable GUI elements.
     *
     * @param enable enable flag
     */
    @Override
    public void enableGui(boolean enable) {
        // MP3-dependent items need both the enable flag and a loaded source; for example enable
        // true with no MP3 leaves only the open actions and the chapters editor active.
        boolean mp3FileLoaded = enable && getEntity().getSourceMp3File() != null;
        getOpenMp3Action().setEnabled(enable);
        getOpenMetadataAction().setEnabled(enable);
        getSaveMp3Action().setEnabled(mp3FileLoaded);
        getSaveAndNormalizeMp3Action().setEnabled(mp3FileLoaded);
        getOpenSubtitlesAction().setEnabled(mp3FileLoaded);
        // Saving subtitles additionally needs at least one subtitle in the frame; this call
        // creates the subtitles frame if it does not yet exist.
        getSaveSubtitlesAction().setEnabled(mp3FileLoaded && !getSubtitlesFrame().getSubtitles().isEmpty());
        getShowSubtitlesFrameAction().setEnabled(mp3FileLoaded);
        for (Action action : getPresetActions()) {
            action.setEnabled(mp3FileLoaded);
        }
        // Image save and view depend on the file panel holding an image, independent of whether an
        // MP3 is loaded.
        fileEditor.getSaveImageAction().setEnabled(enable && fileEditor.hasImage());
        fileEditor.getShowImageAction().setEnabled(enable && fileEditor.hasImage());
        fileEditor.enableGui(mp3FileLoaded);
        metadataEditor.enableGui(enable);
        tagEditor.enableGui(mp3FileLoaded);
    }

    /**
     * The file panel is always refreshed; the tag editor is refreshed only when asked, so loading
     * chapters or WAV markers leaves the current tag fields and cover untouched.
     */
    private void entityToGUI(boolean updateTagEditor) {
        fileEditor.entityToGUI(getEntity());

        if (updateTagEditor) {
            tagEditor.updateCover(getEntity().getCoverImageData());
            tagEditor.fillTagEditor(getEntity().getProperties());
        }
    }

    /**
     * Disables the window, then reads the MP3 through a worker; its done callback copies every
     * loaded field into the shared entity instead of replacing it.
     */
    private void openMp3File(File mp3File) {
        enableGui(false);
        Mp3ReadWorker worker =
                new Mp3ReadWorker(
                        new GuiListener<>(this) {
                            @Override
                            public void done(ChapterEntity result) {
                                LOG.info("Mp3 file loaded: " + mp3File); // NON-NLS
                                // The player gets the chosen file before the entity is updated.
                                fileEditor.getPlayerPanel().updateFile(mp3File);

                                getEntity().setProperties(result.getProperties());
                                getEntity().setSourceMp3File(result.getSourceMp3File());
                                getEntity().setLength(result.getLength());
                                getEntity().setChapterText(result.getChapterText());
                                getEntity().setMp3Info(result.getMp3Info());
                                getEntity().setChapters(result.getChapters());
                                getEntity().setCoverImageData(result.getCoverImageData());

                                // The entity is refreshed into all editors before super.done runs,
                                // so whatever the base listener does sees the loaded state.
                                entityToGUI(true);
                                super.done(result);

                                // The file joins the recent history only after a successful load.
                                RecentFileManager.getInstance().setLastFile(mp3File.getAbsolutePath(), true);
                            }

                            @Override
                            public void error(Exception e, String message) {
                                LOG.log(Level.SEVERE, message, e);
                                super.error(e, message);
                            }
                        },
                        mp3File);
        worker.execute();
    }

    /**
     * Only the chapter list is replaced from the WAV markers; tags, cover and source files stay as
     * they were.
     */
    private void openWavFile(File wavFile) {
        enableGui(false);

        WaveFileReadWorker worker = new WaveFileReadWorker(new GuiListener<>(this) {
            @Override
            public void done(List<Chapter> result) {
                // The log reports the marker count, for example "3 chapters" when the worker
                // returns three entries.
                LOG.info(String.format("%d chapters from WAV file loaded.", result.size())); // NON-NLS
                getEntity().setChapters(result);
                entityToGUI(false);

                super.done(result);

                RecentFileManager.getInstance().setLastFile(wavFile.getAbsolutePath(), true);
            }
        }, wavFile);

        worker.execute();
    }

    /**
     * Loaded subtitles go to the subtitles frame, which is then shown; the entity is not changed
     * and the recent history is not updated.
     */
    private void openSubtitlesFile(File subtitleFile) {
        enableGui(false);

        SubtitlesReadWorker worker = new SubtitlesReadWorker(new GuiListener<>(this) {
            @Override
            public void done(List<SubtitleEntity> result) {
                LOG.info("Subtitles file loaded: " + subtitleFile.getAbsolutePath()); // NON-NLS
                getSubtitlesFrame().updateSubtitles(result, subtitleFile);
                getSubtitlesFrame().setVisible(true);

                super.done(result);
            }
            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, message, e);
                super.error(e, message);
            }
        }, subtitleFile);

        worker.execute();
    }

    /**
     * Replaces the metadata source, properties, chapter text and chapters, leaving the MP3 source,
     * length and cover from any loaded MP3.
     */
    private void openChapterFile(File metadataFile) {
        enableGui(false);
        MetadataReadWorker worker =
                new MetadataReadWorker(
                        new GuiListener<>(this) {
                            @Override
                            public void done(ChapterEntity result) {
                                LOG.info("Chapters file loaded: " + metadataFile.getAbsolutePath()); // NON-NLS

                                getEntity().setSourceMetadataFile(result.getSourceMetadataFile());
                                getEntity().setProperties(result.getProperties());
                                getEntity().setChapterText(result.getChapterText());
                                getEntity().setChapters(result.getChapters());

                                // The tag editor keeps its fields, although the entity's
                                // properties now come from the chapters file.
                                entityToGUI(false);
                                super.done(result);

                                RecentFileManager.getInstance().setLastFile(metadataFile.getAbsolutePath(), true);
                            }

                            @Override
                            public void error(Exception e, String message) {
                                LOG.log(Level.SEVERE, message, e);
                                super.error(e, message);
                            }
                        },
                        metadataFile);
        worker.execute();
    }

    public Action getAboutAction() {
        if (aboutAction == null) {
            aboutAction = new AbstractAction("About ChaptersCreator...") { // NON-NLS
                @Override
                public void actionPerformed(ActionEvent e) {
                    AboutDialog about = new AboutDialog(ChapterCreatorFrame.this);
                    about.setVisible(true);
                }
            };
        }

        return aboutAction;
    }

    /**
     * Opens the project's home page through UpdateUtils; a failure to launch shows an error
     * dialog.
     */
    public Action getHomepageAction() {
        if (homepageAction == null) {
            homepageAction = new AbstractAction("Visit the home page") { // NON-NLS
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        UpdateUtils.goToUrl("https://podcast-tools.example/chapters/"); // NON-NLS
                    }
                    catch (IOException ex) {
                        JOptionPane.showMessageDialog(ChapterCreatorFrame.this, "Cannot open home page!", "Error", JOptionPane.ERROR_MESSAGE); // NON-NLS
                    }
                }
            };
        }

        return homepageAction;
    }

    public Action getCheckUpdateAction() {
        if (checkUpdateAction == null) {
            checkUpdateAction = new AbstractAction("Check for an update...") { // NON-NLS
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The check runs in a worker; its done callback compares the current build
                    // number with the online one.
                    UpdateChecker checker = new UpdateChecker(new GuiListener<>(ChapterCreatorFrame.this) {
                        @Override
                        public void done(BuildInfo result) {
                            super.done(result);

                            // Equal or newer local builds mean no update; for example current 12
                            // and online 12 shows the message, while online 13 opens the download
                            // page.
                            if (result.getCurrent() >= result.getOnline()) {
                                JOptionPane.showMessageDialog(ChapterCreatorFrame.this,
                                        "There is no new update to download!", "Update", JOptionPane.INFORMATION_MESSAGE); // NON-NLS
                            }
                            else {
                                try {
                                    UpdateUtils.goToUrl(UpdateUtils.DOWNLOAD_PAGE);
                                }
                                catch (IOException ex) {
                                    JOptionPane.showMessageDialog(ChapterCreatorFrame.this, "Cannot open download page!", "Error", JOptionPane.ERROR_MESSAGE); // NON-NLS
                                }
                            }
                        }
                    });

                    checker.execute();
                }
            };
        }

        return checkUpdateAction;
    }

    /**
     * Plain accessors for a flag that starts false.
     */
    public boolean isShowNormalization() {
        return showNormalization;
    }

    public void setShowNormalization(boolean showNormalization) {
        this.showNormalization = showNormalization;
    }

    /**
     * Reads the preset file relative to the working directory and builds one action per preset,
     * each holding its own copy of width, height and normalization.
     */
    public List<Action> getPresetActions() {
        if (presetActions == null) {
            try {
                // The list is assigned before reading, so a failed read leaves it non-null, empty
                // or partly filled, and the file is not read again.
                presetActions = new ArrayList<>();

                VideoConfig videoConfig = VideoConfigUtils.getVideoConfig(new File("./ffmpeg/videoconfig.json")); // NON-NLS

                for (VideoPreset preset : videoConfig.getPresets()) {
                    VideoParameters parameters = new VideoParameters();
                    parameters.setWidth(preset.getWidth());
                    parameters.setHeight(preset.getHeight());
                    parameters.setUseNormalization(preset.isUseNormalization());
                    // The action's label is the preset label, and clicking it starts video
                    // creation with that preset's parameters.
                    Action action = new AbstractAction(preset.getLabel()) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            createVideo(parameters);
                        }
                    };
                    presetActions.add(action);
                }
            } catch (IOException e) {
                // The failure is only logged; the video menu is then built from whatever presets
                // were added.
                LOG.log(Level.WARNING, "Cannot read video configuration file.", e); // NON-NLS
            }
        }

        return presetActions;
    }

    /**
     * Created once and linked to the metadata and file editors, plus a local integrator that
     * contributes the save-subtitles action and ignores subtitle selection.
     */
    private SubtitlesFrame getSubtitlesFrame() {
        if (subtitlesFrame == null) {
            subtitlesFrame = new SubtitlesFrame(this);
            subtitlesFrame.integrate(new SubtitlesIntegrator() {
                @Override
                public void subtitleSelected(SubtitleEntity subtitleEntity) {
                    // do nothing
                }

                @Override
                public List<Action> getActionsToIntegrate() {
                    return Collections.singletonList(getSaveSubtitlesAction());
                }
            });
            subtitlesFrame.integrate(metadataEditor);
            subtitlesFrame.integrate(fileEditor);
        }

        return subtitlesFrame;
    }

    private Action getShowSubtitlesFrameAction() {
        if (showSubtitlesFrameAction == null) {
            // The action has an icon and no text; its tooltip is set once below.
            showSubtitlesFrameAction = new AbstractAction("", SUBTITLES_ICON) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getSubtitlesFrame().setVisible(true);
                }
            };

            showSubtitlesFrameAction.putValue(Action.SHORT_DESCRIPTION, "Show subtitles"); // NON-NLS
        }

        return showSubtitlesFrameAction;
    }
}
