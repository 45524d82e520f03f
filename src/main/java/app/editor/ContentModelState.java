package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

/**
 * Tracks the matching state of a {@link ContentModel} while elements are fed to it.
 */
class ContentModelState {

  /**
   * Immutable chain of states: every step builds new objects, and next points to the enclosing
   * state to resume after this one ends.
   */
  private final static Log LOG = LogFactory.getLog(ContentModelState.class);

  /** Cached reference to the {@link ContentModel#valSet} field. */
  private static final Field VAL_SET_FIELD = Reflection.getField(ContentModel.class, "valSet");

  /** Cached reference to the {@link ContentModel#val} field. */
  private static final Field VAL_FIELD = Reflection.getField(ContentModel.class, "val");

  /** The content model that this state is associated with. */
  private ContentModel m;

  /** A bit mask of matched children, or the index or count reached, depending on the model type. */
  private long value;

  /** A reference to the parent state. */
  private ContentModelState next;


  /**
   * Create an empty {@link ContentModelState}.
   *
   * @param model The {@link ContentModel} backing this state.
   */
  public ContentModelState(final ContentModel model) {
    this(model, null, 0);
  }

  /**
   * Create an empty {@link ContentModelState}.
   *
   * @param model The {@link ContentModel} backing this state.
   * @param next The parent state for this state.
   */
  private ContentModelState(final Object model, final ContentModelState next) {
    this(model, next, 0L);
  }

  /**
   * Create a fully-defined {@link ContentModelState}.
   *
   * @param model The {@link ContentModel} backing this state.
   * @param next The parent state for this state.
   * @param value The current matching state of the model.
   */
  private ContentModelState(final Object model, final ContentModelState next, final long value) {
    // The cast fails if a model's content is not a ContentModel.
    this.m = (ContentModel) model;
    this.next = next;
    this.value = value;
  }

  /**
   * Return the {@link ContentModel} at the current state.
   *
   * @return A {@link ContentModel}, or {@code null} if this node is done matching.
   */
  public final ContentModel nodeAt() {
    ContentModel model = m;
    // Walks value links along the next chain; the result is null if the chain is shorter.
    for (int i = 0; i < value; ++i) {
      if (model.next == null) {
        return null;
      }
      model = model.next;
    }
    return model;
  }

  /**
   * If the model represented by this state can be empty.
   *
   * @return Whether this state can be empty.
   */
  public final boolean canBeEmpty() {
    // A model can end here only if its own rule allows it and every enclosing state allows it too.
    switch (m.type) {
      // Every unmatched child must be able to match nothing.
      case '&': {
        ContentModel child = (ContentModel) m.content;
        for (int i = 0; child != null; child = child.next, i++) {
          final boolean isValueSet = (value & 1L << i) != 0L;
          if (!isValueSet && !child.empty()) {
            return false;
          }
        }
        return parentAllowsEnd();
      }
      case '?':
      case '*':
        return parentAllowsEnd();
      case '+':
        // At least one match is needed unless the model itself can be empty.
        if (value == 0L && !m.empty()) {
          return false;
        }
        return parentAllowsEnd();
      case ',':

        ContentModel model = (ContentModel) m.content;

        // For example, in (a, b?, c*) at index 1, only b? and c* remain, both can be empty, so
        // this can end.
        for (int i = 0; i < value; i++) {
          model = model.next;
        }

        for (; model != null; model = model.next) {
          if (!model.empty()) {
            break;
          }
        }
        return model == null && parentAllowsEnd();
      case '|':
        // Any alternative that can be empty is enough.
        for (model = (ContentModel) m.content; model != null; model = model.next) {
          if (model.empty()) {
            return parentAllowsEnd();
          }
        }
        return false;
      default:
        return false;
    }
  }

  /**
   * If the this state's parent allows ending or not.
   *
   * @return Whether this state's parent, if any, allows ending.
   */
  private boolean parentAllowsEnd() {
    if (next == null) {
      return true;
    }
    if (next.canBeEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * Return the first {@link Element} for this {@link ContentModelState}.
   *
   * @return The first {@link Element} in this node, or {@code null} otherwise.
   */
  public final Element firstElement() {

    // Only sequences, '+' and plain leaves have a forced first element; the other types return
    // null.
    switch (m.type) {
      case '&':
      case '?':
      case '*':
        return null;
      case ',':

        ContentModel model = (ContentModel) m.content;

        for (int i = 0; i < value; i++) {
          model = model.next;
        }
        return model.first();
      case '|':
        return null;
      case '+':
        return m.first();
      default:
        return m.first();
    }
  }

  /**
   * Advances the state with a valid {@link Element}.
   *
   * @param element The element that has been matched, this can be {@link Element} or
   *        {@link String}.
   * @return A new {@link ContentModelState} with the matched element, otherwise {@code null}.
   * @see #firstElement()
   */
  public final ContentModelState advance(final Object element) {

    ContentModelState state = this;

    advancing:
    while (true) {

      // Clear the internal caches for every state visited.
      state.clearCache(element, VAL_SET_FIELD);
      state.clearCache(element, VAL_FIELD);

      // Each case either descends into a child (continue), passes the element up (advanceToParent)
      // or rejects it (null).
      switch (state.m.type) {
        case '&':
          ContentModel model = (ContentModel) state.m.content;

          // If all the unmatched children can be empty, we match.
          boolean canBeEmpty = true;

          for (int i = 0; model != null; model = model.next, ++i) {
            final boolean isValueSet = (state.value & 1L << i) != 0L;
            if (isValueSet) {
              continue;
            }
            if (model.first(element)) {
              // The child runs with a copy of this group whose bit i is set, so finishing the
              // child returns to the group with that child done.
              state = new ContentModelState(model, new ContentModelState(state.m, state.next,
                  state.value | 1L << i));
              continue advancing;
            }
            if (!model.empty()) {
              canBeEmpty = false;
            }
          }
          // No unmatched child accepts the element, but the group may end here, so the element
          // goes to the parent.
          if (canBeEmpty) {
            return state.advanceToParent(element);
          }
          return null;
        case '*':
          if (state.m.first(element)) {
            // This star stays as the parent, so after one repetition the next element is tried
            // against the star again.
            state = new ContentModelState(state.m.content, state);
            continue;
          }
          return state.advanceToParent(element);

        case '+':
          if (state.m.first(element)) {
            // The count increases, and the parent copy remains so the content may repeat.
            state = new ContentModelState(state.m.content, new ContentModelState(state.m,
                state.next, state.value + 1));
            continue;
          }
          // After at least one match, a non-matching element ends the repetition; before that it
          // is rejected.
          if (state.value != 0L) {
            return state.advanceToParent(element);
          }
          return null;
        case ',':

          model = (ContentModel) state.m.content;

          for (int i = 0; i < state.value; i++) {
            model = model.next;
          }

          // If the element directly matches OR we can skip the element, we move forward.
          if (model.first(element) || model.empty()) {

            // If we aren't at the end of the MODEL, then push the index forward.
            if (model.next != null) {
              state = new ContentModelState(model, new ContentModelState(state.m, state.next,
                  state.value + 1));
              continue;
            }
            // Otherwise, pop up to parent.
            state = new ContentModelState(model, state.next);
            continue;

          }
          return null;
        case '?':
          if (state.m.first(element)) {
            // The parent is this state's parent, so the optional content is matched at most once.
            state = new ContentModelState(state.m.content, state.next);
            continue;
          }
          return state.advanceToParent(element);
        case '|':

          for (model = (ContentModel) state.m.content; model != null; model = model.next) {
            if (model.first(element)) {
              // The chosen alternative replaces the choice, so the other alternatives are dropped.
              state = new ContentModelState(model, state.next);
              continue advancing;
            }
          }
          return null;
        default:
          // Identity comparison: the leaf must hold this exact object.
          if (state.m.content == element) {
            if (state.next != null || !(element instanceof Element)
                || ((Element) element).content == null) {
              return state.next;
            }
            // At the top of the chain, start over with the element's own content model.
            return new ContentModelState(((Element) element).content);
          }
          return null;
      }
    }
  }

  /**
   * Performs reflection and clears the internal caches of {@link ContentModel}.
   *
   * @param element The element to reset.
   * @param field A field to reset.
   */
  private void clearCache(final Object element, final Field field) {
    try {
      field.set(m, null);

      if (((Element) element).getContent() != null) {
        field.set(((Element) element).getContent(), null);
      }
      if (m.content != null && m.content instanceof ContentModel) {
        field.set(m.content, null);
      }
    } catch (Exception e) {
      // Failures are logged and matching goes on without the reset.
      LOG.error("Unable to clear ContentModel cache in ContentModelState", e);
    }
  }

  /**
   * Advance to parent state.
   *
   * @param element An {@link Element} feed to the parent.
   * @return A {@link ContentModelState} from the parent, or {@code null}.
   */
  private ContentModelState advanceToParent(final Object element) {
    // At the top of the chain, nothing is left to accept the element.
    if (next == null) {
      return null;
    }
    return next.advance(element);
  }

}
