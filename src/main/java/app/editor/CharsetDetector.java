package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.nio.charset.Charset;

public class CharsetDetector {
	private static final Log log = LogFactory.getLog(CharsetDetector.class);
	/**
	 * Private constructor to prevent instantiation
	 */
	private CharsetDetector() {
		
	}

	/**
	 * Tries to determine the character encoding used by the document from the 'Content-Type' meta element in the HTML
	 * passed in the string {@code doc}.
	 * @param doc The HTML document string from which to parse the Content-Type meta element.
	 * @param defaultCharset The value to return if no charset can be found in the document.
	 * @return The charset found, the name of an unsupported charset, or {@code defaultCharset}.
	 */
	public static Either<String, Charset> findMetaCharset(String doc,
			Either<String, Charset> defaultCharset) {
		// Lower-casing lets the searches match any case; the charset name passed on is lower-case
		// as well.
		String jdoc = doc.toLowerCase();
		int jstart = 0;
		int jend = 0;
		int status = 0;
		while ((jstart = jdoc.indexOf("<meta", jstart)) >= 0
				&& (jend = jdoc.indexOf('>', jstart)) >= 0) {
			if ((status = jdoc.indexOf("http-equiv", jstart)) > 0
					&& (status = jdoc.indexOf("content-type", jstart)) > 0) {
				Optional<Either<String, Charset>> retVal = parseCharsetParam(jdoc.substring(jstart, jend));
				if (retVal.isPresent())
					return retVal.orDie();
			}
			// Stepping one character past the last match moves the next search on to a later
			// "<meta" and ends the loop.
			jstart++;
		}
		return defaultCharset;
	}

	public static Optional<Either<String, Charset>> parseCharsetParam(String metaString) {
		int jparmsepval = 0;
		if ((jparmsepval = metaString.indexOf("charset=")) > 0) {
			// 8 is the length of "charset=".
			int jvalstart = jparmsepval + 8;
			int jquotes = metaString.indexOf('"', jvalstart);
			int japos = metaString.indexOf('\'', jvalstart);
			int jvalend = 0;
			// The value ends at the nearer of the next double or single quote, else at the end;
			// content="text/html; charset=utf-8" yields "utf-8".
			if (jquotes >= 0 || japos >= 0)
				jvalend = ((jquotes < 0) ? japos : ((japos < 0) ? jquotes
						: ((japos < jquotes) ? japos : jquotes)));
			else
				jvalend = metaString.length();
			if (jvalend > 0) {
				String charsetName = metaString.substring(jvalstart,
						jvalend).trim();
				if (Charset.isSupported(charsetName))
					return Optional.of(Either.ofGood(Charset
							.forName(charsetName)));

				// An unsupported name still ends the search, as the bad side, so the caller can
				// report it instead of getting the default.
				log.error("Unsupported encoding: " + charsetName);
				return Optional.of(Either.ofBad(charsetName));
			}
		}
		return Optional.empty();
	}
	
	
}
