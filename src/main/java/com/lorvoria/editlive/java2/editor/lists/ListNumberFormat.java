package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Optional;

import javax.swing.text.Document;

/** Format and parse logic for a particular list style. */
public interface ListNumberFormat {
    /** Parse the given string and return the number represented. */
    Optional<Integer> parseNumber(String s);

    /** Format the given integer and return the resulting text. */
    Optional<String> formatNumber(Integer i);

    /**
     * Create a document suitable for entering the given format.
     * @return a document suitable for entering this list style.
     */
    Document createDocument();

    /** Determine if text fields using this format are enabled. */
    boolean isEnabled();
}
