package pl.kl.tools.podcast.video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.data.SubtitleEntity;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.utils.TimeUtils;

/**
 * Reads and writes SRT subtitles.
 */
public final class SubtitleUtils {

	private static final Pattern TIMES = Pattern.compile("(\\S+)\\s+-->\\s+(\\S+).*"); // NON-NLS

	private SubtitleUtils() {
	}

	/**
	 * Reads SRT blocks: a number, "HH:MM:SS,mmm --> HH:MM:SS,mmm", text lines, a blank line.
	 *
	 * @throws IOException a block's time line cannot be read
	 */
	public static List<SubtitleEntity> parseFile(List<String> lines) throws IOException {
		List<SubtitleEntity> result = new ArrayList<>();
		int i = 0;
		while (i < lines.size()) {
			if (lines.get(i).replace("\uFEFF", "").isBlank()) {
				i++;
				continue;
			}
			// the block's number, then its times
			String timeLine = i + 1 < lines.size() ? lines.get(i + 1) : "";
			Matcher m = TIMES.matcher(timeLine.trim());
			SubtitleEntity entity = new SubtitleEntity();
			try {
				if (!m.matches()) {
					throw new ChapterParseException(timeLine);
				}
				entity.setStartPosition(TimeUtils.toMillis(m.group(1)));
				entity.setEndPosition(TimeUtils.toMillis(m.group(2)));
			} catch (ChapterParseException e) {
				throw new IOException("Bad subtitle time line " + (i + 2) + ": " + timeLine, e); // NON-NLS
			}
			List<String> text = new ArrayList<>();
			for (i += 2; i < lines.size() && !lines.get(i).isBlank(); i++) {
				text.add(lines.get(i));
			}
			entity.setContent(String.join("\n", text));
			result.add(entity);
		}
		return result;
	}

	/**
	 * Writes the subtitles as SRT lines, numbered from 1.
	 */
	public static List<String> toLines(List<SubtitleEntity> subtitles) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < subtitles.size(); i++) {
			SubtitleEntity s = subtitles.get(i);
			lines.add(String.valueOf(i + 1));
			lines.add(TimeUtils.toText(s.getStartPosition(), ',') + " --> " + TimeUtils.toText(s.getEndPosition(), ',')); // NON-NLS
			lines.addAll(List.of(s.getContent().split("\n")));
			lines.add("");
		}
		return lines;
	}
}
