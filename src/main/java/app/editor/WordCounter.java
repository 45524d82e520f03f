/*
 * Counts the words in a Swing document by fetching its text through DocumentText with the
 * operation manager and splitting it on whitespace, quotes, brackets, punctuation and non-breaking
 * spaces; any exception is logged and reported as zero words.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.util.TokenizerUtil;

import java.util.StringTokenizer;

import javax.swing.text.Document;

public class WordCounter {
	private static final Log log = LogFactory.getLog(WordCounter.class);

	/**
	 * Private constructor to prevent instantiation
	 */
	private WordCounter() {
		
	}

	public static int countWords(Document document, OperationManager manager) {
		return countWordsSafely(document, manager).orElse(0);
	}

	private static Optional<Integer> countWordsSafely(Document document,
                                                      OperationManager manager) {
		try {
			String text = DocumentText.getText(document, manager);
			// Apostrophes and hyphens are not delimiters, so "don't" and "well-known" each stay a
			// single token.
			return Optional.of(TokenizerUtil.countTokens(new StringTokenizer(text, " \"\t\n\r\f()?!:;{}\240")));
		} catch (Exception e) {
			log.error("Exception while trying in Custom Action Char Count.", e);
			return Optional.empty();
		}
	}
}
