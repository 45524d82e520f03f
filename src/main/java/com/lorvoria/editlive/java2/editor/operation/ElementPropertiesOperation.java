/*
 * Records, applies and undoes a tracked change that sets and removes attributes on a single
 * element of an EditDocument, keeping enough of the prior state to reverse it. apply first
 * captures the old value of each key being added into replacedAttributes and the old value of each
 * key being removed into removedAttributes, then writes the change unless it would be a no-op;
 * reject rebuilds the element from those two records. While other edits are tracked, process,
 * affect and adjustOnInsert shift, split, merge or drop the operation so its range keeps matching
 * an element. depth chooses which level of nested element an offset resolves to. writeTo
 * serialises the added, replaced and removed sets as setproperties XML.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.AttributeCopier;

import app.editor.FontConstants;
import app.editor.AttributeFilter;
import app.editor.HtmlAttribute;
import app.editor.Maps;
import app.editor.AttributeSetFactory;
import app.editor.AttributeDefaults;
import app.editor.MapAttributeSet;
import app.editor.AttributeFilter3;
import app.editor.AttributeFilterImpl;
import app.editor.AttributeCheck;
import app.editor.StyleBuilder;
import app.editor.XmlWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ElementPropertiesOperation extends PropertySetOperation implements Cloneable {
    private static final Log LOG = LogFactory.getLog(ElementPropertiesOperation.class);
    /**
     * Nesting level passed to ElementUtils.elementAt whenever an offset is resolved to an element;
     * stays 0 if the element had no document at construction, and containsOffset then uses the
     * inherited range test unchanged. adjustDepth and the conversion to pre in applyAttributes
     * change it as the tree around the element changes.
     */
    private int depth;
    /**
     * Values that keys in removedProperties held on the element before apply, so reject can write
     * them back; keys that are also being added are left out. Null until apply or copyRange sets
     * it.
     */
    MutableAttributeSet removedAttributes;
    /**
     * Previous value of each key in addedProperties, captured by apply; for NameAttribute it holds
     * the tag the element had, with implied elements stored as P or PRE.
     */
    MutableAttributeSet replacedAttributes;
    /**
     * Tag of the element at construction; only CONTENT operations split, and writeChanges skips
     * top-level CSS keys for them. Copies made by copyRange leave it null, so they never split.
     */
    private HTML.Tag tag;

    private static final Map<HTML.Tag, List<Object>> TAG_WRAPPERS = Maps.toMap(Arrays.asList(
            HtmlAttribute.of(HTML.Tag.B, FontConstants.BOLD.getKeys()),
            HtmlAttribute.of(HTML.Tag.STRONG, FontConstants.BOLD.getKeys()),
            HtmlAttribute.of(HTML.Tag.I, FontConstants.ITALIC.getKeys()),
            HtmlAttribute.of(HTML.Tag.EM, FontConstants.ITALIC.getKeys())
    ));
    /**
     * Second filtering pass, run after the static AttributeFilter.filter whenever sets are
     * compared or merged.
     */
    private final AttributeFilter3 attributeFilter = new AttributeFilterImpl();
    private final StyleBuilder spanBuilder = new StyleBuilder();
    
    /**
     * Used only by copyRange, which sets range, depth and the recorded sets itself; tag stays
     * null.
     */
    private ElementPropertiesOperation(AttributeSet added, Collection<?> removed) {
        super(added, removed);
    }

    /**
     * Covers exactly one element: start is its start offset and accumulatedDelta its length, so an
     * element spanning 40..52 gives start 40 and delta 12. addedProperties is replaced by its
     * AttributeFilter.filter form after the super call.
     */
    public ElementPropertiesOperation(Element element, AttributeSet added, Collection<?> removed) {
        super(added, removed);
        this.tag = ElementUtils.tagOf(element);
        setStart(element.getStartOffset());
        accumulatedDelta = element.getEndOffset() - element.getStartOffset();
        addedProperties = AttributeFilter.filter(added);
        // A detached element has no tree to measure, so depth stays 0.
        if (element.getDocument() != null) {
            depth = ElementUtils.depthOf(element);
        }
    }

    /**
     * Returns true and marks the operation applied only if it changes something. It first
     * snapshots the state reject needs, so it must run before reject, and the snapshots are
     * rebuilt on every call.
     */
    @Override
    public final boolean apply(EditDocument doc) {
        Element currentElement = currentElement(doc);
        {
            final Element element = currentElement;
            replacedAttributes = new MapAttributeSet();
            {
                // The current attributes and the additions both pass through the static and then
                // the instance filter, so keys compare in the same form.
                MutableAttributeSet stateBefore = replacedAttributes;
                MutableAttributeSet filter = AttributeFilter.filter(element.getAttributes());
                AttributeSet before = attributeFilter.filter(filter);
                AttributeSet filtered = attributeFilter.filter(addedProperties);
                for (Enumeration enumeration = filtered.getAttributeNames(); enumeration.hasMoreElements(); ) {
                    Object name = enumeration.nextElement();
                    // The old tag is recorded rather than the raw attribute: an implied element
                    // styled white-space pre is saved as PRE and any other implied element as P,
                    // so reject writes back a real tag.
                    if (name == AttributeSet.NameAttribute) {
                        if (isPreformatted(element)) {
                            stateBefore.addAttribute(AttributeSet.NameAttribute, HTML.Tag.PRE);
                        } else if (ElementUtils.tagOf(element) == HTML.Tag.IMPLIED) {
                            stateBefore.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
                        } else {
                            stateBefore.addAttribute(AttributeSet.NameAttribute, ElementUtils.nameOf(before));
                        }
                    } else if (before.isDefined(name)) {
                        stateBefore.addAttribute(name, before.getAttribute(name));
                    }
                }
            }
        }
        // Only removals that currently have a value and are not being re-added are recorded;
        // removing a key while also adding it records nothing for it.
        removedAttributes = new MapAttributeSet();
        AttributeSet removedFromCurrent = this.addedProperties;
        MutableAttributeSet afterApplication = attributeFilter.filter(AttributeFilter.filter(currentElement.getAttributes()));
        for (Object key : this.removedProperties) {
            boolean isDefinedAfterApplication = afterApplication.isDefined(key);
            boolean isInAdded = removedFromCurrent.isDefined(key);
            if (isDefinedAfterApplication && !isInAdded) {
                Object value = afterApplication.getAttribute(key);
                // When AttributeCheck.needsSpan says so, the value is also stored inside a SPAN
                // sub-set, so the restore carries it under a SPAN entry as well as the plain key.
                if (AttributeCheck.needsSpan(afterApplication, key)) {
                    AttributeDefaults.ensureDefined(removedAttributes, HTML.Tag.SPAN);
                    StyleBuilder.spanOf(removedAttributes, HTML.Tag.SPAN).addAttribute(key, value);
                }
                removedAttributes.addAttribute(key, value);
            }
        }

        // Check to see if we can optimise this out.
        MutableAttributeSet new_ = addedProperties;
        AttributeSet right = currentElement.getAttributes();
        Collection rightRemoved = removedProperties;
        boolean match = false;
        // The change is a no-op when the element already has every added attribute and none of the
        // removed keys are defined. HTML.Attribute keys are also looked for inside the sets stored
        // under tag keys.
        if (right.containsAttributes(new_)) {
            boolean itemsThatMustContinue = false;
            for (Object key : rightRemoved) {
                if (key instanceof HTML.Attribute) {
                    boolean defined = right.isDefined(key);
                    if (!defined) {
                        // Examine the attribute sets stored under tag keys.
                        for (Object o : Collections.list(right.getAttributeNames())) {
                            if (o instanceof HTML.Tag && ((AttributeSet) right.getAttribute(o)).isDefined(key)) {
                                defined = true;
                                break;
                            }
                        }
                    }
                    if (defined) {
                        itemsThatMustContinue = true;
                        break;
                    }
                }
                if (right.isDefined(key)) {
                    itemsThatMustContinue = true;
                    break;
                }
            }
            match = !itemsThatMustContinue;
        }
        // Returning false leaves the document and the applied flag untouched.
        if (!match) {
            applyAttributes(doc, currentElement, new_, removedProperties);
            setApplied(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Undoes the change by writing back removedAttributes and replacedAttributes and deleting
     * every added key; needs apply to have captured those sets first.
     */
    @Override
    public final void reject(EditDocument doc) throws BadLocationException {
        {
            EditDocument document = doc;
            // Elements split inside the tracked range are merged back until the current element
            // ends exactly at the range end. If the next element runs past the range, merging
            // stops, a debug message is logged and the restore continues on whatever element is
            // current.
            for (; ;) {
                Element current = currentElement(document);
                int lastOffset = getEndAffectedRange();
                if (current.getEndOffset() == lastOffset) {
                    break;
                }
                Element next = elementAt(document, current.getEndOffset());
                if (next.getEndOffset() > lastOffset) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Element Properties Operation has been corrupted, Tracked Change will not reject correctly: " + this);
                    }
                    break;
                }
                document.mergeElements(current, next);
            }
        }

        Element element = currentElement(doc);
        MutableAttributeSet changeAttributes;
        {
            // Restore set: removed values first, then replaced values, which win on any shared
            // key.
            changeAttributes = AttributeSetFactory.copyOf(removedAttributes);
            changeAttributes.addAttributes(replacedAttributes);
            if (replacedAttributes.isDefined(AttributeSet.NameAttribute)) {
                // If the element still carries the added tag, or is a leaf, the name is restored
                // in place. A paragraph inside an LI whose only change was its tag, with nothing
                // removed, goes back to IMPLIED rather than P.
                if (ElementUtils.tagOf(element) == ElementUtils.nameOf(addedProperties) || element.isLeaf()) {
                    if (ElementUtils.nameOf(replacedAttributes) == HTML.Tag.P && replacedAttributes.getAttributeCount() == 1 && removedAttributes.getAttributeCount() == 0
                            && ElementUtils.tagOf(element.getParentElement()) == HTML.Tag.LI
                            ) {
                        changeAttributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMPLIED);
                    }
                } else {
                    // Otherwise the restore set is applied to the first child together with a
                    // removal of NameAttribute, and the outer element then only loses its added
                    // keys; NameAttribute is taken out of addedProperties for good.
                    applyAttributes(doc, element.getElement(0), changeAttributes, Collections.singleton(AttributeSet.NameAttribute));
                    changeAttributes = new MapAttributeSet();
                    addedProperties.removeAttribute(AttributeSet.NameAttribute);
                }
            }
        }

        // blast out the replacements
        Collection removed;
        {
            // Every added key is deleted; their earlier values, where there were any, are already
            // in changeAttributes.
            removed = new HashSet(addedProperties.getAttributeCount());

            for (Enumeration enumeration = addedProperties.getAttributeNames(); enumeration.hasMoreElements(); ) {
                removed.add(enumeration.nextElement());
            }
        }
        // Skips the document call when there is nothing to write and nothing to delete.
        if (changeAttributes.getAttributeCount() > 0 || !removed.isEmpty()) {
            applyAttributes(doc, element, changeAttributes, removed);
        }
    }

    /**
     * Three paths: a change to PRE replaces the current element's outer HTML with a pre around its
     * content; a change on a pre or preformatted element rebuilds its wrapper's outer HTML from
     * newAttributes; anything else is a direct attribute update.
     */
    private void applyAttributes(EditDocument doc, Element target, MutableAttributeSet newAttributes, Collection<?> removed) {
        if (ElementUtils.nameOf(newAttributes) == HTML.Tag.PRE) {
            try {
                final EditDocument document = doc;
                // The target argument is replaced here by the element resolved from the
                // operation's own range.
                target = currentElement(document);
                String content = AttributeCopier.contentOf(document, target);
                document.setOuterHTML(target, "<pre>" + content + "</pre>");
                // depth rises by one so later elementAt lookups resolve one level further down.
                depth++;
            } catch (Exception e) {
                // Failures are logged and not rethrown, so apply still marks the operation
                // applied.
                LOG.error("Failed to change to pre.", e);
            }
        } else {
            // Preformatted implied elements are handled like real pre elements.
            if (isPreformatted(target) || ElementUtils.tagOf(target) == HTML.Tag.PRE) {
                // this element is currently a pre
                try {
                    final EditDocument document = doc;
                    Element element = currentElement(document);
                    // The whole wrapper is replaced, with markup built by
                    // ElementUtils.buildOuterHtml from newAttributes and that wrapper.
                    Element wrapper = ElementUtils.wrapperOf(element);
                    document.setOuterHTML(wrapper, ElementUtils.buildOuterHtml(document, newAttributes, wrapper));
                } catch (Exception e) {
                    LOG.error("Failed to change to pre.", e);
                }
            } else {
                doc.setElementAttributes(target, newAttributes, removed);
            }
        }
    }

    /**
     * Only CONTENT operations split: a copy takes splitPoint..end and this keeps
     * start..splitPoint. A range 10..30 split at 18 gives a copy covering 18..30 and leaves this
     * at 10..18, delta 8. Other operations are returned whole.
     */
    @Override
    public final Collection<Operation> split(EditDocument doc, int splitPoint) {
        if (tag == HTML.Tag.CONTENT) {
            ElementPropertiesOperation leftOperation = copyRange(splitPoint, getEndAffectedRange());
            accumulatedDelta = splitPoint - getStartAffectedRange();
            return wrap(leftOperation);
        } else {
            return Collections.singleton(this);
        }
    }

    /**
     * The class is Cloneable, so the checked exception is rethrown unchecked rather than declared.
     */
    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an operation for start..end with copies of the replaced and removed snapshots and the
     * same depth, and attaches it to this one through link.
     */
    private ElementPropertiesOperation copyRange(int start, int end) {
        ElementPropertiesOperation op = new ElementPropertiesOperation(addedProperties, removedProperties);
        op.replacedAttributes = AttributeSetFactory.copyOf(replacedAttributes);
        op.removedAttributes = AttributeSetFactory.copyOf(removedAttributes);
        op.setStart(start);
        op.accumulatedDelta = end - start;
        op.depth = depth;
        link(op);
        return op;
    }

    /**
     * Reconciles this operation with another inserted before it: two property operations on the
     * same element are merged, a composite operation processes this one (possibly with a split-off
     * copy), and all other cases use the inherited logic.
     */
    @Override
    protected final Collection<Operation> adjustOnInsert(EditDocument document, Change other, Collection<Operation> changesToThisPoint) throws BadLocationException {
        Collection<Operation> res;
        // The operation with the higher local id counts as later; its values override the earlier
        // one's in a merged result that this operation takes over.
        if (other instanceof ElementPropertiesOperation && currentElement(document) == ((ElementPropertiesOperation) other).currentElement(document)) {
            // if this operation affects the same element
            // then _the last one added should win_
            {
                ElementPropertiesOperation left = null;
                ElementPropertiesOperation right = null;
                {
                    ElementPropertiesOperation o1 = (ElementPropertiesOperation) other;
                    ElementPropertiesOperation o2 = this;
                    if (o2.getLocalId() < o1.getLocalId()) {
                        left = o2;
                        right = o1;
                    } else {
                        left = o1;
                        right = o2;
                    }
                }

                // right is the later operation, so its filtered additions take precedence.
                MutableAttributeSet formattingPrecedent = attributeFilter.filter(right.addedProperties);

                MutableAttributeSet precedentRemoved = right.removedAttributes;
                MutableAttributeSet precedentPre = right.replacedAttributes;

                MutableAttributeSet formattingToApply = attributeFilter.filter(left.addedProperties);

                MutableAttributeSet currentRemoved = left.removedAttributes;
                MutableAttributeSet currentPre = left.replacedAttributes;

                // Removal keys start from the earlier operation's list and grow with the later
                // one's removals.
                Collection removedProperties = new ArrayList(left.removedProperties);


                // Sets under tag keys merge key by key with later values winning: earlier SPAN
                // {color red, size 2} and later SPAN {color blue} give SPAN {color blue, size 2}.
                // Plain keys are replaced outright.
                for (Enumeration existing = formattingPrecedent.getAttributeNames(); existing.hasMoreElements(); ) {
                    Object key = existing.nextElement();
                    if (key instanceof HTML.Tag) {
                        MutableAttributeSet attributeSet = new MapAttributeSet();
                        AttributeSet currentProperties;
                        if ((currentProperties = (AttributeSet) formattingToApply.getAttribute(key)) != null) {
                            attributeSet.addAttributes(currentProperties);
                        }
                        AttributeSet currentTag = (AttributeSet) formattingPrecedent.getAttribute(key);
                        for (Enumeration enumeration = currentTag.getAttributeNames(); enumeration.hasMoreElements(); ) {
                            Object oop = enumeration.nextElement();
                            attributeSet.addAttribute(oop, currentTag.getAttribute(oop));
                        }
                        formattingToApply.addAttribute(key, attributeSet);
                    } else {
                        formattingToApply.addAttribute(key, formattingPrecedent.getAttribute(key));
                    }
                }

                // Old values captured by the later operation are kept only for keys neither
                // already recorded nor present in the merged additions.
                for (Enumeration enumeration = precedentPre.getAttributeNames(); enumeration.hasMoreElements(); ) {
                    Object key = enumeration.nextElement();
                    if (!currentPre.isDefined(key) && !formattingToApply.isDefined(key)) {
                        currentPre.addAttribute(key, precedentPre.getAttribute(key));
                    }
                }

                // make sure we don't remove formatting we are going to apply..
                for (Enumeration enumeration = precedentRemoved.getAttributeNames(); enumeration.hasMoreElements(); ) {
                    Object key = enumeration.nextElement();
                    // A key the later operation removed is dropped from the merged additions if
                    // present; otherwise it joins the merged removal record and key list.
                    if (formattingToApply.isDefined(key)) {
                        formattingToApply.removeAttribute(key);
                    } else {
                        currentRemoved.addAttribute(key, precedentRemoved.getAttribute(key));
                        removedProperties.add(key);
                    }
                }

                // left's replaced and removed sets were changed in place and are now adopted by
                // this operation, so when left is other both operations hold the same sets.
                this.addedProperties = formattingToApply;
                this.replacedAttributes = currentPre;
                this.removedAttributes = currentRemoved;
                this.removedProperties = removedProperties;

                // Enumerates a copy because keys are removed while iterating; a key whose new
                // value equals its captured old value changes nothing and is dropped from both
                // sets.
                for (Enumeration enumeration = replacedAttributes.copyAttributes().getAttributeNames(); enumeration.hasMoreElements(); ) {
                    Object key = enumeration.nextElement();
                    if (sameValue(key)) {
                        replacedAttributes.removeAttribute(key);
                        addedProperties.removeAttribute(key);
                    }
                }

                // With nothing left to add, restore or remove, the empty result drops this
                // operation.
                if (addedProperties.getAttributeCount() == 0 && replacedAttributes.getAttributeCount() == 0 && removedAttributes.getAttributeCount() == 0) {
                    res = Collections.emptyList();
                } else {
                    res = Collections.singleton((Operation) this);
                }
            }
        } else if (other instanceof CompositeOperation) {
            // The composite operation processes this operation;
            // a copy split off for a second element is added to the result.
            ElementPropertiesOperation copy = null;
            {
                // When this operation runs past its current element, it is split around the
                // composite edit. The second element is the next one, or the one after it if the
                // next still ends before the range end.
                Element thisElement = currentElement(document);
                if (thisElement.getEndOffset() < getEndAffectedRange()) {
                    Element firstElement = thisElement;
                    Element secondElement = elementAt(document, firstElement.getEndOffset());
                    if (secondElement.getEndOffset() < getEndAffectedRange()) {
                        // The second element should be the last one in range of this operation.
                        secondElement = elementAt(document, secondElement.getEndOffset());
                    }
                    // now figure out whether the left or right should stay with the original.
                    final Element left;
                    final Element right;
                    // If the composite starts before this operation, this keeps the first element
                    // and the copy takes the later one; otherwise the roles swap.
                    if (other.getStartAffectedRange() < getStartAffectedRange()) {
                        left = thisElement;
                        right = secondElement;
                    } else {
                        left = secondElement;
                        right = thisElement;
                    }
                    copy = copyRange(right.getStartOffset(), right.getEndOffset());
                    setStart(left.getStartOffset());
                    syncRange(document);
                }
            }

            CompositeOperation declaredListOperation = (CompositeOperation) other;
            // This operation takes the composite's author before the composite processes it.
            setAuthor(declaredListOperation.getAuthor());
            Collection processedResult = declaredListOperation.process(document, this, true, changesToThisPoint);
            // Results are re-sorted by OperationOrder.COMPARATOR in a TreeSet, so entries that
            // compare equal collapse into one; the copy, if any, joins the same ordering.
            Collection ordinaryOrder = new TreeSet(OperationOrder.COMPARATOR);
            ordinaryOrder.addAll(processedResult);

            if (copy != null) {
                ordinaryOrder.add(copy);
            }

            return ordinaryOrder;
        } else {
            // adjust the operations normally.
            res = super.adjustOnInsert(document, other, changesToThisPoint);
        }
        return res;
    }

    /**
     * Returns false only in the deletion case below; otherwise the result comes from the inherited
     * affect after the local adjustments.
     */
    @Override
    public final boolean affect(EditDocument doc, Operation other) {
        if (other instanceof TextInsertion && overlaps(other)) {
            Operation op = other;
            ElementPropertiesOperation properties = this;

            // An insertion lying wholly inside this range, such as 12..15 inside 10..30, runs
            // adjustDepth in its after-commit mode.
            boolean startsInside = (op.getStartAffectedRange() >= properties.getStartAffectedRange()) && op.getStartAffectedRange() < properties.getEndAffectedRange();
            boolean endsInside = (endOffsetOf(op) > (properties.getStartAffectedRange())) && endOffsetOf(op) <= properties.getEndAffectedRange();
            boolean leavesDepthAladecua = startsInside && endsInside;

            if (leavesDepthAladecua) {
                adjustDepth(doc, (TextInsertion) other, false);
            }
        }
        if (other instanceof UntrackedEditOperation) {
            // if this operation is entirely contained by the deletion
            // then don't track it.
            int startOfDeletion = other.getStartAffectedRange();
            int endOfDeletion = other.getEndAffectedRange();

            // Only the start is tested: it must fall in [deletion start, deletion end).
            boolean entirelyContained = getStartAffectedRange() >= startOfDeletion && getStartAffectedRange() < endOfDeletion;
            if (entirelyContained) {
                // operation may affect begining of element, but not the full range.
                if (getEndAffectedRange() <= endOfDeletion) {
                    return false;
                } else {
                    // adjust this operation to be local to the element
                    int offsetDelta = endOfDeletion - getStartAffectedRange();
                    setStart(other.getStartAffectedRange());
                    setLength(getAccumulatedDelta() - offsetDelta);
                }
            }
        }
        return super.affect(doc, other);
    }

    /**
     * Recomputes depth after a text insertion changes nesting, comparing this operation's depth
     * with that of the insertion's container, or of the enclosing LI when there is one.
     */
    private void adjustDepth(EditDocument document, TextInsertion insertion, boolean beforeCommit) {
        int length = insertion.getLength();
        Element directContainer = ElementUtils.elementAt(document, insertion.getStartAffectedRange(), length);
        Element listParent = ElementUtils.ancestorOf(HTML.Tag.LI, directContainer);

        if (listParent != null) {
            // go up to the list item.
            directContainer = listParent;
        }

        // Depth 0 is treated as 1, and after commit any insertion outside a list counts as depth
        // 2.
        int insertionDepth = (ElementUtils.depthOf(directContainer));
        if (insertionDepth == 0) {
            insertionDepth = 1;
        }

        if (!beforeCommit) {
            if (listParent == null) {
                insertionDepth = 2;
            }
        }

        // The first matching case sets the adjustment: after commit, depth 2 against an insertion
        // at 2 or less gives 1; an insertion at 2 over an implied element at 1 (or a P after
        // commit) gives 1; equal depths on the same side give 2; a shallower insertion gives twice
        // the absolute delta.
        int adjustment = 0;

        // do we increment or decrement.
        if (!beforeCommit && insertionDepth <= 2 && depth == 2) {
            adjustment = 1;
        } else if (insertionDepth == 2 && depth == 1) {
            Element element = currentElement(document);
            if (ElementUtils.tagOf(element) == HTML.Tag.IMPLIED || (ElementUtils.tagOf(element) == HTML.Tag.P && !beforeCommit)) {
                adjustment = 1;
            }
        } else if (isSameSide(insertion, beforeCommit) && insertionDepth == depth) {
            adjustment = 2;
        } else if (insertionDepth < depth) {
            adjustment = (2 * Math.abs(insertion.getDelta()));
        }

        // Same side adds, the other side subtracts: before commit, delta +1, both at depth 3
        // inside a list gives adjustment 2 and depth 5.
        if (isSameSide(insertion, beforeCommit)) {
            depth += adjustment;
        } else {
            depth -= adjustment;
        }
    }

    /**
     * True before commit with a positive delta, or after commit with a zero or negative one.
     */
    private static boolean isSameSide(TextInsertion other, boolean beforeCommit) {
        return beforeCommit == (other.getDelta() > 0);
    }

    /**
     * Keeps this operation on its current element and returns other plus a copy of this covering
     * otherElement.
     */
    private Collection<Operation> replaceWith(EditDocument document, Operation other, Element otherElement) {
        Collection process;
        {
            syncRange(document);
            process = wrap(other);
            process.add(copyRange(otherElement.getStartOffset(), otherElement.getEndOffset()));
        }
        return process;
    }

    /**
     * Handles removals and untracked edits, list type changes and overlapping text insertions
     * itself; every other change goes to the inherited process, with transient forced on for
     * property-set operations.
     */
    @Override
    public final Collection<Operation> process(final EditDocument doc, final Change other, final boolean transient$, final Collection<Operation> parentAdjustmentList)
            throws BadLocationException {
        if ((other instanceof UntrackedEditOperation || other instanceof RemoveOperation)) {
            Operation removal = other;
            EditDocument document = doc;
            // A trackable removal at this depth or shallower, or one without a depth, replaces
            // this operation: the element change is undone first if the removal is not yet
            // applied, and only the removal is returned.
            if (isTrackable(removal)) {
                if (!(removal instanceof TrackedOperation) || ((TrackedOperation) removal).getDepth() <= depth) {
                    if (!removal.isApplied()) {
                        reject(document);
                    }
                    return Collections.singleton(removal);
                }
            } else {

                if (removal instanceof UntrackedEditOperation) {
                    // Looks at the element at this start shifted by the edit's length delta; a
                    // TextOperation whose text is a single newline landing on an element start
                    // counts as a boundary and leaves this operation in place.
                    int positionToCheck = getStartAffectedRange() + removal.getLengthDelta();
                    Element element = elementAt(document, positionToCheck);
                    boolean onElementBoundary = element.getStartOffset() == positionToCheck && (removal instanceof TextOperation) && "\n".equals(((TextOperation) removal).getText());
                    if (!onElementBoundary) {
                        // Edits before this start, or insertions at the same start, shift it by
                        // the delta: inserting 5 characters at 10 moves a start of 20 to 25, which
                        // syncRange then snaps to the element there.
                        if (removal.getStartAffectedRange() < getStartAffectedRange() ||
                                (removal.getLengthDelta() > 0 && removal.getStartAffectedRange() == getStartAffectedRange())) {
                            setStart(getStartAffectedRange() + removal.getLengthDelta());
                            syncRange(document);
                            return wrap(removal);
                        }
                    }
                }

                // For an insertion starting before the range end when the range no longer matches
                // the current element, a different element at the shifted end gets its own copy of
                // this operation.
                if (removal.getLengthDelta() > 0 && removal.getStartAffectedRange() < getEndAffectedRange()) {
                    Element current = currentElement(document);
                    boolean spans = getStartAffectedRange() != current.getStartOffset() || getEndAffectedRange() != current.getEndOffset();
                    if (spans) {
                        Element failed = elementAt(document, getEndAffectedRange() + removal.getLengthDelta() - 1);
                        if (failed != currentElement(document)) {
                            return replaceWith(document, removal, failed);
                        }
                    }
                }
            }

            // Default: snap to the current element's bounds and keep both operations.
            syncRange(document);
            return wrap(removal);
        }
        if (other instanceof SetListTypeOperation && overlaps(other)) {
            final Operation setList = other;
            EditDocument document = doc;
            // start and end are the elements at the range's first and last offset; key is the tag
            // this operation sets.
            Element start = currentElement(document);
            Element end = elementAt(document, getEndAffectedRange() - 1);
            if (start != end) {
                Object key = addedProperties.getAttribute(AttributeSet.NameAttribute);
                // Both ends already have the set tag: this stays on the start element and a copy
                // takes the end.
                if (ElementUtils.tagOf(end) == key && ElementUtils.tagOf(start) == key) {
                    return replaceWith(document, setList, end);
                } else if ((ElementUtils.tagOf(end) == key)) {
                    // A pure tag change with no removals just moves to the end element; otherwise
                    // the end element gets a copy and this operation stops changing the tag.
                    if (addedProperties.getAttributeCount() == 1 && removedAttributes.getAttributeCount() == 0) {
                        setStart(end.getStartOffset());
                    } else {
                        ElementPropertiesOperation copy = copyRange(end.getStartOffset(), end.getEndOffset());
                        addedProperties.removeAttribute(AttributeSet.NameAttribute);
                        replacedAttributes.removeAttribute(AttributeSet.NameAttribute);
                        syncRange(document);
                        Collection process = wrap(setList);
                        process.add(copy);
                        return process;
                    }
                } else if (ElementUtils.tagOf(start) == key) {
                    // When more than the tag changes, a copy covering the end element keeps the
                    // other changes without the tag; a pure tag change falls through and is only
                    // resynced.
                    if (addedProperties.getAttributeCount() != 1 || removedAttributes.getAttributeCount() != 0) {
                        ElementPropertiesOperation leftover = copyRange(end.getStartOffset(), end.getEndOffset());
                        leftover.addedProperties.removeAttribute(AttributeSet.NameAttribute);
                        leftover.replacedAttributes.removeAttribute(AttributeSet.NameAttribute);
                        syncRange(document);
                        Collection process = wrap(setList);
                        process.add(leftover);
                        return process;
                    }
                } else if (spansBoundary(setList)) {
                    setStart(end.getStartOffset());
                } else if (setList.getEndAffectedRange() != getEndAffectedRange()) {
                    return replaceWith(document, setList, end);
                }
            } else if (coversLine(setList)) {
                // Within one element, a list change covering the line replaces this operation
                // entirely.
                return Collections.singleton(setList);
            }
            syncRange(document);
            return wrap(setList);
        }
        // Before commit an overlapping insertion only updates depth; the range is not resynced
        // here.
        if (other instanceof TextInsertion && overlaps(other)) {
            Operation textInsertion = other;
            EditDocument document = doc;
            if (this.depth > 0) {
                adjustDepth(document, (TextInsertion) textInsertion, true);
            }
            return wrap(textInsertion);
        }
        {
            // Property-set operations are always processed as transient.
            return super.process(doc, other, transient$ || other instanceof PropertySetOperation, parentAdjustmentList);
        }
    }

    /**
     * Resets start and length to the current element, so element 40..52 gives start 40 and delta
     * 12, dropping drift from earlier shifts.
     */
    private void syncRange(EditDocument doc) {
        Element current = currentElement(doc);
        setStart(current.getStartOffset());
        accumulatedDelta = current.getEndOffset() - current.getStartOffset();
    }

    /**
     * True when the value being added for key equals the one captured before apply.
     */
    private boolean sameValue(Object key) {
        return sameValue(addedProperties.getAttribute(key), replacedAttributes.getAttribute(key));
    }

    /**
     * Nested sets match when they have the same size and each key matches recursively. Other
     * values match when identical or both non-null with equal toString, so 12 and "12" match, and
     * two nulls match.
     */
    private static boolean sameValue(Object value, Object original) {
        if (value instanceof AttributeSet && original instanceof AttributeSet) {
            // recurse.
            AttributeSet originalStyle = (AttributeSet) original;
            AttributeSet newStyle = (AttributeSet) value;
            if (newStyle.getAttributeCount() == originalStyle.getAttributeCount()) {
                for (Enumeration enumeration = originalStyle.getAttributeNames(); enumeration.hasMoreElements(); ) {
                    Object key_ = enumeration.nextElement();
                    if (!sameValue(newStyle.getAttribute(key_), originalStyle.getAttribute(key_))) {
                        return false;
                    }

                }
                return true;
            } else {
                return false;
            }
        } else if (original != value && (original == null || value == null || !original.toString().equals(value.toString()))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prefers the first tracked position in ranges, which moves with edits, over the stored start;
     * the lookup uses this operation's depth.
     */
    private Element currentElement(EditDocument doc) {
        int offset = getStartAffectedRange();
        if (ranges != null) {
            int positionOffset = ranges[0].getOffset();
            offset = positionOffset;
        }
        return elementAt(doc, offset);
    }

    private Element elementAt(EditDocument doc, int offset) {
        return ElementUtils.elementAt(doc, offset, depth);
    }

    /**
     * A CONTENT element with a non-empty tracked range is committed by the inherited logic;
     * otherwise the element is finished and ranges cleared, after which currentElement falls back
     * to the stored start.
     */
    @Override
    public final void commit(EditDocument doc) throws BadLocationException {
        Element currentElement = currentElement(doc);
        if (ElementUtils.tagOf(currentElement) == HTML.Tag.CONTENT && ranges[0].getOffset() != ranges[1].getOffset()) {
            super.commit(doc);
        } else {
            finishElement(currentElement);
            ranges = null;
        }
    }

    /**
     * Names of the XML elements and attributes emitted by writeTo and its helpers.
     */
    private static final String ADDED_ELEMENT = "propertychange";
    private static final String ATTRIBUTE_CSS = "css";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_TAG = "tag";
    private static final String ATTRIBUTE_NEW = "new";
    private static final String ATTRIBUTE_ORIGINAL = "original";

    private static final String CHANGED_ELEMENT = "elementchange";

    /**
     * Emits one XML element per key of coll, with the old value taken from previous, and recurses
     * into sets under tag keys with that tag as parent.
     */
    private void writeChanges(ContentHandler handler, HTML.Tag parent, AttributeSet coll, AttributeSet previous) throws SAXException {
        for (Enumeration enumeration = coll.getAttributeNames(); enumeration.hasMoreElements(); ) {
            Object key = enumeration.nextElement();
            Object newValue = coll.getAttribute(key);
            Object oldValue = previous.getAttribute(key);
            if (key instanceof CSS.Attribute && parent == null && tag == HTML.Tag.CONTENT) {
                // direct content modification without a parent tag is skipped.
                continue;
            }

            if (key instanceof HTML.Tag && (newValue instanceof AttributeSet)) {
                AttributeSet currentStyle = (AttributeSet) newValue;
                AttributeSet previousStyle;
                // A tag with no earlier set is compared against an empty one; if the new set is
                // empty too, a propertychange with an empty new value is emitted for the tag.
                if (!(oldValue instanceof AttributeSet)) {
                    previousStyle = new MapAttributeSet();
                    if (currentStyle.getAttributeCount() == 0) {
                        // tell client the style is being removed.
                        AttributesImpl attributesImpl = new AttributesImpl();
                        XmlWriter.addAttribute(attributesImpl, ATTRIBUTE_TAG, key.toString());
                        XmlWriter.addAttribute(attributesImpl, ATTRIBUTE_NEW, "");
                        XmlWriter.emitElement(handler, ADDED_ELEMENT, attributesImpl);
                    }
                } else {
                    previousStyle = (AttributeSet) oldValue;
                }
                // recurse
                writeChanges(handler, (HTML.Tag) key, currentStyle, previousStyle);
            } else if (!(key instanceof StyleConstants) || key == StyleConstants.NameAttribute) {
                AttributesImpl attr = new AttributesImpl();
                if (oldValue != null) {
                    XmlWriter.addAttribute(attr, ATTRIBUTE_ORIGINAL, oldValue.toString());
                }
                if (parent != null) {
                    XmlWriter.addAttribute(attr, ATTRIBUTE_TAG, parent.toString());
                }
                XmlWriter.addAttribute(attr, ATTRIBUTE_NEW, newValue.toString());
                String element;
                if (key == StyleConstants.NameAttribute) {
                    element = CHANGED_ELEMENT;
                } else {
                    XmlWriter.addAttribute(attr, key instanceof CSS.Attribute ? ATTRIBUTE_CSS : ATTRIBUTE_NAME, key.toString());
                    element = ADDED_ELEMENT;
                }
                XmlWriter.emitElement(handler, element, attr);
            }
        }
    }

    /**
     * Emits a propertychange with the original value for each removed key and recurses into sets
     * under tag keys; keys other than tags that are defined in added are skipped because
     * writeChanges already wrote them.
     */
    private void writeRemovals(ContentHandler handler, AttributeSet removals, HTML.Tag parent, AttributeSet added) throws SAXException {
        for (Enumeration enumeration = removals.getAttributeNames(); enumeration.hasMoreElements(); ) {
            Object key = enumeration.nextElement();
            if (key instanceof CSS.Attribute) {
                // css attributes are only written under a tag.
                if (parent == null) {
                    continue;
                }
            }
            if (added.isDefined(key) && !(key instanceof HTML.Tag)) {
                // previously processed as part of additions.
                continue;
            }
            Object originalValue = removals.getAttribute(key);
            if (key instanceof HTML.Tag && originalValue instanceof AttributeSet) {
                // The tag's additions come from addedProperties; when both its added and removed
                // sets are empty, only a tag-level propertychange with an empty original is
                // written.
                final Object newValue = addedProperties.getAttribute(key);
                AttributeSet newValue2 = newValue instanceof AttributeSet ? (AttributeSet) newValue : new MapAttributeSet();
                if (newValue2.getAttributeCount() != 0 || ((AttributeSet) originalValue).getAttributeCount() != 0) {
                    AttributeSet attr = (AttributeSet) originalValue;
                    writeRemovals(handler, attr, (HTML.Tag) key, newValue2);
                } else {
                    AttributesImpl attributesImpl = new AttributesImpl();
                    XmlWriter.addAttribute(attributesImpl, ATTRIBUTE_TAG, key.toString());
                    XmlWriter.addAttribute(attributesImpl, ATTRIBUTE_ORIGINAL, "");
                    XmlWriter.emitElement(handler, ADDED_ELEMENT, attributesImpl);
                }
            } else {
                AttributesImpl attr = new AttributesImpl();
                if (parent != null) {
                    XmlWriter.addAttribute(attr, ATTRIBUTE_TAG, parent.toString());
                }
                if (key instanceof CSS.Attribute) {
                    XmlWriter.addAttribute(attr, ATTRIBUTE_CSS, key.toString());
                } else {
                    XmlWriter.addAttribute(attr, ATTRIBUTE_NAME, key.toString());
                }
                XmlWriter.addAttribute(attr, ATTRIBUTE_ORIGINAL, originalValue.toString());
                XmlWriter.emitElement(handler, ADDED_ELEMENT, attr);
            }
        }
    }

    private static final String TAG = "setproperties";

    /**
     * Changes are written before removals, so a key both added and removed appears once, through
     * writeChanges.
     */
    @Override
    public final void writeTo(ContentHandler handler) throws SAXException {
        // start tag carrying the common attributes of the operation.
        XmlWriter.startElement(handler, TAG, getXmlAttributes());
        {
            writeChanges(handler, null, addedProperties, replacedAttributes);
            writeRemovals(handler, removedAttributes, null, addedProperties);
        }
        XmlWriter.endElement(handler, TAG);
    }

    /**
     * Element-level operations exclude their end offset: with range 10..20 and a non-zero depth,
     * offset 20 is not contained even if the inherited test accepts it.
     */
    @Override
    protected final boolean containsOffset(int offset) {
        boolean superResponse = super.containsOffset(offset);
        if (depth == 0) {
            return superResponse;
        } else {
            return superResponse && offset < getEndAffectedRange();
        }
    }

    /**
     * An implied element whose CSS white-space attribute equals the string "pre" counts as
     * preformatted.
     */
    private static boolean isPreformatted(Element identity) {
        if (identity.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED
                && "pre".equals(identity.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE))) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + " Depth: " + depth + " removed: " + filterString(removedAttributes) + " replaced: " + filterString(replacedAttributes);
    }

    public static Collection<?> getWrapperTags(HTML.Tag tag) {
        List tagWrappers = TAG_WRAPPERS.get(tag);
        if (tagWrappers == null) {
            return Collections.singleton(tag);
        } else {
            return tagWrappers;
        }
    }

    /**
     * Folds an adjacent previous operation into this one when both elements have the same
     * attributes and both operations recorded identical added, removed and replaced sets.
     */
    public final boolean mergeWith(EditDocument doc, ElementPropertiesOperation previousOperation) {
        Element current = currentElement(doc);
        Element lastRemoval = previousOperation.currentElement(doc);
        if (getEndAffectedRange() == previousOperation.getStartAffectedRange() ||
                getStartAffectedRange() == previousOperation.getEndAffectedRange()) {
            if (AttributeFilter.sameAttributes(current.getAttributes(), lastRemoval.getAttributes())) {
                if (addedProperties.equals(previousOperation.addedProperties) &&
                        removedAttributes.equals(previousOperation.removedAttributes) &&
                        replacedAttributes.equals(previousOperation.replacedAttributes)) {
                    // Distinct sibling elements are first merged in the document.
                    if (current != lastRemoval && current.getParentElement() == lastRemoval.getParentElement()) {
                        doc.mergeElements(current, lastRemoval);
                    }
                    // The range becomes their union: previous 10..20 and this 20..35 give start 10
                    // and delta 15 + 10 = 25.
                    setStart(Math.min(getStartAffectedRange(), previousOperation.getStartAffectedRange()));
                    accumulatedDelta += previousOperation.accumulatedDelta;
                    return true;
                }
            }
        }
        return false;
    }
}
