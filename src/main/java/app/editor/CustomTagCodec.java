package app.editor;

import com.lorvoria.editlive.common.EditorContext;

import java.util.Collections;
import java.util.Map;

/**
 * <p>
 * Manages Custom Attributes.
 * </p>
 */
public final class CustomTagCodec {

	/**
	 * Restore the custom tags into an HTML document.
	 * 
	 * @param orig
	 *            The document in which the custom attributes were replaced by placeholders.
	 * @return The document with the custom attributes restored.
	 */
	public static String restoreCustomTags(String orig, EditorContext context) {
		// With no context nothing matches a key, and every placeholder is copied through
		// unchanged.
		Map<String, String> tags = (context == null) ? Collections.<String, String> emptyMap() : context
				.getCustomTags();
		boolean fold = false;
		int istart = 0;
		int iend = 0;
		int i = 0;
		int j = 0;
		StringBuffer sb = new StringBuffer();
		boolean unfold = false;
		String tag = null;
		String value = null;
		while (istart < orig.length()) {
			// A placeholder runs from "eljCustomAttribute" to the next "end", as in
			// eljCustomAttribute7end.
			if ((i = orig.indexOf("eljCustomAttribute", istart)) < 0
					|| (j = orig.indexOf("end", i)) < 0) {
				fold = appendWithQuoteSwap(sb, orig
						.substring(istart), fold);
				break;
			}
			// 3 is the length of "end".
			iend = j + 3;
			tag = orig.substring(i, iend);
			if (tags.containsKey(tag)) {
				fold = appendWithQuoteSwap(sb, orig
						.substring(istart, i), fold);
				value = tags.get(tag);
				// A value with double quotes would end an attribute opened with a double quote,
				// so that opening quote becomes a single quote.
				if (!(unfold = fold)
						&& value.indexOf('"') >= 0
						&& (i = sb.lastIndexOf("\"")) > sb.lastIndexOf("'")) {
					// Done only when the latest quote written is a double quote, taken as the
					// attribute's opening one, and no swap is pending.
					sb.setCharAt(i, '\'');
					unfold = true;
				}
				// The fold carries into the following text, so its next double quote, the closing
				// one, also becomes a single quote.
				fold = unfold;
				// The stored tag excludes the brackets, so they are put back around it.
				sb.append('<').append(value).append('>');
			} else {
				// Text that is not a known key is copied as it is, including its "end".
				fold = appendWithQuoteSwap(sb, orig.substring(istart,
						iend), fold);
			}
			istart = iend;
		}
		return sb.toString();
	}

	/**
	 * Appends {@code subStr}; while {@code fold} is set, its first double quote
	 * is written as a single quote, which clears the fold.
	 */
	private static boolean appendWithQuoteSwap(StringBuffer sb, String subStr,
			boolean fold) {
		int i = 0;
		boolean unfold;
		if (fold && (i = subStr.indexOf('"')) >= 0) {
			sb.append(subStr.substring(0, i));
			sb.append('\'');
			sb.append(subStr.substring(i + 1));
			unfold = false;
		} else {
			sb.append(subStr);
			unfold = fold;
		}
		return unfold;
	}

	/**
	 * <p>
	 * Replace custom tags with numbered placeholders.
	 * </p>
	 * <p>
	 * Each tag between '&lt;' and '&gt;' is replaced by a placeholder, and its
	 * contents are stored under that placeholder in the custom tags of the
	 * configuration.
	 * </p>
	 * 
	 * @param orig
	 *            The original document.
	 * @return The original document with the custom attributes replaced.
	 */
	public static String replaceCustomTags(String orig, EditorContext context) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		int j = 0;
		int istart = 0;
		int iend = 0;
		String tag = null;
		String value = null;
		while (istart < orig.length()) {
			// Get the tag staring point.
			if ((i = orig.indexOf('<', istart)) < 0) {
				sb.append(orig.substring(istart));
				break;
			}
			// Get the tag end point.
			if ((j = orig.indexOf('>', i)) < 0) {
				sb.append(orig.substring(istart));
				break;
			}
			// Adjust the end point for substrings.
			iend = j + 1;
			// The stored tag excludes the brackets: "<b class=x>" stores "b class=x".
			tag = orig.substring(i + 1, iend - 1);
			// Create the placeholder.
			value = "eljCustomAttribute" + TagCounter.count + "end";
			// Each replaced tag increments the counter, so successive placeholders differ.
			TagCounter.count++;
			sb.append(orig.substring(istart, i));
			sb.append(value);
			// Unlike restoreCustomTags, this needs a non-null context.
			context.getCustomTags().put(value, tag);
			istart = iend;
		}
		return sb.toString();
	}
}
