package com.lorvoria.editlive;

/** A plug-in's filter of pasted HTML; the filters run in the order added, each on the last one's result. */
public interface PasteFilter {
  /**
   * Takes the HTML the filter before it returned and gives back this filter's result, which the
   * next filter then takes.
   */
  String filterIn(String html);
}
