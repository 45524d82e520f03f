/*
 * Lays out a container's children in wrapped lines, left-to-right or right-to-left according to
 * the container's orientation. Children are grouped into runs of spacers and ordinary components,
 * and the groups are packed greedily onto lines within the insets. Lines are stacked vertically
 * with each component centred in its line's height. The result carries the preferred size and
 * every component's rectangle. Groups that the separator splits pull out of a line are collected
 * in a separate placed list.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSeparator;

public final class WrapLayout implements Layouter {
    /**
     * JSeparator, Box.Filler and Box instances count as spacers. Consecutive spacers form one
     * SEPARATOR group, and consecutive other children form one NORMAL group.
     */
    private static Function<Component, Boolean> SPACER_FILTER = new Function<>() {
        @Override
        public Boolean apply(Component component) {
            return component instanceof JSeparator ||
                    component instanceof Box.Filler ||
                    component instanceof Box;
        }
    };

    private WrapLayout () {}

    public static WrapLayout create() { return new WrapLayout(); }

    @Override
    public LayoutResult layout(Container container, int width) {
        var insets = ImmutableInsets.fromContainer(container);
        boolean rightAligned = Orientation.isRightToLeft(container);
        var padding = insets;
        int maxWidth = width;
        Container host = container;
        var padding2 = padding;

        List<Component> children;
        Flow<List<Group<Slot>>, Group<Component>> flow;
        if ((children = Arrays.asList(container.getComponents())).isEmpty()) {
            flow = emptyResult();
        } else {
            // Split the children into runs of spacers and non-spacers
            List<Pair<Boolean, List<Component>>> runs = new ArrayList<>();
            List<Component> buf = new ArrayList<>();
            Optional<Boolean> lastKey = Optional.empty();
            // Groups the children into runs by spacer flag: button, button, separator, button give
            // (false,[button,button]), (true,[separator]), (false,[button]). The first child never
            // matches the empty lastKey, so it starts a new run.
            for (Component c : children) {
                Boolean key;
                if (lastKey.equals(Optional.of(key = SPACER_FILTER.apply(c)))) {
                    buf.add(c);
                    continue;
                }
                // A finished run is flushed before the buffer is replaced; iterating lastKey adds
                // the run only when a key exists.
                if (!buf.isEmpty()) {
                    for (Boolean k : lastKey) {
                        runs.add(Pair.of(k, buf));
                    }
                }
                buf = new ArrayList<>();
                lastKey = Optional.of(key);
                buf.add(c);
            }
            // Flushes the final run, which the loop never closes.
            if (!buf.isEmpty()) {
                for (Boolean k : lastKey) {
                    runs.add(Pair.of(k, buf));
                }
            }
            List<Group<Component>> groups = Lists.mapList(
                    new Function<Pair<Boolean, List<Component>>, Group<Component>>() {
                        @Override
                        public Group<Component> apply(Pair<Boolean, List<Component>> pair) {
                            Boolean isSeparator;
                            var cs = pair.second;
                            return Group.of(
                                    cs,
                                    (isSeparator = pair.first) ?
                                            Group.Kind.SEPARATOR :
                                            Group.Kind.NORMAL);
                        }
                    },
                    runs);
            List<Group<Component>> nonEmptyGroups = Lists2.filter(
                    new Function<Group<Component>, Boolean>() {
                        @Override
                        public Boolean apply(Group<Component> group) {
                            return !group.items.isEmpty();
                        }
                    },
                    groups);
            if (groups.isEmpty()) {
                flow = emptyResult();
            } else {
                // The usable span runs from the left inset to the width minus the right inset.
                // With width 200 and insets of 5 it is 5 to 195, filled from the right in
                // right-to-left containers.
                int spanL = padding2.left;
                int spanEnd = maxWidth - padding2.right;
                Spacing spanning = rightAligned ? Spacing.rtl(spanL, spanEnd) : Spacing.ltr(spanL, spanEnd);
                flow = layoutRows(spanning, nonEmptyGroups);
            }
        }

        var flow2 = flow;
        // Flattens each line's groups into one slot list, so heights and extents are measured per
        // line whatever the grouping.
        var lineSlots = Lists.mapList(new Function<List<Group<Slot>>, List<Slot>>() {
            @Override
            public List<Slot> apply(List<Group<Slot>> slots) {
                List<Group<Slot>> items = slots;
                return Lists2.flatMap(new GroupItems(), items);
            }
        }, flow2.lines);

        var lineHeights = Lists.mapList(new Function<List<Slot>, Integer>() {
            @Override
            public Integer apply(List<Slot> items) {
                List<Integer> heights = Lists.mapList(new ItemHeight(), items);
                // A line's height is the preferred height of its tallest component, or 0 for a
                // line without slots.
                return Lists2.maxOf(heights, ComparisonFunction.NATURAL_ORDER).orElse(0);
            }
        }, lineSlots);

        // Running top offset of each line, with a gap of 3 when the second value is positive
        var tops = Lists2.mapWithState(
                lineHeights,
                new TriFunction<Integer, Integer, Integer, Pair<Integer, Integer>>() {
                    @Override
                    public Pair<Integer, Integer> apply(Integer lineHeight, Integer gap, Integer offset) {
                        // Returns the line's top and the running offset after the line. The tops
                        // become the line positions, and the final offset, plus the bottom inset,
                        // gives the total height.
                        int top;
                        return Pair.of(
                                (top = offset + (gap > 0 ? 1 : 0) * 3),
                                top + lineHeight
                        );
                    }
                },
                padding2.top);

        var xOffsets = Lists.mapList(new Function<List<Slot>, Integer>() {
            @Override
            public Integer apply(List<Slot> items) {
                // For right-to-left lines the extent is measured from the last slot's start back
                // to the right inset.
                if (items.isEmpty()) return 0;
                // With width 200, right inset 5 and a last slot starting at 120, a right-to-left
                // line gives 75. With left inset 5 and a last slot spanning 100 to 130, a
                // left-to-right line gives 125.
                return rightAligned ?
                        maxWidth - padding2.right - items.get(items.size() - 1).start :
                        slotEnd(items.get(items.size() - 1)) - padding2.left;
            }
        }, lineSlots);

        // The widest line plus both insets is the preferred width; with no lines only the insets
        // remain.
        var maxRight = Lists2.maxOf(xOffsets, ComparisonFunction.NATURAL_ORDER).orElse(0);
        var preferredWidth = padding.left + padding.right + maxRight;

        var lines = tops.first;
        var totalHeight = tops.second + padding.bottom;


        // Each line contributes a (top, height, slots) triple, and ItemPlacer turns its slots into
        // rectangles centred vertically in that line.
        var itemPlacements = ListFlattener.flatten(Lists.mapList(
                new Function<Triple<Integer, Integer, List<Slot>>, List<LayoutResult>>() {
                    @Override
                    public List<LayoutResult> apply(Triple<Integer, Integer, List<Slot>> triple) {
                        Triple<Integer, Integer, List<Slot>> t = triple;
                        return Lists.mapList(
                                new ItemPlacer(t),
                                t.third
                        );
                    }
                },
                Zips.zip3(lines, lineHeights, lineSlots)
        ));

        var size = Size.of(preferredWidth, totalHeight);
        var placed = flow2.placed;
        var placedComponents = Lists2.flatMap(new GroupItems(), placed);
        // In right-to-left containers the layout's own rectangle is pushed to the right edge:
        // width 200 and preferred width 85 put it at x 115. Otherwise it starts at x 0.
        return LayoutResult.create(host, IntRect.of(KeymapUtils.of(rightAligned ? maxWidth - size.width() : 0, 0), size), itemPlacements, placedComponents);
    }

    /**
     * Gives the x coordinate just past a slot's component, from the slot's start and the
     * component's preferred width.
     */
    public static int slotEnd(Slot slot) {
        return slot.start + Size.of(slot.component.getPreferredSize()).width();
    }

    /**
     * Rounds toward negative infinity, unlike a plain int cast, which truncates toward zero.
     */
    public static int floorToInt(double d) { return (int) Math.floor(d); }

    private static Flow<List<Group<Slot>>, Group<Component>> emptyResult() {
        return Flow.of(
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList()
        );
    }

    /**
     * Repeatedly takes one line off the front of the remaining groups until none are left. Steps
     * that produce no line still add their placed groups.
     */
    private static Flow<List<Group<Slot>>, Group<Component>> layoutRows(
            Spacing spacing, List<Group<Component>> groups) {
        List<List<Group<Slot>>> lines = new ArrayList<>();
        List<Group<Component>> placed = new ArrayList<>();
        List<Group<Component>> remaining = groups;
        while (!remaining.isEmpty()) {
            var result = takeFirstLine(spacing, remaining);
            remaining = result.rest;
            if (!result.lines.isEmpty()) {
                lines.add(result.lines);
            }
            placed.addAll(result.placed);
        }
        return Flow.of(lines, placed, Collections.emptyList());
    }

    /**
     * Fits each item of a group in order against the running spacing. Returns the advanced spacing
     * and the slots, or empty as soon as any item fails, so a group is placed whole or not at all.
     */
    private static Optional<Pair<Spacing, Group<Slot>>> placeGroup(
            Spacing spacing, Group<Component> group) {
        Spacing current = spacing;
        List<Slot> slots = new ArrayList<>();
        for (Component item : group.items) {
            Optional<Pair<Integer, Spacing>> result = current.tryFit(Size.of(item.getPreferredSize()).width());
            if (result.isEmpty()) return Optional.empty();
            for (var s : result) {
                slots.add(Slot.of(s.first, item));
                current = s.second;
            }
        }
        return Optional.of(Pair.of(current, Group.of(slots, group.kind)));
    }

    /**
     * Splits the first group's items into its first n items and the rest, keeping the group's
     * kind; later groups pass through unchanged. With n = 2 and a first group [a,b,c] the result
     * starts [a,b], [c]. An n of zero returns the list unchanged.
     */
    private static <T> List<Group<T>> splitAt(List<Group<T>> groups, int n) {
        if (n == 0) return groups;
        List<Group<T>> result = new ArrayList<>();
        boolean isFirst = true;
        for (var group : groups) {
            if (isFirst) {
                var nPair = Lists2.split(group.items, n);
                result.add(Group.of(nPair.first, group.kind));
                if (!nPair.second.isEmpty()) {
                    result.add(Group.of(nPair.second, group.kind));
                }
                isFirst = false;
            } else result.add(group);
        }
        return result;
    }

    /**
     * Produces one line from the front of the groups. Groups pulled out by the separator splits go
     * straight to placed, and if nothing else remains no line is made. Otherwise it first tries
     * whole groups, then shrinks the first group from all but one of its items down to two, and
     * finally puts the first component alone on a line.
     */
    private static Flow<Group<Slot>, Group<Component>> takeFirstLine(
            Spacing spacing, List<Group<Component>> groups) {
        GroupIsSeparator separator = new GroupIsSeparator();
        var pair1 = Partitions.splitAtFirst(groups, separator);
        var pair2 = Partitions.partition(pair1.second, separator);
        Triple<Optional<Group<Component>>, List<Group<Component>>, Optional<Group<Component>>> firstSeps =
                Triple.of(pair1.first, pair2.first, pair2.second);
        var gOpts = firstSeps;
        List<Group<Component>> placedGroups =
                ListFlattener.flatten(Arrays.asList(gOpts.first, gOpts.third));
        var remaining = gOpts.second;
        if (remaining.isEmpty()) {
            return Flow.of(Collections.emptyList(), placedGroups, Collections.emptyList());
        }

        Flow<Group<Slot>, Group<Component>> full =
                layoutRemainder(spacing, remaining);
        if (!full.lines.isEmpty()) {
            return appendRest(full, placedGroups);
        }
        // The loop stops above 1 and leaves the single-item case to the fallback below. The
        // fallback positions the component with fit rather than tryFit, so even a component too
        // wide for the span gets a line.
        for (int i = remaining.get(0).items.size() - 1; i > 1; i--) {
            Flow<Group<Slot>, Group<Component>> result =
                    layoutRemainder(spacing, splitAt(remaining, i));
            if (!result.lines.isEmpty()) {
                return appendRest(result, placedGroups);
            }
        }

        // Nothing fits: the first component gets a line of its own
        var ghPair = splitAt(remaining, 1);
        var group = ghPair.get(0);
        var comp = group.items.get(0);
        Optional<List<Group<Component>>> tailOpt;
        if (ghPair.isEmpty()) {
            tailOpt = Optional.empty();
        } else {
            List<Group<Component>> copy = new ArrayList<>(ghPair);
            copy.remove(0);
            tailOpt = Optional.of(copy);
        }
        // The split-off remainder of the first group and all later groups become the rest for the
        // next line.
        List<Group<Component>> tail =
                tailOpt.orElse(Collections.emptyList());
        List<Group<Slot>> lineContent =
                Collections.singletonList(Group.of(
                        Collections.singletonList(Slot.of(
                                spacing.fit(Size.of(comp.getPreferredSize()).width()).first,
                                comp)),
                        group.kind));
        return appendRest(
                Flow.of(lineContent, Collections.emptyList(), tail),
                placedGroups);
    }

    /**
     * Puts the given groups ahead of the flow's own placed groups and leaves the lines and the
     * rest unchanged.
     */
    private static Flow<Group<Slot>, Group<Component>> appendRest(
            Flow<Group<Slot>, Group<Component>> flow, List<Group<Component>> groups) {
        return Flow.of(
                flow.lines,
                ListFlattener.concat(groups, flow.placed),
                flow.rest);
    }

    /**
     * Builds one line by greedy packing. After the separator split sets aside an optional head
     * group, body groups are placed in order while they fit. The first group that fails closes the
     * line, and that group and everything after it are deferred as the rest, so a line never skips
     * a group to fit a later, smaller one.
     */
    private static Flow<Group<Slot>, Group<Component>> layoutRemainder(
            Spacing spacing, List<Group<Component>> groups) {
        var headSep = Partitions.splitAtFirst(groups, new GroupIsSeparator());
        var headGroup = headSep.first;
        var body = headSep.second;

        ArrayList<Group<Slot>> lines = new ArrayList<>();
        List<Group<Component>> deferred = new ArrayList<>();
        Cell<Spacing> spacingCell = Cell.of(spacing);
        Cell<Boolean> open = Cell.of(true);

        for (var group : body) {
            if (open.get()) {
                placeGroup(spacingCell.get(), group).ifPresentOrElse(
                        new Consumer<Pair<Spacing, Group<Slot>>>() {
                            @Override
                            public void consume(Pair<Spacing, Group<Slot>> pair) {
                                spacingCell.set(pair.first);
                                lines.add(pair.second);
                            }
                        },

                        new SideEffect() {
                            @Override
                            public void runEffect() {
                                open.set(false);
                                deferred.add(group);
                            }
                        });
                continue;
            }
            deferred.add(group);
        }

        // The second part of the separator partition is converted back from slots to components
        // and, together with the head group, reported as placed rather than kept on the line.
        var pivot = Partitions.partition(lines, new GroupIsSeparator());
        return Flow.of(
                pivot.first,
                ListFlattener.flatten(Arrays.asList(
                        headGroup,
                        pivot.second.map(new Function<Group<Slot>, Group<Component>>() {
                            @Override
                            public Group<Component> apply(Group<Slot> group) {
                                List<Component> items = Lists.mapList(
                                        new ItemComponent(),
                                        group.items);
                                return Group.of(items, group.kind);
                            }
                        })
                )),
                deferred);
    }
}
