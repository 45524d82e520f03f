/*
 * Reports true for an element that has an embed ancestor per MediaElements, or that yields any
 * match of MediaElements.mediaFilter from ElementUtils.findMatching.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;

import javax.swing.text.Element;

final class ElementPredicate implements Function<Element,Boolean> {

    @Override public Boolean apply(final Element element) {
        return MediaElements.hasEmbedAncestor(element) ||
                !ElementUtils.findMatching(element, MediaElements.mediaFilter).isEmpty();
    }
}
