/*
 * Prints a value derived from the application title for build tooling: a zip file name when there
 * is no argument, the matching part for "build" or "version", and for "update" it rewrites a
 * download HTML file in place. Every case first matches the title against UpdateUtils.APP_BUILD,
 * so nothing happens unless that pattern matches.
 */
package pl.kl.tools.podcast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.gui.utils.UpdateUtils;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class VersionClass {

	private static final Pattern		VERSION_LINE	= Pattern.compile("(\\<p class=\"downloadlink\"\\>.+ )(.*), build (\\d+)"); //$NON-NLS-1$

	public static void main(String[] args) throws IOException {
		System.out.println(generateOutput(args));
	}

	public static String generateOutput(String[] args) throws IOException {
		String result = "";
		Matcher matcher = UpdateUtils.APP_BUILD.matcher(ChapterCreator.TITLE);
		if (matcher.find()) {
			if (args.length <= 0) {
				// Dots are dropped from the second group, so a value such as 3.2 yields 32.
				result = matcher.group(1) + matcher.group(2).replace(".", "") + ".zip";
			} else if ("build".equals(args[0])) {
				result = ChapterCreator.BUILD;
			} else if ("version".equals(args[0])) {
				result = matcher.group(2);
			} else if ("update".equals(args[0])) {

				// The update case needs a second argument naming the file and leaves the result
				// empty.
				updateDownloadFile(args[1], matcher.group(2), ChapterCreator.BUILD);
			}
		}
		return result;
	}

	/**
	 * Updates the version number inside the given file.
	 * 
	 * @param downloadFile   Filename of the download html file
	 * @param versionString	 App version
	 * @param build          App build
	 * @throws IOException   I/O exception while reading or writing the file
	 */
	private static void updateDownloadFile(String downloadFile, String versionString, String build)
			throws IOException {
		List<String> endLines = new ArrayList<>();
		List<String> lines = FileUtilities.readTextFile(new File(downloadFile));
		boolean modified = false;
		for (String line : lines) {
			Matcher matcher = VERSION_LINE.matcher(line);
			if (matcher.find()) {
				var sb = new StringBuffer();
				// Only lines already showing the current version are rewritten, which refreshes
				// their build number; lines with other versions stay untouched.
				if (!matcher.group(2).equals(versionString)) {
					endLines.add(line);
				} else {
					modified = true;
					// $1 keeps the link prefix, and appendTail keeps the text after the build
					// digits.
					matcher.appendReplacement(sb, "$1" + versionString + ", build " + build); //$NON-NLS-1$
					matcher.appendTail(sb);
					endLines.add(sb.toString());
				}
			} else {
				endLines.add(line);
			}
		}
		// The file is written back only when at least one line was replaced.
		if (modified) {
			FileUtilities.writeTextFile(new File(downloadFile), endLines);
		}
	}
}
