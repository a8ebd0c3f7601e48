/**
 * The game's texts, read from the UTF-8 table strings.txt: a line a text,
 * "id=text", where {0}, {1}... stand for the arguments of format.
 */
public final class Strings {

	/**
	 * Filled on the first call to get, with each line's text stored at the number before its '='.
	 */
	private static String[] texts;

	public static String get(final int id) {
		if (texts == null) {
			texts = new String[512];
			try {
				final String table = new String(Resources.loadResourceFile("strings.txt"), "UTF-8");
				int start = 0;
				while (start < table.length()) {
					int end = table.indexOf('\n', start);
					if (end == -1) end = table.length();
					final String line = table.substring(start, end);
					final int equals = line.indexOf('=');
					// Lines with no '=' or a leading '=' are skipped; everything after the first
					// '=' is kept, later '=' included.
					if (equals > 0) {
						texts[Integer.parseInt(line.substring(0, equals).trim())] = line.substring(equals + 1);
					}
					start = end + 1;
				}
			} catch (Exception e) {}
		}
		// Returns "" for ids that are out of range or were not in the table.
		return (id < 0 || id >= texts.length || texts[id] == null) ? "" : texts[id];
	}

	public static String format(final int id, final String[] args) {
		String s = get(id);
		for (int i = 0; i < args.length; i++) {
			final String key = "{" + i + "}";
			// Only the first placeholder of each index is replaced, so "{0} of {0}" with "3" gives
			// "3 of {0}".
			final int at = s.indexOf(key);
			if (at != -1) {
				s = s.substring(0, at) + args[i] + s.substring(at + key.length());
			}
		}
		return s;
	}
}
