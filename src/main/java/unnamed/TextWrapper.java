package unnamed;

/**
 * Wraps a text into line lengths for SmsDialog.
 */
public class TextWrapper {

	/**
	 * Returns the form that SmsDialog.drawWrappedText reads: [0] is the line count and [1..] the
	 * length of each line. A line takes characters while it stays within width pixels of the small
	 * font and within maxChars characters (at least one per line); an empty text has no lines.
	 */
	public static byte[] wrap(String text, int width, int maxChars) {
		if (text == null || text.length() == 0) return new byte[] { 0 };
		if (maxChars < 1) maxChars = 1;
		if (maxChars > 127) maxChars = 127;
		byte[] lines = new byte[text.length() + 1];
		int count = 0;
		int i = 0;
		while (i < text.length()) {
			int n = 0;
			int w = 0;
			while (i + n < text.length() && n < maxChars) {
				int cw = GameCanvas2.smallFont.charWidth(text.charAt(i + n));
				if (n > 0 && w + cw > width) break;
				w += cw;
				n++;
			}
			lines[++count] = (byte) n;
			i += n;
		}
		lines[0] = (byte) count;
		byte[] result = new byte[count + 1];
		System.arraycopy(lines, 0, result, 0, count + 1);
		return result;
	}
}
