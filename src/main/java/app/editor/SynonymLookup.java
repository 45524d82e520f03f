package app.editor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Looks up the thesaurus entries for a search term.
 */
public final class SynonymLookup {
    public static final String noMatchText = Messages.getMessage(1448);

    /**
     * Returns the entries found for the given synonym, or a single no-match entry if none are found.
     * The returned entries are marked exact when the given synonym is not exact.
     */
    public static List<Synonym> lookup(Synonym synonym) {
        if (synonym == null) {
            return Collections.emptyList();
        } else {
            final boolean inexact = !synonym.isExact();
            String s = synonym.toString();
            ThesaurusDictionary thesaurus = Thesaurus.getInstance().getDictionary();

            // An inexact synonym searches entries. An exact one searches the synonyms of that
            // word.
            Enumeration enumeration = inexact ? thesaurus.findEntries(s) : thesaurus.findSynonyms(s);

            // -- Convert the results into a Lisst of Synonym
            final Function<Object, Synonym> synonymCreator = new Function<Object, Synonym>() {
                @Override
                public Synonym apply(Object t) {
                    // A result takes the opposite flag of the query. So an inexact search gives
                    // exact results, and looking up one of those results runs findSynonyms.
                    return new Synonym(t.toString(), inexact);
                }
            };

            {
                final List<Synonym> list = new LinkedList<Synonym>();

                while (enumeration.hasMoreElements()) {
                    list.add(synonymCreator.apply(enumeration.nextElement()));
                }

                // The list is unmodifiable when there are results. The no-match list is a
                // singleton, so it cannot be changed either.
                final List<Synonym> ys = Collections.unmodifiableList(list);

                return ys.isEmpty() ? Collections.singletonList(new Synonym(noMatchText, false))
                        : ys;
            }
        }
    }
}
