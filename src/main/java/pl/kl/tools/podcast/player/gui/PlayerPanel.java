package pl.kl.tools.podcast.player.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import com.mpatric.mp3agic.Mp3File;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.TimeUtils;

/**
 * Plays an MP3 (JLayer's decoder through Java Sound): a position slider, the time and a row of
 * controls.
 */
public class PlayerPanel extends JPanel {

	private static final Logger		LOG			= Logger.getLogger(PlayerPanel.class.getName());

	public static final ImageIcon	MARKER_ICON	= new ImageIcon(PlayerPanel.class.getResource("res/marker.png")); // NON-NLS

	private static final int		SKIP		= 10000;
	/** Previous chapter goes back past the current one when pressed this soon after its start. */
	private static final int		REPLAY		= 1000;

	private final JSlider			slider		= new JSlider(0, 0, 0);
	private final JLabel			timeLabel	= new JLabel();
	private final JPanel			controls	= new JPanel(new FlowLayout(FlowLayout.LEFT));

	private File					file;
	private long					length		= -1;
	private List<Chapter>			chapters	= new ArrayList<>();
	private volatile int			position;
	/** The running playback; playback ends as soon as this no longer names it. */
	private volatile Thread			playback;
	private boolean					updatingSlider;

	private Action					previousAction;
	private Action					nextAction;
	private Action					skipBackwardAction;
	private Action					skipForwardAction;
	private Action					playPauseAction;

	public PlayerPanel() {
		super(new BorderLayout(4, 4));
		JPanel positionPanel = new JPanel(new BorderLayout(8, 0));
		positionPanel.add(slider);
		positionPanel.add(timeLabel, BorderLayout.EAST);
		add(positionPanel, BorderLayout.NORTH);
		add(controls);
		controls.add(createButton(getPreviousAction()));
		controls.add(createButton(getSkipBackwardAction()));
		controls.add(createButton(getPlayPauseAction()));
		controls.add(createButton(getSkipForwardAction()));
		controls.add(createButton(getNextAction()));
		slider.addChangeListener(e -> {
			if (!updatingSlider && !slider.getValueIsAdjusting() && slider.getValue() != position) {
				setCurrentPosition(slider.getValue());
			}
		});
		updateFile(null);
	}

	public JButton createButton(Action action) {
		JButton button = new JButton(action);
		button.setFocusable(false);
		return button;
	}

	public void addControl(JComponent control) {
		controls.add(control);
	}

	/**
	 * Stops and loads another file; null clears the player.
	 */
	public void updateFile(File newFile) {
		stop();
		file = newFile;
		length = -1;
		if (newFile != null) {
			try {
				length = new Mp3File(newFile).getLengthInMilliseconds();
			} catch (Exception e) {
				LOG.log(Level.WARNING, "Cannot read " + newFile, e); // NON-NLS
				file = null;
			}
		}
		updatingSlider = true;
		slider.setMaximum((int) Math.max(0, length));
		updatingSlider = false;
		for (Action action : new Action[] { getPreviousAction(), getNextAction(), getSkipBackwardAction(),
				getSkipForwardAction(), getPlayPauseAction() }) {
			action.setEnabled(file != null);
		}
		showPosition();
	}

	public void updateChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}

	/**
	 * Stops the playback and goes back to the start.
	 */
	public void stop() {
		pause();
		position = 0;
		showPosition();
	}

	public int getCurrentPosition() {
		return position;
	}

	/**
	 * Moves to the position (ms); a playback goes on from there.
	 */
	public void setCurrentPosition(int newPosition) {
		boolean playing = isPlaying();
		pause();
		position = (int) Math.max(0, Math.min(newPosition, Math.max(0, length)));
		showPosition();
		if (playing) {
			play();
		}
	}

	/**
	 * @return the length in ms, negative without a file
	 */
	public long getMp3LengthInMillis() {
		return length;
	}

	private boolean isPlaying() {
		return playback != null;
	}

	private void play() {
		if (file == null || isPlaying()) {
			return;
		}
		File playedFile = file;
		int from = position;
		Thread thread = new Thread(() -> decode(playedFile, from), "Player"); // NON-NLS
		thread.setDaemon(true);
		playback = thread;
		getPlayPauseAction().putValue(Action.NAME, "Pause"); // NON-NLS
		thread.start();
	}

	private void pause() {
		playback = null;
		getPlayPauseAction().putValue(Action.NAME, "Play"); // NON-NLS
	}

	/**
	 * Decodes from the position and writes to the sound line, no faster than real time, while
	 * this thread is the playback.
	 */
	private void decode(File playedFile, int from) {
		Thread self = Thread.currentThread();
		SourceDataLine line = null;
		try (InputStream in = new BufferedInputStream(new FileInputStream(playedFile))) {
			Bitstream bitstream = new Bitstream(in);
			Decoder decoder = new Decoder();
			double ms = 0;
			double first = 0;
			long started = 0;
			Header header;
			while (playback == self && (header = bitstream.readFrame()) != null) {
				if (ms + header.ms_per_frame() <= from) {
					// frames before the position are skipped undecoded
					ms += header.ms_per_frame();
					bitstream.closeFrame();
					continue;
				}
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				if (line == null) {
					AudioFormat format = new AudioFormat(decoder.getOutputFrequency(), 16,
							decoder.getOutputChannels(), true, false);
					line = AudioSystem.getSourceDataLine(format);
					line.open(format);
					line.start();
					first = ms;
					started = System.currentTimeMillis();
				}
				byte[] bytes = new byte[samples.getBufferLength() * 2];
				for (int i = 0; i < samples.getBufferLength(); i++) {
					short s = samples.getBuffer()[i];
					bytes[2 * i] = (byte) s;
					bytes[2 * i + 1] = (byte) (s >> 8);
				}
				line.write(bytes, 0, bytes.length);
				ms += header.ms_per_frame();
				long ahead = (long) (ms - first) - (System.currentTimeMillis() - started);
				if (ahead > 500) {
					Thread.sleep(ahead - 500);
				}
				showPlayed(self, line, first, started);
			}
			if (playback == self && line != null) {
				line.drain();
				showPlayed(self, line, first, started);
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Playback failed", e); // NON-NLS
		} finally {
			if (line != null) {
				line.stop();
				line.close();
			}
			SwingUtilities.invokeLater(() -> {
				if (playback == self) {
					pause();
				}
			});
		}
	}

	/**
	 * The position is what the line has played, no more than the time since it started (a line
	 * may take the sound faster than it plays it) and never past the length.
	 */
	private void showPlayed(Thread self, SourceDataLine line, double first, long started) {
		long played = Math.min(line.getMicrosecondPosition() / 1000, System.currentTimeMillis() - started);
		int newPosition = (int) Math.min(length, first + played);
		// set on the event thread, so a pause or a seek there is never overwritten
		SwingUtilities.invokeLater(() -> {
			if (playback == self) {
				position = newPosition;
				showPosition();
			}
		});
	}

	private void showPosition() {
		updatingSlider = true;
		// the slider stays where the user holds it, to seek there on release
		if (!slider.getValueIsAdjusting()) {
			slider.setValue(position);
		}
		updatingSlider = false;
		timeLabel.setText(TimeUtils.toText(position) + " / " + TimeUtils.toText(Math.max(0, length)));
	}

	private Action createAction(String name, String tooltip, Runnable runnable) {
		Action action = new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				runnable.run();
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, tooltip);
		return action;
	}

	public Action getPlayPauseAction() {
		if (playPauseAction == null) {
			playPauseAction = createAction("Play", "Play/Pause", () -> { // NON-NLS
				if (isPlaying()) {
					pause();
				} else {
					play();
				}
			});
		}
		return playPauseAction;
	}

	public Action getSkipBackwardAction() {
		if (skipBackwardAction == null) {
			skipBackwardAction = createAction("-10 s", "Skip backward 10 s", // NON-NLS
					() -> setCurrentPosition(position - SKIP));
		}
		return skipBackwardAction;
	}

	public Action getSkipForwardAction() {
		if (skipForwardAction == null) {
			skipForwardAction = createAction("+10 s", "Skip forward 10 s", // NON-NLS
					() -> setCurrentPosition(position + SKIP));
		}
		return skipForwardAction;
	}

	/**
	 * Goes to the start of the chapter before the position (or of the file).
	 */
	public Action getPreviousAction() {
		if (previousAction == null) {
			previousAction = createAction("Previous", "Previous chapter", () -> { // NON-NLS
				int target = 0;
				for (Chapter chapter : chapters) {
					if (chapter.getStartTime() < position - REPLAY && chapter.getStartTime() > target) {
						target = chapter.getStartTime();
					}
				}
				setCurrentPosition(target);
			});
		}
		return previousAction;
	}

	/**
	 * Goes to the start of the chapter after the position; after the last one nothing moves.
	 */
	public Action getNextAction() {
		if (nextAction == null) {
			nextAction = createAction("Next", "Next chapter", () -> { // NON-NLS
				int target = -1;
				for (Chapter chapter : chapters) {
					if (chapter.getStartTime() > position && (target < 0 || chapter.getStartTime() < target)) {
						target = chapter.getStartTime();
					}
				}
				if (target >= 0) {
					setCurrentPosition(target);
				}
			});
		}
		return nextAction;
	}
}
