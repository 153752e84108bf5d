/*
 * Converts between chapter lists and the text of four file formats. parse takes a file's lines and
 * its extension and builds Chapter objects per format: whitespace-split text, comma-split CSV, a
 * JSON object with a chapters array, or Podlove simple chapters XML. It sorts them by start and
 * returns them with the top-level JSON string fields as properties. write turns them back into
 * lines for the same extensions, with times as TimeUtils text except JSON, which uses seconds. Bad
 * input or an unknown extension becomes ChapterParseException.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.GsonBuilder;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.TimeUtils;

/**
 * Reads and writes chapters files: ".txt", ".csv", ".json" and ".xml" (Podlove simple chapters).
 */
public final class ChapterParser {

	/** The extensions it reads and writes, in the order the editor shows them. */
	public static final String[]	EXTENSIONS	= { ".txt", ".csv", ".json", ".xml" };	// NON-NLS

	/**
	 * A line equal to this, ignoring case and outer spaces, is skipped as a header in parse; write
	 * puts it first.
	 */
	private static final String		CSV_HEADER	= "Start,Title";						// NON-NLS
	private static final String		PSC			= "http://podlove.org/simple-chapters";	// NON-NLS

	private ChapterParser() {
	}

	/**
	 * Reads the lines of a chapters file of the given extension; the chapters come sorted by
	 * start.
	 */
	public static IChapterParseResult parse(String extension, List<String> lines) throws ChapterParseException {
		List<Chapter> chapters = new ArrayList<>();
		Properties properties = new Properties();
		// The extension must match exactly, with its dot and in lower case: ".TXT" falls to the
		// default and throws.
		switch (extension) {
			case ".txt": // NON-NLS
				for (String line : lines) {
					if (!line.isBlank()) {
						// "00:01:30.500 Intro part" gives the time "00:01:30.500" and the title
						// "Intro part"; a line with only a time gets an empty title.
						String[] parts = line.trim().split("\\s+", 2); // NON-NLS
						chapters.add(chapter(parts[0], parts.length > 1 ? parts[1] : "", line));
					}
				}
				break;
			case ".csv": // NON-NLS
				for (String line : lines) {
					if (!line.isBlank() && !CSV_HEADER.equalsIgnoreCase(line.trim())) {
						// Only the first comma splits time from title, so later commas stay in the
						// title.
						int comma = line.indexOf(',');
						if (comma < 0) {
							throw new ChapterParseException("Cannot read line: " + line); // NON-NLS
						}
						String title = line.substring(comma + 1).trim();
						// Quoted titles are unwrapped and their doubled quotes undone, reversing
						// write: "Say ""hi""" becomes Say "hi". A title of a single quote
						// character is kept as it is.
						if (title.length() > 1 && title.startsWith("\"") && title.endsWith("\"")) {
							title = title.substring(1, title.length() - 1).replace("\"\"", "\"");
						}
						chapters.add(chapter(line.substring(0, comma), title, line));
					}
				}
				break;
			case ".json": // NON-NLS
				parseJson(String.join("\n", lines), chapters, properties);
				break;
			case ".xml": // NON-NLS
				parseXml(String.join("\n", lines), chapters);
				break;
			default:
				throw new ChapterParseException("Unknown chapters file type: " + extension); // NON-NLS
		}
		// Sorted whatever the file order; List.sort is stable, so chapters with the same start
		// keep their file order.
		chapters.sort(Comparator.comparingInt(Chapter::getStartTime));
		// Only JSON fills the properties; the other formats return them empty, and no format
		// supplies an image.
		return new ChapterParseResult(chapters, properties, null);
	}

	/**
	 * Wraps the time error so the message names the whole source line, with the TimeUtils error as
	 * its cause.
	 */
	private static Chapter chapter(String time, String title, String source) throws ChapterParseException {
		Chapter chapter = new Chapter();
		try {
			chapter.setStartTime(TimeUtils.toMillis(time));
		} catch (ChapterParseException e) {
			throw new ChapterParseException("Cannot read: " + source, e); // NON-NLS
		}
		chapter.setTitle(title);
		return chapter;
	}

	private static void parseJson(String text, List<Chapter> chapters, Properties properties)
			throws ChapterParseException {
		try {
			JsonObject root = JsonParser.parseString(text).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : root.entrySet()) {
				// Only top-level string values become properties; numbers, objects and the
				// chapters array are skipped.
				if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
					properties.setProperty(e.getKey(), e.getValue().getAsString());
				}
			}
			// A missing chapters member gives null here, and iterating it throws
			// NullPointerException, which the outer catch reports as a parse error.
			for (JsonElement element : root.getAsJsonArray("chapters")) { // NON-NLS
				JsonObject o = element.getAsJsonObject();
				try {
					Chapter chapter = new Chapter();
					// startTime is in decimal seconds: 90.5 becomes 90500 ms, and digits past the
					// milliseconds are dropped by intValue.
					chapter.setStartTime(o.get("startTime").getAsBigDecimal().movePointRight(3).intValue()); // NON-NLS
					chapter.setTitle(o.has("title") ? o.get("title").getAsString() : ""); // NON-NLS
					chapters.add(chapter);
				} catch (RuntimeException e) {
					// A missing or non-numeric startTime ends the whole parse, with the offending
					// object in the message.
					throw new ChapterParseException("Cannot read: " + o, e); // NON-NLS
				}
			}
		} catch (JsonParseException | IllegalStateException | NullPointerException e) {
			throw new ChapterParseException("Cannot read JSON chapters: " + e.getMessage(), e); // NON-NLS
		}
	}

	private static void parseXml(String text, List<Chapter> chapters) throws ChapterParseException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Needed for getElementsByTagNameNS: chapters are matched by the Podlove namespace,
			// not by the psc prefix, so any prefix bound to it works and chapter elements outside
			// it are ignored.
			factory.setNamespaceAware(true);
			NodeList nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)))
					.getElementsByTagNameNS(PSC, "chapter"); // NON-NLS
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				// Missing attributes read as empty strings, so a chapter without a start fails in
				// TimeUtils and one without a title gets an empty title.
				chapters.add(chapter(e.getAttribute("start"), e.getAttribute("title"), // NON-NLS
						"<psc:chapter start=\"" + e.getAttribute("start") + "\" title=\"" + e.getAttribute("title") + "\"/>")); // NON-NLS
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ChapterParseException("Cannot read XML chapters: " + e.getMessage(), e); // NON-NLS
		}
	}

	/**
	 * Writes the chapters (and, for ".json", the properties) as the text of the given extension.
	 */
	public static List<String> write(IChapterParseResult data, String extension) throws ChapterParseException {
		// The lines carry no line endings; they are joined elsewhere.
		List<String> lines = new ArrayList<>();
		switch (extension) {
			case ".txt": // NON-NLS
				for (Chapter c : data.getChapters()) {
					lines.add(TimeUtils.toText(c.getStartTime()) + " " + title(c));
				}
				break;
			case ".csv": // NON-NLS
				lines.add(CSV_HEADER);
				for (Chapter c : data.getChapters()) {
					// Titles are always quoted, with inner quotes doubled, which parse undoes: a
					// "b" is written as "a ""b""".
					lines.add(TimeUtils.toText(c.getStartTime()) + ",\"" + title(c).replace("\"", "\"\"") + "\"");
				}
				break;
			case ".json": // NON-NLS
				JsonObject root = new JsonObject();
				// A property named version replaces this value, since addProperty overwrites an
				// existing member.
				root.addProperty("version", "1.2.0"); // NON-NLS
				for (String key : data.getProperties().stringPropertyNames()) {
					root.addProperty(key, data.getProperties().getProperty(key));
				}
				JsonArray array = new JsonArray();
				for (Chapter c : data.getChapters()) {
					JsonObject o = new JsonObject();
					// Milliseconds back to seconds: 90500 becomes 90.5, the form parseJson reads.
					o.addProperty("startTime", c.getStartTime() / 1000.0); // NON-NLS
					o.addProperty("title", title(c)); // NON-NLS
					array.add(o);
				}
				root.add("chapters", array); // NON-NLS
				// The pretty-printed JSON is split at line breaks to fit the list-of-lines result.
				lines.addAll(List.of(new GsonBuilder().setPrettyPrinting().create().toJson(root).split("\n")));
				break;
			case ".xml": // NON-NLS
				lines.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); // NON-NLS
				lines.add("<psc:chapters version=\"1.2\" xmlns:psc=\"" + PSC + "\">"); // NON-NLS
				for (Chapter c : data.getChapters()) {
					// Only &, the double quote and < are escaped, which covers a double-quoted
					// attribute value; the start uses TimeUtils text, which parseXml reads back.
					lines.add("  <psc:chapter start=\"" + TimeUtils.toText(c.getStartTime()) + "\" title=\"" // NON-NLS
							+ title(c).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>");
				}
				lines.add("</psc:chapters>"); // NON-NLS
				break;
			default:
				throw new ChapterParseException("Unknown chapters file type: " + extension); // NON-NLS
		}
		return lines;
	}

	/**
	 * Null titles are written as empty text in every format.
	 */
	private static String title(Chapter c) {
		return c.getTitle() == null ? "" : c.getTitle();
	}
}
