package com.nordetro.app.utils;

import android.os.Environment;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

	private Utils() {

	}

	public static String MD5(String md5) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits, and substring keeps the low two, so
				// each byte gives exactly two. For example, 0x0A gives "10a", which becomes "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			s = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}

		// Null when the MD5 algorithm is unavailable.
		return s;

	}

	/**
	 * Renders content for media tags
	 * 
	 * @param question
	 *          The text containing [audio], [video] or [youtube] tags.
	 * @param rootDir
	 *          The directory the media files are located in.
	 * @return The text with media tags replaced by player markup.
	 */
	public static String renderMedia(String question, String rootDir) {
		String root = rootDir;
		String sExStorage = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;

		NordeTroAppTemplateActivity.debug("Utils", "sExStorage = "
				+ sExStorage + "; root = " + root);
		// The external storage prefix is removed, so the audio markup gets a path relative to it.
		if (root.startsWith(sExStorage)) {
			root = root.replace(sExStorage, "");
		}

		NordeTroAppTemplateActivity.debug("Utils", "root = " + root);

		String sResult = question;

		// The reluctant (.*?) makes each tag pair match on its own when a line holds several.
		// Because '.' stops at line breaks, a tag split across lines is left as it is.
		String[] regex = { "(?i)\\[audio\\](.*?)\\[\\/audio\\]",
				"(?i)\\[video\\](.*?)\\[\\/video\\]",
				"(?i)\\[youtube\\](.*?)\\[\\/youtube\\]" };
		for (int i = 0; i < regex.length; i++) {
			Matcher m = Pattern.compile(regex[i]).matcher(sResult);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String name = m.group(1);
				// The name sits in a JS string inside an onclick attribute. The browser decodes
				// HTML entities before the script runs, so JS escaping must come first and HTML
				// escaping last.
				String js = escapeHtml(escapeJs(name));
				String id = escapeHtml(name);
				String markup;
				if (i == 0) {
					markup = "<div class=\"mp-audio\"><div class=\"mp-interface\"><ul class=\"mp-controls\"><li><a href=\"#\" class=\"mp-play\" onclick=\"playAudio('"
							+ root
							+ File.separator
							+ js
							+ "', '" + js
							+ "');\"></a></li><li><a href=\"#\" class=\"mp-pause\" onclick=\"pauseAudio();\"></a></li><li><a href=\"#\" class=\"mp-stop\" onclick=\"stopAudio();\"></a></li><li><div class=\"mp-progress\" id=\"" + id
							+ "\"></div></li></ul></div></div>";
				} else if (i == 1) {
					markup = "<div class=\"mp-video\"><div class=\"mp-interface\"><ul class=\"mp-controls\"><li><a href=\"#\" class=\"mp-play\" onclick=\"playVideo('"
							+ rootDir
							+ File.separator
							+ js
							+ "', '" + js
							+ "');\"></a></li></ul></div></div>";
				} else {
					markup = "<div class=\"mp-video\"><div class=\"mp-interface\"><ul class=\"mp-controls\"><li><a href=\"#\" class=\"mp-play\" onclick=\"playYoutube('http://www.youtube.com/watch?v=" + js
							+ "', '" + js
							+ "');\"></a></li></ul></div></div>";
				}
				// Without quoteReplacement, '$' or '\' in the markup would be read as group
				// references.
				m.appendReplacement(sb, Matcher.quoteReplacement(markup));
			}
			// Keeps text after the last match, and the result feeds the next pattern.
			m.appendTail(sb);
			sResult = sb.toString();
		}
		return sResult;
	}

	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			if (ch == '\\' || ch == '\'' || ch == '"') {
				sb.append('\\');
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Limits a string to a provided length and appends ... if necessary
	 * 
	 * @param str
	 *          The string to limit.
	 * @param length
	 *          The maximum number of characters to keep.
	 * @return The possibly shortened string.
	 */
	public static String limit(String str, int length) {
		StringBuilder buf = new StringBuilder(str);

		// The result can be length + 3 characters long. A negative length makes setLength throw.
		if (buf.length() > length) {
			buf.setLength(length);
			buf.append("...");
		}

		return buf.toString();
	}

	/**
	 * Prints the exception's stack trace and returns it as a string
	 * 
	 * @param e
	 *          The exception.
	 * @return The stack trace text.
	 */
	public static String readStackTrace(Exception e) {
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		// The trace goes only into the returned string; nothing is written to standard error.
		e.printStackTrace(pw);
		return w.toString();
	}
}
