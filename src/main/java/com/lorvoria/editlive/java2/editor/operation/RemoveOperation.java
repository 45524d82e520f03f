/*
 * Records and removes a tracked deletion over an offset range of an EditDocument. apply first
 * captures the doomed content as recorded SAX events, then works out element depths, and only then
 * deletes the text inside one atomic edit. When the range crosses a paragraph boundary, it merges
 * the two paragraphs. undoRemoval reapplies the operation, writes a change marker through finish,
 * and then rebuilds the content by serializing this operation into a RangeSerializer. mergeWith,
 * transform, combine and split reshape the range against other tracked operations, and writeTo
 * emits the remove element with its removed content and any close and open tag lists.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.model.html.SectionTag;

import app.editor.AttributeSetFactory;
import app.editor.CharsetConstants;
import app.editor.DocumentElementIterator;
import app.editor.HtmlElementWriter;
import app.editor.MediaElements;
import app.editor.Markers;
import app.editor.Messages;
import app.editor.OperationRunner;
import app.editor.ThrowingRunnable;
import app.editor.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The start offset lives in the superclass and endOffset is the exclusive end. While ranges is
 * non-null, its two positions take precedence over both of them.
 */
public class RemoveOperation extends AbstractOperation {

   private static final Log log = LogFactory.getLog(RemoveOperation.class);

   /**
    * The same map is handed to each SaxEventRecorder, to the RangeSerializer and to every
    * operation produced by split.
    */
   protected final Map<String, String> attributes;
   /**
    * Once the operation is applied, getEndAffectedRange reports the start offset, but endOffset
    * keeps the old end so getLengthDelta can still report how much was removed.
    */
   private int endOffset;
   /**
    * Set only when the requested end runs past the document. It widens covers by one offset, and
    * after deletion it triggers removal of an enclosing block.
    */
   private boolean atParagraphEnd;
   /**
    * Filled by recordContent during apply; writeTo reads it.
    */
   SaxEventRecorder removedContent;
   /**
    * Written by computeDepths and adjusted by adjustFor and transform. finish hands both depths to
    * HtmlElementWriter.
    */
   protected int startDepth;
   protected int endDepth;
   private boolean wholeParagraph = true;
   /**
    * Both tag lists are set only when apply merges two paragraphs with different parents.
    * Otherwise they stay null and writeTo omits them.
    */
   private List<HTML.Tag> closeTags;
   private List<HTML.Tag> openTags;
   /**
    * Set by markSuppressed. It keeps apply from pulling the end back by one at the end of a list.
    */
   private boolean skipMerge;

   /**
    * Set by computeDepths when the start depth was bumped for a block holding a single child.
    * getNetDepth subtracts it again.
    */
   private boolean wrapsSingleChild;

   public RemoveOperation(int start, int end, Map<String, String> attributes) {
      this.attributes = attributes;
      setStart(start);
      // Assigned after setStart because the overridden setStart shifts endOffset by the start's
      // movement. Assigning it last keeps end exactly as given.
      endOffset = end;
   }

   @Override
   public boolean redo(EditDocument doc) throws BadLocationException {
      checkLocation(doc);
      doc.fireChangedUpdate(doc.new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.REMOVE));
      return true;
   }

   @Override
   public void undo(final EditDocument doc) throws BadLocationException {
      undoRemoval(doc);
   }

   @Override
   public boolean apply(final EditDocument doc) throws BadLocationException {
      // A second apply returns false and leaves the document untouched.
      if (isApplied()) return false;
      final int start = getStartAffectedRange();

      Element element = ElementUtils.getParentList(doc.getParagraphElement(start));
      // When the removal ends exactly at the end of the enclosing list, the last character is
      // excluded, so the list's final newline stays in place. This is skipped when the merge is
      // suppressed or the removal already reaches the end of the document.
      // The newline alone (Backspace after the list) still goes: the paragraph after joins the last item.
      if (element != null && element.getEndOffset() == endOffset && !skipMerge && endOffset != doc.getLength() && endOffset - 1 > start) {

         endOffset--;

      }
      // checkLocation allows the end to reach length + 1, so clamped bounds it. For example, with
      // length 20 and end 21, clamped is 20.
      final int end = getEndAffectedRange();
      final int clamped = Math.min(doc.getLength(), end);
      checkLocation(doc);
      if (clamped < end) {
         // This is false only when the end paragraph sits in a list item that starts after start
         // and is the sole child of its parent.
         atParagraphEnd = (element = ElementUtils.findAncestor(HTML.Tag.LI, doc.getParagraphElement(end))) == null ||
                 element.getStartOffset() <= start ||
                 element.getParentElement() != null && element.getParentElement().getElementCount() != 1;
      }
      removedContent = new SaxEventRecorder(attributes);

      // Recording must happen before deletion because recordContent reads the text and elements
      // still in the document.
      recordContent(doc, removedContent);

      // Depths are recomputed only when the removal starts at a paragraph start; otherwise the
      // current values are kept.
      if (start == doc.getParagraphElement(start).getStartOffset()) {
         Element element1 = doc.getCharacterElement(getStartAffectedRange());
         Element element2 = doc.getCharacterElement(getEndAffectedRange());
         Element common = ElementUtils.commonAncestor(element1, element2);
         // The start character element is used when both ends share an element, have no common
         // ancestor, or sit at equal depth below it; otherwise the end character element is used.
         final Element lca = element1 == element2 || common == null ||
                 ElementUtils.depthBetween(common, element1) == ElementUtils.depthBetween(common, element2) ?
                 doc.getCharacterElement(getStartAffectedRange()) : doc.getCharacterElement(getEndAffectedRange());

         if (doc.getParagraphElement(getEndAffectedRange() - 1).getEndOffset() == getEndAffectedRange()) {
            Element outermost = lca.getParentElement();
            List<Element> reject;
            // The list comes back outermost-first. Dropping its head leaves the inner covered
            // ancestors, and outermost climbs through them but stops below BODY.
            reject = collectAncestors(outermost, getStartAffectedRange(), getEndAffectedRange());
            if (!reject.isEmpty()) {

               reject = reject.subList(1, reject.size());
               while (ElementUtils.getTag(outermost.getParentElement()) != HTML.Tag.BODY) {
                  if (reject.contains(outermost)) {
                     outermost = outermost.getParentElement();
                  } else break;

               }
            }
            computeDepths(doc, outermost);
         } else computeDepths(doc, lca);
      }

      // These are the ancestors of the last paragraph that the range covers, outermost first. They
      // are read after deletion only when atParagraphEnd is set.
      final List<Element> blocks = collectAncestors(doc.getParagraphElement(doc.getLength()), getStartAffectedRange(), getEndAffectedRange());

      doc.runAtomic(new ThrowingRunnable<BadLocationException>() {
         @Override
         public final void run() throws BadLocationException {
            boolean isSinglePara = false;
            int count = clamped - start;
            final Element startPara = doc.getParagraphElement(start);
            final Element endPara = doc.getParagraphElement(clamped);
            // A merge needs all of these: the paragraphs are adjacent and have different parents;
            // the start is not an implied paragraph directly in a body-like element; a
            // one-character start paragraph is not followed by a section or table; and the removal
            // either starts mid-paragraph or is a single character outside section containers.
            if (!(ElementUtils.getTag(startPara) == HTML.Tag.IMPLIED && ElementUtils.isBodyLike(startPara.getParentElement())) &&
                    !(isSingleCharacter(startPara) && (SectionTag.isSection(ElementUtils.getTag(ElementUtils.getContainingBlock(endPara))) ||
                            ElementUtils.getTag(ElementUtils.getContainingBlock(endPara)) == HTML.Tag.TABLE)) &&
                    startPara.getEndOffset() == endPara.getStartOffset() &&
                    (start != startPara.getStartOffset() || count == 1 && !SectionTag.isSection(ElementUtils.getTag(ElementUtils.getContainer(startPara))) &&
                            !SectionTag.isSection(ElementUtils.getTag(ElementUtils.getContainer(startPara).getParentElement()))) &&
                    startPara.getParentElement() != endPara.getParentElement()) {

               HTML.Tag suffix = ElementUtils.getTag(endPara);
               // A one-character start paragraph followed by something other than P or an implied
               // paragraph is passed to mergeParagraphs as a single paragraph.
               if (isSingleCharacter(startPara) && suffix != HTML.Tag.P && suffix != HTML.Tag.IMPLIED) {

                  isSinglePara = true;
               }
               Element common = ElementUtils.commonAncestor(startPara, endPara);
               // Tags run from just below the common ancestor down to each paragraph itself, with
               // IMPLIED skipped.
               closeTags = collectTags(startPara, common);
               openTags = collectTags(endPara, common);
               // The end part is deleted first so the start paragraph's offsets are still valid.
               // The minus one keeps its line end. For a paragraph at 0–10 and start 4, offsets 4
               // to 8 go and offset 9 stays.
               doc.remove(endPara.getStartOffset(), clamped - endPara.getStartOffset());
               doc.remove(start, startPara.getEndOffset() - start - 1);

               doc.mergeParagraphs(startPara, endPara, isSinglePara);
            } else if (findMediaAt(doc, start) == null && clamped != end && startPara != endPara) {
               doc.remove(start, startPara.getEndOffset() - start - 1);


               // Element offsets follow the edit, so startPara.getEndOffset() here already
               // reflects the first deletion, and only the text between the two paragraphs is
               // removed.
               doc.remove(startPara.getEndOffset(), endPara.getStartOffset() - startPara.getEndOffset());
            } else doc.remove(start, count);
            if (atParagraphEnd) {
               Element e = null;
               // This takes the first block that is not BODY or HTML. If every block is BODY or
               // HTML, e ends as the last one, and it is null only when blocks is empty.
               for (final Element block : blocks) {
                  e = block;
                  HTML.Tag tag = ElementUtils.getTag(e);
                  if (tag != HTML.Tag.BODY && tag != HTML.Tag.HTML) {
                     break;
                  }
               }
               if (e == null) {
                  log.debug("Potential corruption of " +
                          "Track Changes, attempting to recover.  Detected element removal required but cannot find element.");
                  return;
               }
               doc.removeElement(e);
            }
         }
      });
      // From here on getEndAffectedRange returns the start offset and getLengthDelta turns
      // negative.
      super.setApplied(true);
      return true;
   }

   /**
    * True when the paragraph spans exactly one character offset.
    */
   private static boolean isSingleCharacter(Element startPara) {
      if ((startPara).getEndOffset() == (startPara).getStartOffset() + 1) {
         return true;

      }
      return false;
   }

   // Walks up from the character element at the offset until a media element is found, or null.
   private static Element findMediaAt(EditDocument doc, int offset) {
      Element e = doc.getCharacterElement(offset);
      while (e != null && !MediaElements.isMedia(e)) {
         e = e.getParentElement();
      }
      return e;
   }

   /**
    * Walks from common down to startPara by taking, at each level, the child at startPara's start
    * offset. The tags are collected outermost first and include startPara's own tag unless it is
    * IMPLIED.
    */
   private static List<HTML.Tag> collectTags(Element startPara, Element common) {
      List<HTML.Tag> tags = new ArrayList<HTML.Tag>();
      Element e = common;
      while (e != startPara) {
         Element ancestorAt = (e);
         Element element1 = ancestorAt;
         e = ElementUtils.ancestorAt(element1, startPara.getStartOffset());
         HTML.Tag tag = ElementUtils.getTag(e);
         if (tag != HTML.Tag.IMPLIED) tags.add(tag);
      }
      return tags;
   }


   @Override
   public void undoRemoval(EditDocument doc) throws BadLocationException, TransformerFactoryConfigurationError {

      if (!isApplied()) return;

      super.reapply(doc);
      finish(doc);

      try {
         String xml = Serializer.serialize(CharsetConstants.DEFAULT, Collections.singleton(this));

         RangeSerializer restorer =
                 new RangeSerializer(doc, attributes, CharsetConstants.DEFAULT);
         restorer.process();
         restorer.writeChanges(xml);
      } catch (Exception e) {
         log.error("Failed to undo remove element operation.", e);
      }
      super.setApplied(false);
   }

   private void checkLocation(EditDocument doc) throws BadLocationException {
      // The start may equal the document length and the end may exceed it by one, which matches
      // the slack that apply clamps.
      if (getStartAffectedRange() > doc.getLength() || getEndAffectedRange() > doc.getLength() + 1) {
         throw new BadLocationException("Invalid remove location: " + getStartAffectedRange() + '-' + getEndAffectedRange(),
                 getStartAffectedRange());
      }
   }

   /**
    * Climbs while each ancestor is fully covered and inserts at index 0, so the outermost covered
    * element comes first. The list is empty when element itself is not covered.
    */
   private List<Element> collectAncestors(Element element, int start, int end) {
      List<Element> reject = new ArrayList<Element>();
      while (covers(element, start, end)) {
         reject.add(0, element);
         element = element.getParentElement();
      }
      return reject;
   }

   protected boolean covers(Element element, final int start, int end) {
      // By precedence the end gains one when (end is the document length and the element is a P)
      // or atParagraphEnd is set. For example, a P at 10–15 in a 14-long document with range 10–14
      // compares 15 against 15 and is covered.
      if (start <= element.getStartOffset() &&
              (end == element.getDocument().getLength() && isParagraph(element) || atParagraphEnd ? end + 1 : end) >= element.getEndOffset()) {
         return true;
      }
      return false;
   }

   @Override
   public int getStartAffectedRange() {
      // finish clears ranges, after which the superclass start applies again.
      if (ranges != null) {
         return ranges[0].getOffset();
      }
      return super.getStartAffectedRange();
   }

   @Override
   public int getEndAffectedRange() {
      // An applied removal occupies no text, so its end collapses onto its start.
      if (isApplied()) return getStartAffectedRange();
      return ranges != null ? ranges[1].getOffset() : endOffset;
   }

   @Override
   public boolean isStrikeThrough() {
      return true;
   }

   @Override
   protected final void setStart(int start) {
      // Moves the end by the same amount as the start, so the length is kept. For example, range
      // 5–9 moved by setStart(7) becomes 7–11.
      endOffset = endOffset + start - getStartAffectedRange();
      super.setStart(start);
   }

   @Override
   public final Collection<Operation> mergeWith(EditDocument doc, Change op, boolean not, Collection<Operation> rejects) throws BadLocationException {

      // Tracked operations are settled by mergeRange first, and fall through to the other cases
      // only when it returns null.
      if (op instanceof TrackedOperation) {
         final Collection<Operation> mergeRange = mergeRange(doc, op);
         if (mergeRange != null) {
            return mergeRange;
         }
      } else if (op instanceof RemoveOperation && (op).isApplied() && !isApplied()) {
         // A removal inside or beside this one just changes this length by its delta and is passed
         // on.
         if (isNested(op) || isAdjacent(op)) {
            adjustLength(op.getLengthDelta());
            return passThrough(op);
         } else {
            // Both shifts are clamped to zero or less. For this range 10–20 and an applied op at 4
            // with delta -3, start becomes 7 and end 17. An op at 12 gives 10–17, and an op at 25
            // leaves the range unchanged.
            int deletion = Math.max((op).getStartAffectedRange() - getStartAffectedRange(), (op).getLengthDelta());
            if (deletion > 0) deletion = 0;
            int truncation = Math.max((op).getLengthDelta(), (op).getStartAffectedRange() - getEndAffectedRange());
            if (truncation > 0) truncation = 0;
            int start = getStartAffectedRange() + deletion;
            int end = getEndAffectedRange() + truncation;
            // setStart shifts endOffset as well, so setLength then fixes the end explicitly.
            setStart(start);
            setLength(end - start);
            // An emptied range yields no operation at all.
            if (getEndAffectedRange() > getStartAffectedRange()) {
               return consumeBy(op);
            } else return Collections.emptyList();
         }
      } else if (!(this instanceof TrackedOperation) && op instanceof RemoveOperation && isApplied() && !op.isApplied() && !not) {
         return passThrough(op);
      } else if (!(this instanceof TrackedOperation) && isRelated(op) && !overlaps(op)) {
         return Collections.singleton(op);
      } else if (op instanceof RangeOperation) {
         if (op instanceof TextInsertion) adjustFor((TextInsertion) op, true);
         // Insertions first move the depths. An op lying wholly inside this range is undone and
         // absorbed into it.
         if ((op).getStartAffectedRange() >= getStartAffectedRange() && (op).getEndAffectedRange() <= getEndAffectedRange()) {
            (op).undo(doc);
            return consumeBy(op);
         } else return passThrough(op);
      } else if (op instanceof AnchoredOperation && isApplied() && op.getStartAffectedRange() == getStartAffectedRange())
         return passThrough(op);
      // The flag passed on is true when op is an untracked mergeable removal enclosing this range,
      // or when not was already set.
      return super.mergeWith(doc,
              op,
              !(op instanceof TrackedOperation) && OperationRunner.canMerge(op, this) && op instanceof RemoveOperation &&
                      op.getStartAffectedRange() <= getStartAffectedRange() &&
                      op.getEndAffectedRange() >= getEndAffectedRange() || not,
              rejects);
   }

   @Override
   public final boolean combine(EditDocument doc, Operation op) {

      // Insertions shift the depths in the opposite sense to mergeWith. An applied removal at the
      // same start combines when its local id is not greater than this one's; otherwise the
      // superclass decides.
      if (op instanceof TextInsertion) {
         adjustFor((TextInsertion) op, false);
      } else {
         if (op instanceof RemoveOperation && op.isApplied() && op.getStartAffectedRange() == getStartAffectedRange()) {
            if (op.getLocalId() <= getLocalId() || super.combine(doc, op))
               return true;
            return false;
         }
      }

      return super.combine(doc, op);
   }

   private void adjustFor(TextInsertion ins, boolean extendHighLevel) {
      // Removed text at the same start moves depth from startDepth to endDepth. Inserted text
      // changes startDepth when it starts here, or endDepth when it ends here, by twice its
      // length. For example, a one-character insertion with extendHighLevel false lowers
      // startDepth by 2.
      int mult = extendHighLevel ? 1 : -1;
      if (ins.getDelta() < 0) {
         if (getStartAffectedRange() == ins.getStartAffectedRange()) {
            endDepth -= ins.getDelta();
            startDepth += ins.getDelta();
         }
      } else if (getStartAffectedRange() == ins.getStartAffectedRange()) {
         startDepth += 2 * ins.getDelta() * mult;
      } else if (ins.getEndAffectedRange() == getStartAffectedRange()) {
         endDepth += 2 * ins.getDelta() * mult;
      }
   }

   protected Collection<Operation> mergeRange(EditDocument doc, Change op) throws BadLocationException {
      // The op's span is taken as its start plus the size of its delta, so removals and insertions
      // give positive lengths.
      final int end = (op).getStartAffectedRange() + Math.abs((op).getLengthDelta());
      // The cases in order: this lies within op, op lies within this, op straddles the start, op
      // starts inside, or op lies after. null means that none of them matched.
      if (getEndAffectedRange() <= end && getStartAffectedRange() >= (op).getStartAffectedRange()) {
         return Collections.singleton(op);
      } else if ((op).getStartAffectedRange() >= getStartAffectedRange() && end <= getEndAffectedRange()) {
         (op).undo(doc);
         return consumeBy(op);
      } else if ((op).getStartAffectedRange() < getStartAffectedRange() && end > getStartAffectedRange()) {
         int diff = getStartAffectedRange() - (op).getStartAffectedRange();
         // extendBy adds delta + diff to the end and setStart then pulls it back by diff, so the
         // net end change is the op's delta while the start moves to op's start.
         extendBy((op).getLengthDelta() + diff);
         setStart((op).getStartAffectedRange());
         return passThrough(op);
      } else if ((op).getStartAffectedRange() > getStartAffectedRange() && (op).getStartAffectedRange() < getEndAffectedRange()) {
         int diff = end - getEndAffectedRange();
         extendBy((op).getLengthDelta() + diff);
         return passThrough(op);
      } else if ((op).getStartAffectedRange() >= getEndAffectedRange()) return passThrough(op);
      else if ((op).getStartAffectedRange() == getStartAffectedRange() && end == getEndAffectedRange())
         return Collections.singleton(op);
      return null;
   }

   private void extendBy(int length) {
      // setLength recomputes endOffset from the current start, so the end grows by length.
      setLength(getEndAffectedRange() - getStartAffectedRange() + length);
   }

   @Override
   protected Collection<Operation> transform(EditDocument doc, Change op, Collection<Operation> rejects) throws BadLocationException {

      // An unapplied removal has delta 0 and is folded in as a union of both ranges, taking op's
      // depths when op starts earlier.
      if (op instanceof RemoveOperation) {
         int lengthDelta = (op).getLengthDelta();

         if (lengthDelta == 0) {
            int end = Math.max(getEndAffectedRange(), (op).getEndAffectedRange());
            if ((op).getStartAffectedRange() < getStartAffectedRange()) {
               endDepth = ((RemoveOperation) op).endDepth;
               startDepth = ((RemoveOperation) op).startDepth;
            }
            setStart(Math.min(getStartAffectedRange(), (op).getStartAffectedRange()));
            endOffset = end;

            return consumeBy(op);
         } else {
            if (!(op instanceof TrackedOperation) && isApplied() && (op).isApplied() && overlaps(op)) {
               // Saved before undoRemoval runs, because an unapplied removal reports a zero delta
               // and op may be undone below.
               int ofs = (op).getStartAffectedRange();
               int length = (op).getLengthDelta();
               // If both removals start at the same offset, this one is undone first.
               RemoveOperation first, second;
               // Otherwise op is undone first; the later removal is then restored as a whole
               // paragraph starting where the first one's end now sits.
               if (getStartAffectedRange() == (op).getStartAffectedRange()) {
                  first = this;
                  second = (RemoveOperation) op;
               } else {
                  first = (RemoveOperation) op;
                  second = this;
               }
               first.undoRemoval(doc);
               second.setStart(first.getEndAffectedRange());
               // restore the second removal as a whole paragraph
               second.endDepth = 0;
               second.startDepth = 0;
               second.wholeParagraph = true;
               second.undoRemoval(doc);
               // reapply a single removal covering both ranges
               int start = first.getStartAffectedRange();
               int end = second.getEndAffectedRange();
               this.setStart(start);
               this.endOffset = end;
               // This operation is then reapplied over the combined range, and op is set back to
               // its saved start and length, marked applied, and absorbed.
               this.apply(doc);
               ((RemoveOperation) op).setStart(ofs);
               ((RemoveOperation) op).setLength(Math.abs(length));
               ((RemoveOperation) op).setApplied(true);
               return consumeBy(op);
            } else setStart(getStartAffectedRange() + (op).getLengthDelta());
         }
         return passThrough(op);
      } else if ((op).getStartAffectedRange() - getStartAffectedRange() == 0) {
         // A non-removal at the same start only shifts this start by its delta.
         setStart(getStartAffectedRange() + (op).getLengthDelta());
         return passThrough(op);
      } else {
         return transformRange(doc, op, rejects);
      }
   }

   private Collection<Operation> consumeBy(Change op) {
      (op).attachTo(this);
      return Collections.<Operation>singleton(this);
   }

   private boolean overlaps(Operation op) {
      // Counts only contact at this start: the same start, or the other's end landing on it.
      // Ranges crossing elsewhere don't count.
      if ((op).getStartAffectedRange() == getStartAffectedRange() || endOffsetOf(op) == getStartAffectedRange()) return true;
      return false;
   }

   @Override
   public Collection<Operation> split(EditDocument doc, int pos) {
      // Splitting at either end changes nothing.
      if (pos == getStartAffectedRange() || pos == getEndAffectedRange()) return Collections.singleton((Operation) this);
      int end = getEndAffectedRange();
      // The new part covers pos to the old end and keeps author and date, while this operation is
      // cut back to end at pos.
      RemoveOperation op = new RemoveOperation(pos, end, attributes);
      op.setAuthor(getAuthor());
      op.setDate(getDate());
      endOffset = pos;
      return passThrough(op);
   }

   @Override
   public int getLengthDelta() {
      // For an applied removal of 5–12 this gives -7; unapplied removals give 0.
      return isApplied() ? getStartAffectedRange() - endOffset : 0;
   }

   @Override
   public String getDescription() {
      return Messages.getMessage(1484);
   }

   @Override
   public int hashCode() {
      return getStartAffectedRange();
   }

   @Override
   public String toString() {
      return "Remove(" + getStartAffectedRange() + ',' + getEndAffectedRange() + ')';
   }

   @Override
   final AttributesImpl getXmlAttributes() {
      final AttributesImpl atts = super.getXmlAttributes();
      XmlWriter.addAttribute(atts, "type", getXmlType());
      return atts;
   }

   public String getXmlType() {
      return "range";
   }

   @Override
   public final void writeTo(ContentHandler out) throws SAXException {
      AttributesImpl atts = new AttributesImpl();
      // The removedContent element is always written, so removedContent must have been filled by
      // apply.
      XmlWriter.startElement(out, "remove", getXmlAttributes());
      XmlWriter.writeLineBreak(out);
      XmlWriter.writeIndent(out);
      XmlWriter.startElement(out, "removedContent", atts);
      removedContent.writeTo(out);
      XmlWriter.endElement(out, "removedContent");
      XmlWriter.writeLineBreak(out);
      if (closeTags != null) {
         XmlWriter.startElement(out, "closeTags", atts);
         writeTags(out, closeTags);
         XmlWriter.endElement(out, "closeTags");
         XmlWriter.writeLineBreak(out);
      }
      if (openTags != null) {
         XmlWriter.startElement(out, "openTags", atts);
         writeTags(out, openTags);
         XmlWriter.endElement(out, "openTags");
         XmlWriter.writeLineBreak(out);
      }
      XmlWriter.endElement(out, "remove");
   }

   /**
    * Opens each tag in list order and then closes them in reverse, giving one nested chain. The
    * second reverse restores the caller's list order.
    */
   private static void writeTags(ContentHandler out, List<HTML.Tag> tags) throws SAXException {
      AttributesImpl atts = new AttributesImpl();
      for (HTML.Tag element : tags) {
         XmlWriter.startElement(out, element.toString(), atts);
      }
      Collections.reverse(tags);
      for (HTML.Tag element : tags) {
         XmlWriter.endElement(out, element.toString());
      }
      Collections.reverse(tags);
   }

   /**
    * Walks every element in document order. Covered non-implied branches are opened as they are
    * reached, and leaves contribute the part of their text inside the range. Before each element,
    * closeFinished closes whatever has ended.
    */
   protected final void recordContent(EditDocument doc, SaxEventRecorder processor) throws BadLocationException {
      int end = this.endOffset;
      if (ranges != null) end = ranges[1].getOffset();

      @SuppressWarnings("unchecked")
      Stack reject = new Stack();
      for (DocumentElementIterator elements = new DocumentElementIterator(doc.getDefaultRootElement()); elements.hasNext(); ) {
         final Element e = elements.nextElement();
         closeFinished(processor, reject, e);
         if (e.isLeaf()) {
            // For a leaf at 3–10 and range 5–8, only offsets 5 to 8 are recorded.
            final int ofs = Math.max(getStartAffectedRange(), e.getStartOffset());
            final int end2 = Math.min(e.getEndOffset(), end);
            if (ofs < end2) {
               // With nothing open, a synthetic paragraph start from the leaf's parent is pushed
               // as an AttributeSet so the text has a block around it.
               if (reject.isEmpty()) reject.push(createAttributes(processor, e.getParentElement()));
               final AttributeSet atts = e.getAttributes();
               processor.addContent(doc.getText(ofs, end2 - ofs), atts);
            }
         } else if (covers(e, getStartAffectedRange(), end) && ElementUtils.getTag(e) != HTML.Tag.IMPLIED) {
            reject.push(e);
            emit(true, processor, e.getAttributes());
         }
      }
      closeAll(processor, reject);
      Element startPara = doc.getParagraphElement(getStartAffectedRange());
      Element endPara = doc.getParagraphElement(getEndAffectedRange());
      // Adds one more end tag for the end paragraph when the range stops partway into a paragraph
      // after a non-paragraph start, or when it starts mid-paragraph and ends exactly at the start
      // of a following paragraph-like block.
      if (startPara != endPara && (isParagraph(endPara) && !isParagraph(startPara) &&
              !ElementUtils.isLeafBlock(startPara) &&
              !ElementUtils.isImpliedParagraph(startPara) ? getEndAffectedRange() != endPara.getStartOffset() :
              isParagraphLike(endPara) && isParagraphLike(startPara) && getEndAffectedRange() == endPara.getStartOffset() &&
                      getStartAffectedRange() != startPara.getStartOffset())) {
         Element para = doc.getParagraphElement(getEndAffectedRange());
         processor.addEndTag(ElementUtils.tagOf(createAttributes(processor, para)));
      }
   }

   private static MutableAttributeSet createAttributes(SaxEventRecorder processor, Element para) {
      // Implied paragraphs are named P in the copy, so the recorded start is a real paragraph. The
      // copy is returned so it can be closed later.
      MutableAttributeSet atts = AttributeSetFactory.copyOf(para.getAttributes());
      if (ElementUtils.isImpliedParagraph(para))
         atts.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
      emit(true, processor, atts);
      return atts;
   }

   private static boolean isParagraphLike(Element e) {
      return isParagraph(e) || ElementUtils.isLeafBlock(e);
   }

   private static boolean isParagraph(Element e) {
      return ElementUtils.getTag(e) == HTML.Tag.P;
   }

   private static void closeFinished(SaxEventRecorder processor, Stack<?> reject, Element e) {
      // Elements are closed once they end at or before e starts. Synthetic AttributeSet entries
      // close only when a branch element arrives, so consecutive leaves share one synthetic
      // paragraph.
      while (!reject.isEmpty()) {
         Object starter = reject.peek();
         if (starter instanceof Element) {
            if (((Element) starter).getEndOffset() <= e.getStartOffset()) {
               emit(false, processor, ((Element) starter).getAttributes());
               reject.pop();
               continue;
            }
         } else if (!e.isLeaf()) {
            emit(false, processor, (AttributeSet) starter);
            reject.pop();
            continue;
         }
         break;
      }
   }

   private static void closeAll(SaxEventRecorder processor, List<?> entries) {
      // Reverses the stack in place so the innermost entry closes first; the stack is left
      // reversed afterwards.
      Collections.reverse(entries);
      for (Object entry : entries) {
         if (entry instanceof AttributeSet) emit(false, processor, (AttributeSet) entry);
         else {
            Element e = (Element) entry;
            if (ElementUtils.getTag(e) != HTML.Tag.IMPLIED) emit(false, processor, e.getAttributes());
         }

      }
   }

   private static void emit(boolean open, SaxEventRecorder processor, AttributeSet attrs) {
      // Start tags go straight into the recorder's block list, while end tags go through addEndTag
      // by tag name.
      if (open) processor.blocks.add(new SaxEventRecorder.StartElementBlock(attrs));
      else processor.addEndTag(ElementUtils.tagOf(attrs));
   }

   @Override
   public final void finish(EditDocument doc) throws BadLocationException {
      // Reads ranges, so ranges must be set when this runs. It is cleared at the end.
      int start = ranges[0].getOffset();
      Element startParagraph = doc.getParagraphElement(start);
      if (start > doc.getLength()) {
         // When the start lies past the document, it climbs endDepth - startDepth - 1 levels and
         // rewrites that element as its own open tag followed by a change start tag.
         int depth = endDepth - startDepth - 1;
         Element e = startParagraph;
         for (int x = 0; x < depth; x++) {
            e = e.getParentElement();
         }
         try {
            String old = AttributeCopier.openTag(e);
            doc.setOuterHTML(e, old + "<change" + AttributeCopier.attributeString((AttributeSet) styleOf("both"), (EditorConfig) null) + '>');
         } catch (IOException e1) {
            log.error("IOException while inserting change marker.", e1);
         }
      } else {
         // A start partway into a paragraph drops both depths to zero when both are positive.
         if (startParagraph != null && startParagraph.getStartOffset() != start && endDepth > 0 && startDepth > 0) endDepth = startDepth = 0;

         HtmlElementWriter writer = new HtmlElementWriter();
         writer.setDocument(doc);
         // Only whole-paragraph removals call begin. The rest are written as IMPLIED.
         if (wholeParagraph) writer.begin();

         writer.setEndDepth(endDepth);
         writer.setStartDepth(startDepth);
         writer.setOffset(start);
         writer.put(Markers.CHANGE, styleOf("both"));
         if (!wholeParagraph) writer.setTag(HTML.Tag.IMPLIED);
         writer.write(start, false, false);
      }
      ranges = null;
   }

   protected final void computeDepths(EditDocument doc, Element lca) {
      // apply calls this only when the removal starts a paragraph, so start - 1 falls in the
      // paragraph just before it.
      Element start = doc.getParagraphElement(getStartAffectedRange() - 1);
      Element common = ElementUtils.commonAncestor(lca, start);
      endDepth = ElementUtils.depthBetween(common, start);
      startDepth = ElementUtils.depthBetween(common, lca.getParentElement());
      // A branch whose first child is a leaf, sitting alone in a block parent, takes one more
      // start level. getNetDepth later removes that level again.
      if (!lca.isLeaf() && lca.getElement(0).isLeaf() &&
              ElementUtils.isBlockTag(ElementUtils.getTag(lca.getParentElement())) &&  lca.getParentElement().getElementCount() == 1) {
         wrapsSingleChild = true;
         startDepth++;
      } else wrapsSingleChild = false;
      boolean bodyPara = ElementUtils.getTag(common) == HTML.Tag.BODY && lca.getStartOffset() == getStartAffectedRange();
      // A leaf lca, or one holding leaves, counts as a whole paragraph unless it starts the range
      // directly under BODY.
      wholeParagraph = lca.isLeaf() || lca.getElement(0).isLeaf() && !bodyPara;
   }

   @Override
   protected final void setLength(int length) {
      endOffset = getStartAffectedRange() + length;
   }

   /**
    * For example, endDepth 3 and startDepth 1 give 1, and 0 when wrapsSingleChild is set.
    */
   public final int getNetDepth() {
      int depth = Math.abs(endDepth - startDepth) - 1;
      if (wrapsSingleChild) --depth;
      return depth;
   }

   public final Map<String, String> getAttributeMap() {
      return attributes;
   }

   public final void markSuppressed() {
      skipMerge = true;
   }

}
