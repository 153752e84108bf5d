/*
 * Builds a WAV file by hand whose cue and LIST/adtl chunks come after a data chunk declared larger
 * than 2 GB, then checks that WaveFileReadWorker gives one chapter per cue point with its label.
 * The audio gap is made with a seek, so the file stays sparse instead of filling gigabytes.
 */
package pl.kl.tools.podcast.gui.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.mp3chapters.Chapter;

class WaveFileReadWorkerTest {

	private static byte[] chunk(String id, byte[] data) {
		// A RIFF chunk: four-letter id, little-endian length, data, plus one zero pad byte when
		// the length is odd.
		ByteBuffer b = ByteBuffer.allocate(8 + data.length + data.length % 2).order(ByteOrder.LITTLE_ENDIAN);
		return b.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data).array();
	}

	private static byte[] ints(int... values) {
		ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			b.putInt(v);
		}
		return b.array();
	}

	@Test
	void cueMarkersWithLabelsAfterDataPast2GB(@TempDir File dir) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		// The RIFF size field is left zero.
		head.write("RIFF\0\0\0\0WAVE".getBytes(StandardCharsets.US_ASCII));
		ByteBuffer fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		// PCM format 1, mono, 8000 samples per second, 16000 bytes per second, block align 2, 16
		// bits per sample.
		fmt.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		head.write(chunk("fmt ", fmt.array()));
		long audio = 0x90000000L; // declared and left sparse
		// Only the data chunk's header is written; 0x90000000 is negative as a signed int, so the
		// reader must take the length as unsigned to find the next chunk.
		head.write("data".getBytes(StandardCharsets.US_ASCII));
		head.write(ints((int) audio));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int data = 0x61746164; // "data" read as a little-endian int
		// Two cue points, each given as id, position, chunk id, chunk start, block start and
		// sample offset: id 7 at sample 160000, which is 20 s at 8000 Hz, and id 3 at sample 4000,
		// which is 500 ms.
		body.write(chunk("cue ", ints(2, 7, 0, data, 0, 0, 8000 * 20, 3, 0, data, 0, 0, 4000)));
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		list.write("adtl".getBytes(StandardCharsets.US_ASCII));
		byte[] label = "Guest\0".getBytes(StandardCharsets.US_ASCII);
		// A labl entry is the cue id followed by zero-terminated text; this one names cue 7.
		byte[] labl = new byte[4 + label.length];
		System.arraycopy(ints(7), 0, labl, 0, 4);
		System.arraycopy(label, 0, labl, 4, label.length);
		list.write(chunk("labl", labl));
		body.write(chunk("LIST", list.toByteArray()));
		File wav = new File(dir, "markers.wav");
		try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
			out.write(head.toByteArray());
			// Seeking past the header by the declared audio length puts the cue and LIST chunks
			// exactly where a reader skipping the data chunk lands.
			out.seek(head.size() + audio);
			out.write(body.toByteArray());
		}

		WaveFileReadWorker worker = new WaveFileReadWorker(null, wav);
		List<String> found = new ArrayList<>();
		for (Chapter c : worker.doInBackground()) {
			found.add(c.getStartTime() + " " + c.getTitle());
		}
		// Chapters come back sorted by start, and the unlabelled cue 3 gets an empty title.
		assertEquals(List.of("500 ", "20000 Guest"), found);
	}
}
