/*
 * Builds actions for section elements: a create and a remove action for each listed SectionTag,
 * plus the composite createsection, removesection and propsection entries. Each SectionTag gets an
 * EnableInTagFilter registered with the action handler. The remove actions and two of the
 * composites use these filters, and all of them except the plain forTag creates also require
 * editableFilter. Per-tag actions are built lazily through composed Transforms, so filters are
 * attached only when a builder is produced.
 */
package app.editor;

import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerCore;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters;
import com.lorvoria.editlive.model.html.SectionTag;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class SectionActions extends MenuActionHandler {

  /**
   * Suffixes for prefixAll. Each one must match, after create or remove, a key in actionsByName.
   * For example, semanticsection yields createsemanticsection and removesemanticsection.
   */
  private static final List<String> sectionNames = Arrays.asList("blockquote", "div", "semanticsection", 
      "header", "footer", "article", "aside", "nav", "figure", "figurecaption");
  
  /**
   * One filter per SectionTag constant, each registered as a listener. These are built during
   * field initialisation, after the superclass constructor has run.
   */
  private final EnumMapping<SectionTag, EnableInTagFilter> tagFilters = EnumMapping.fromFunction(SectionTag.class, 
      new Transform<SectionTag, EnableInTagFilter>() {
        @Override
        public final EnableInTagFilter apply(SectionTag tag) {
          final EnableInTagFilter filter = new EnableInTagFilter(tag.tag.toString());
          actionHandler.addListener(filter);
          return filter;
        }
      });

  /**
   * Passes when any tag filter passes. It must stay below tagFilters, because field initialisers
   * run in text order.
   */
  private final EnabledFilter anyTagFilter = EnabledFilters.anyOf(tagFilters.values());
  private final EnabledFilter editableFilter = EnabledFilters.not(readOnlyFilter);
  private final Map<String, Transform<NoArg, ActionBuilder>> actionsByName;
  
  public SectionActions(ActionHandlerCore actionHandler, Editor editor) {
    super(actionHandler, editor);
    // Header and footer can be created only when neither the header nor the footer filter passes.
    // A figure caption can be created only when the figure filter passes. The forTag entries carry
    // no enabling filter at all.
    this.actionsByName = Maps.toMap(Arrays.asList(
      NamedEntry.of("createheader", enabledFor(SectionTag.HEADER, EnabledFilters.not(combineFilters(SectionTag.HEADER, SectionTag.FOOTER)))),
      NamedEntry.of("removeheader", removeFor(SectionTag.HEADER)),
      NamedEntry.of("createfooter", enabledFor(SectionTag.FOOTER, EnabledFilters.not(combineFilters(SectionTag.HEADER, SectionTag.FOOTER)))),
      NamedEntry.of("removefooter", removeFor(SectionTag.FOOTER)),
      
      NamedEntry.of("createarticle", forTag(SectionTag.ARTICLE)),
      NamedEntry.of("removearticle", removeFor(SectionTag.ARTICLE)),
      
      NamedEntry.of("createaside", forTag(SectionTag.ASIDE)),
      NamedEntry.of("removeaside", removeFor(SectionTag.ASIDE)),
      
      NamedEntry.of("createnav", forTag(SectionTag.NAV)),
      NamedEntry.of("removenav", removeFor(SectionTag.NAV)),
      
      NamedEntry.of("createfigure", forTag(SectionTag.FIGURE)),
      NamedEntry.of("removefigure", removeFor(SectionTag.FIGURE)),
      
      NamedEntry.of("createfigurecaption", enabledFor(SectionTag.FIGCAPTION, combineFilters(SectionTag.FIGURE))),
      NamedEntry.of("removefigurecaption", removeFor(SectionTag.FIGCAPTION)),
      
      NamedEntry.of("createblockquote", forTag(SectionTag.BLOCKQUOTE)),
      NamedEntry.of("removeblockquote", removeFor(SectionTag.BLOCKQUOTE)),
      
      NamedEntry.of("createsemanticsection", forTag(SectionTag.SECTION)),
      NamedEntry.of("removesemanticsection", removeFor(SectionTag.SECTION)),
      
      NamedEntry.of("creatediv", forTag(SectionTag.DIV)),
      NamedEntry.of("removediv", removeFor(SectionTag.DIV))
    ));
  }

  /**
   * Maps each suffix to prefix plus suffix, keeping list order. For example, prefixAll("remove")
   * yields removeblockquote, removediv and so on.
   */
  private static Collection<String> prefixAll(final String prefix) {
    return Lists.mapList(new Transform<String, String>() {
      @Override public String apply(String suffix) {
        return prefix + suffix;
      }
    }, sectionNames);
  }

  @Override
  public final Maybe<Action2> forMenu(String name) {
    // The three composite names are checked before the table, so they need no entry in
    // actionsByName.
    if ("createsection".equals(name)) {
        // Create section needs only editableFilter. Remove section and section properties also
        // need anyTagFilter to pass.
        return Maybe.of(ActionWrapper.wrap(ActionBuilder.of(Messages.get(1548), EditorIcons.getInsertSectionIcon())
            .withSelection(actionHandler.selectionGate)
            .enabledBy(editableFilter),
            actionHandler.tagAction(prefixAll("create"))));
    } else if ("removesection".equals(name)) {
      return Maybe.of(ActionWrapper.wrap(ActionBuilder.of(Messages.get(1549), EditorIcons.getRemoveSectionIcon())
          .withSelection(actionHandler.selectionGate)
          .enabledBy(anyTagFilter)
          .enabledBy(editableFilter),
          actionHandler.tagAction(prefixAll("remove"))));
    } else if ("propsection".equals(name)) {
        return Maybe.of(ActionWrapper.wrap(ActionBuilder.ofText(Messages.get(1546) + "...")
            .withMnemonic('D')
            .withSelection(actionHandler.selectionGate)
            .enabledBy(anyTagFilter)
            .enabledBy(editableFilter)
            .onAction(listenerFor(327))));
    }
    return forMenu(actionsByName, name);
  }
  
  private Transform<NoArg, ActionBuilder> enabledFor(SectionTag tag, EnabledFilter filter) {
    // Adds the given filter first, then editableFilter. For example, createheader gets not(header
    // or footer) and then editableFilter.
    return withFilter(withFilter(forTag(tag), filter), editableFilter);
  }

  private Transform<NoArg, ActionBuilder> forTag(SectionTag tag) {
    // All create actions share listener code 328. The tag passed to listenerFor tells them apart.
    return tagAction(tag, 328);
  }

  private Transform<NoArg, ActionBuilder> removeFor(SectionTag tag) {
    // All remove actions share code 329. Each is enabled only when its own tag's filter passes and
    // the document is editable, so removearticle needs the article filter to pass.
    return withFilter(withFilter(tagAction(tag, 329), tagFilters.get(tag)), editableFilter);
  }

  private static Transform<NoArg, ActionBuilder> withFilter(Transform<NoArg, ActionBuilder> target, final EnabledFilter filter) {
    // The target runs first, then the filter is added to the builder it returned. Nothing is built
    // until the composed Transform is applied.
    return FunctionUtil.compose(new Transform<ActionBuilder, ActionBuilder>() {
      @Override public ActionBuilder apply(ActionBuilder filter2) {
        return filter2.enabledBy(filter);
      }
    }, target);
  }

  private Transform<NoArg, ActionBuilder> tagAction(final SectionTag tag, final int code) {
    return new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            // Label and icon come from SectionStyle for the tag, so per-tag actions carry no
            // message number of their own.
            final SectionStyle style = SectionStyle.forTag(tag);
            return ActionBuilder.of(style.label(), style.icon)
                .onAction(listenerFor(code, tag))
                .withItems(Arrays.asList(actionHandler.selectionGate));
        }
    };
  }
  
  private EnabledFilter combineFilters(SectionTag... tags) {
    final List<SectionTag> items = Arrays.asList(tags);
    // Looks up each tag in tagFilters and ORs the results. For example, combineFilters(HEADER,
    // FOOTER) passes when either filter passes.
    return EnabledFilters.anyOf(Lists.mapList(tagFilters.asFunction, items));
  }
}
