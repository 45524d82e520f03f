package com.lorvoria.editlive.spelling;

/** A listener a spell checker takes for changes of the words it accepts (none are sent today). */
public interface DictionaryChangedListener {
}
