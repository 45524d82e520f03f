package app.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

/**
 * Goes through list runs in groups: each run joins the group of an earlier run when the matcher
 * accepts it after that group's last run. next gives the first run of the next group (null after
 * the last), peek the last run of the group next gave.
 */
public final class RunIterator {
    private final List<List<ListRun>> groups = new ArrayList<List<ListRun>>();
    private int index = -1;

    public RunIterator(final SortedSet<ListRun> runs, final RunMatcher matcher) {
        for (final ListRun run : runs) {
            List<ListRun> home = null;
            for (final List<ListRun> group : groups) {
                // Only each group's last run is compared; the first matching group in creation
                // order wins.
                if (matcher.matches(group.get(group.size() - 1), run)) {
                    home = group;
                    break;
                }
            }
            if (home == null) {
                home = new ArrayList<ListRun>();
                groups.add(home);
            }
            home.add(run);
        }
    }

    /**
     * Past the end index keeps growing and every call returns null.
     */
    public ListRun next() {
        index++;
        return index < groups.size() ? groups.get(index).get(0) : null;
    }

    public ListRun peek() {
        // Before the first next, or past the end, there is no group.
        if (index < 0 || index >= groups.size()) {
            return null;
        }
        final List<ListRun> group = groups.get(index);
        return group.get(group.size() - 1);
    }
}
