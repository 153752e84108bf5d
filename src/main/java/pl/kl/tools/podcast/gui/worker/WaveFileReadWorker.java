package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.GuiWorker;

/**
 * Reads the cue markers of a WAV file as chapters, titled by their labels.
 */
public class WaveFileReadWorker extends GuiWorker<List<Chapter>> {

	private final File file;

	public WaveFileReadWorker(GuiListener<List<Chapter>> listener, File file) {
		super(listener);
		this.file = file;
	}

	@Override
	protected List<Chapter> doInBackground() throws Exception {
		long sampleRate = 0;
		Map<Integer, Long> cues = new LinkedHashMap<>();
		Map<Integer, String> labels = new HashMap<>();
		// only the chunk headers and the marker chunks are read: the audio is skipped
		try (FileChannel channel = FileChannel.open(file.toPath())) {
			ByteBuffer header = read(channel, 0, 12);
			if (header.limit() < 12 || !"RIFF".equals(id(header, 0)) || !"WAVE".equals(id(header, 8))) { // NON-NLS
				throw new IOException("Not a WAV file: " + file); // NON-NLS
			}
			long pos = 12;
			while (pos + 8 <= channel.size()) {
				header = read(channel, pos, 8);
				String id = id(header, 0);
				long chunkSize = header.getInt(4) & 0xffffffffL;
				if (pos + 8 + chunkSize > channel.size()) {
					break;
				}
				int size = (int) chunkSize;
				ByteBuffer buffer = List.of("fmt ", "cue ", "LIST").contains(id) ? read(channel, pos + 8, size) : null; // NON-NLS
				if ("fmt ".equals(id)) { // NON-NLS
					sampleRate = buffer.getInt(4) & 0xffffffffL;
				} else if ("cue ".equals(id)) { // NON-NLS
					int count = buffer.getInt(0);
					for (int i = 0; i < count && 4 + i * 24 + 24 <= size; i++) {
						int point = 4 + i * 24;
						cues.put(buffer.getInt(point), buffer.getInt(point + 20) & 0xffffffffL);
					}
				} else if ("LIST".equals(id) && size >= 4 && "adtl".equals(id(buffer, 0))) { // NON-NLS
					for (int sub = 4; sub + 8 <= size;) {
						int subSize = buffer.getInt(sub + 4);
						if ("labl".equals(id(buffer, sub)) && subSize >= 4) { // NON-NLS
							String text = new String(buffer.array(), sub + 12, subSize - 4, StandardCharsets.UTF_8);
							labels.put(buffer.getInt(sub + 8), text.replaceAll("\u0000.*", "")); // NON-NLS
						}
						sub += 8 + subSize + (subSize & 1);
					}
				}
				pos += 8 + chunkSize + (chunkSize & 1);
			}
		}
		if (sampleRate <= 0) {
			throw new IOException("No sample rate in WAV file: " + file); // NON-NLS
		}
		List<Chapter> chapters = new ArrayList<>();
		for (Map.Entry<Integer, Long> cue : cues.entrySet()) {
			Chapter chapter = new Chapter();
			chapter.setStartTime((int) (cue.getValue() * 1000 / sampleRate));
			chapter.setTitle(labels.getOrDefault(cue.getKey(), ""));
			chapters.add(chapter);
		}
		chapters.sort(Comparator.comparingInt(Chapter::getStartTime));
		return chapters;
	}

	private static ByteBuffer read(FileChannel channel, long pos, int size) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining() && channel.read(buffer, pos + buffer.position()) >= 0) {
			// until full or at the end of the file
		}
		return buffer.flip();
	}

	private static String id(ByteBuffer buffer, int pos) {
		return new String(buffer.array(), pos, 4, StandardCharsets.US_ASCII);
	}
}
