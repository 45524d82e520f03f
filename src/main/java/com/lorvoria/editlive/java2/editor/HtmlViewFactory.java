/*
 * Builds the Swing View that renders each element of an HTML document in the editor. create sends
 * elements that carry a "$ename" attribute or have no HTML tag to the stock HTMLFactory, and sends
 * all others to createTagView. createTagView first tries a custom view registered with the
 * context's CustomTagController, built by reflection in instantiateCustomView. If none is built,
 * it picks a built-in view by tag, and otherwise falls back to the stock factory. The
 * EditorContext supplies the tag controller, config, load monitor, uploader and resolver that
 * these views receive.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomViewInfo;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.model.html.SectionTag;

import app.editor.AnnotatableView;
import app.editor.AnnotationSet;
import app.editor.BlockInsetView;
import app.editor.BlockView;
import app.editor.CustomTagView;
import app.editor.DefaultImageView;
import app.editor.EmbedView;
import app.editor.EmbeddedObjectView;
import app.editor.FormControlView;
import app.editor.HorizontalRuleView;
import app.editor.ImageView;
import app.editor.InlineIconView;
import app.editor.InlineTextView;
import app.editor.ListView;
import app.editor.LoadMonitor;
import app.editor.MathmlImageView;
import app.editor.ParagraphView;
import app.editor.PlaceholderImageView;
import app.editor.PosterView;
import app.editor.SectionView;
import app.editor.TableCellView;
import app.editor.TableRowView;
import app.editor.TableView;
import app.editor.TagConstants;
import app.editor.ViewportBoxView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlViewFactory extends HTMLEditorKit.HTMLFactory
{
  private static final Log log = LogFactory.getLog(HtmlViewFactory.class);

  /**
   * Read again on every create call, so the controller, config and load monitor are fetched fresh
   * for each element rather than cached here.
   */
  private final EditorContext context;

  public HtmlViewFactory(EditorContext context)
  {
    this.context = context;
  }

  @Override
  public View create(Element elem)
  {
    View view;
    AttributeSet attributes = elem.getAttributes();
    // Elements with "$ename" skip tag dispatch entirely, custom views included, and get whatever
    // the stock HTMLFactory builds.
    if (attributes.getAttribute("$ename") != null)
    {
      view = super.create(elem);
    }
    else
    {
      HTML.Tag tag = ElementUtils.getHtmlTag(elem);
      if (tag == null)
      {
        view = super.create(elem);
      }
      else
      {
        view = createTagView(elem, attributes, tag);
      }
    }
    // Runs after every branch, including stock-factory and custom views, so any AnnotatableView
    // gets its own new AnnotationSet keyed by the element's name.
    if (view instanceof AnnotatableView)
    {
      final CustomTagController customTagController = context.getCustomTagController();
      final AnnotationSet manager = new AnnotationSet(customTagController, elem.getName());
      ((AnnotatableView)view).setViewAnnotationManager(manager);
    }
    return view;
  }

  private View createTagView(Element elem, AttributeSet attributes, HTML.Tag tag) {
    final CustomTagController customTagController = context.getCustomTagController();
    Map<HTML.Tag, CustomViewInfo> customTags = customTagController.getCustomViews();

    // With no registered custom views, lookup is skipped and dispatch goes straight to the
    // built-in views below.
    if (!customTags.isEmpty())
    {
      CustomViewInfo viewInfo = customTags.get(tag);
      // The attribute-based search runs only when the tag itself has no registered view and the
      // tag is not a block tag. An entry matches when its match mode is 0, it has a view class,
      // the element carries an attribute whose key equals the map key, and the element is CONTENT;
      // the first match in map iteration order wins.
      if (viewInfo == null && !tag.isBlock()) {
        // Look for a custom view matched by attribute name on inline content
        for (Iterator iterator = customTags.entrySet().iterator(); iterator.hasNext();)
        {
          Map.Entry<Object, CustomViewInfo> entry = (Map.Entry) iterator.next();
          CustomViewInfo valueCustomViewInfo = entry.getValue();
          if ((valueCustomViewInfo.getMatchMode() == 0) &&
              (valueCustomViewInfo.getViewClass() != null) &&
              (attributes.getAttribute(entry.getKey()) != null) &&
              (ElementUtils.getHtmlTag(elem) == HTML.Tag.CONTENT))
          {
            viewInfo = valueCustomViewInfo;
            break;
          }
        }
      }
      // Unregistered tags never take a registered custom view here; for IMG they are handled later
      // by createImageView.
      if ((viewInfo != null) && ElementUtils.isUnregisteredTag(elem))
        viewInfo = null;
      // If instantiation returns null or throws, the error is logged and control falls through to
      // the built-in views below.
      if ((viewInfo != null) && (viewInfo.getViewClass() != null)) {
        Object extraData = viewInfo.getViewData();
        try {
          View customView = instantiateCustomView(elem, viewInfo.getViewClass(), extraData);
          if (customView != null) return customView;
        }
        catch (Exception e)
        {
          log.error("Failed to create custom view.", e);
          //Just use default views
        }
      }
    }

    final EditorConfig config = context.getConfig();
    // Branch order decides the view, so a tag matched earlier never reaches a later branch;
    // "eljcustomtag" is compared case-insensitively here.
    if (tag == HTML.Tag.BODY)
      return new ViewportBoxView(elem, context.getLoadMonitor(), context.insetProvider);
    else if (tag == HTML.Tag.IMG)
      return createImageView(elem, customTagController, config);
    else if (("eljcustomtag".equalsIgnoreCase(tag.toString())) || (tag == HTML.Tag.MAP) || (tag == HTML.Tag.AREA))
      return new CustomTagView(elem);
    else if ((tag == HTML.Tag.CONTENT) || (tag == TagConstants.TEXT))
      return new InlineTextView(elem);
    else if ((tag == HTML.Tag.LI) || (tag == HTML.Tag.CENTER) || (tag == HTML.Tag.DL) ||
            (tag == HTML.Tag.DD) || (tag == HTML.Tag.BLOCKQUOTE) || (tag == HTML.Tag.PRE) ||
            (tag == HTML.Tag.FORM) || (tag == TagConstants.BLOCK))
      return new BlockView(elem, View.Y_AXIS, context.getLoadMonitor());
    else if (SectionTag.isSection(tag))
    {
      // Sections marked with data-lorvoria-embed render as embeds; the attribute's value is ignored,
      // only its presence counts.
      if (elem.getAttributes().isDefined("data-lorvoria-embed"))
        return new EmbedView(elem, context.getLoadMonitor(), context.uploader);

      // Sections without the embed marker get a plain SectionView that shares the context's load
      // monitor.
      return new SectionView(elem, context.getLoadMonitor());
    }
    else if (tag == HTML.Tag.IMPLIED)
    {
      // An implied paragraph whose white-space is "pre" uses the stock factory's view instead of
      // ParagraphView.
      String ws = (String)attributes.getAttribute(CSS.Attribute.WHITE_SPACE);
      if ("pre".equals(ws))
      {
        View v = super.create(elem);
        return v;
      }
      // Exactly two children with the first named "eljcustomtag" (case-sensitive here) makes the
      // whole implied paragraph a CustomTagView; with one or three children it stays a paragraph.
      if (elem.getElementCount() == 2)
      {
        Element firstChild = elem.getElement(0);
        if ("eljcustomtag".equals(firstChild.getName()))
          return new CustomTagView(elem);
      }

      return createParagraphView(elem);
    }
    else if ((tag == HTML.Tag.P) || (tag == HTML.Tag.H1) || (tag == HTML.Tag.H2) ||
             (tag == HTML.Tag.H3) || (tag == HTML.Tag.H4) || (tag == HTML.Tag.H5) ||
             (tag == HTML.Tag.H6) || (tag == HTML.Tag.DT) || (tag == HTML.Tag.ADDRESS))
      return createParagraphView(elem);
    else if (tag == HTML.Tag.TABLE)
      return new TableView(context, elem);
    else if (tag == HTML.Tag.TR)
      return new TableRowView(elem);
    else if (ElementUtils.isTableCell(tag))
      return new TableCellView(context, elem, context.getLoadMonitor());
    else if (tag == HTML.Tag.CAPTION)
      return new BlockInsetView(elem);
    else if (tag == HTML.Tag.HR)
      return new HorizontalRuleView(elem);
    else if ((tag == HTML.Tag.OL) || (tag == HTML.Tag.UL))
      return new ListView(elem, context.getLoadMonitor());
    else if (tag == TagConstants.MATHML)
      return new MathmlImageView(elem, context, config);
    else if ((tag == HTML.Tag.INPUT)|| (tag == HTML.Tag.SELECT) || (tag == HTML.Tag.TEXTAREA))
    {
      // Only INPUT with type "image", in any letter case, becomes an ImageView with resizing
      // enabled; other inputs, SELECT and TEXTAREA become FormControlView.
      if (tag == HTML.Tag.INPUT)
      {
        String formType = (String) attributes.getAttribute(HTML.Attribute.TYPE);
        if ("image".equalsIgnoreCase(formType))
          return new ImageView(elem, true, context.uploader, context.resolver);
      }
      return new FormControlView(elem);
    }
    else if ((tag == HTML.Tag.APPLET) || (tag == TagConstants.EMBED) ||
             (tag == TagConstants.OBJECT_ALT) || (tag == HTML.Tag.OBJECT))
    {
      return new EmbeddedObjectView(elem);
    }
    else if (tag == TagConstants.POSTER || tag == TagConstants.VIDEO)
      return new PosterView(elem);
    else if (tag == TagConstants.DEFAULT_IMAGE)
      return new DefaultImageView(elem);
    else if (tag == TagConstants.ICON)
    {
      // The icon view receives a six-slot array with the icon tag in the last slot and the first
      // five left null.
      HTML.Tag iconTag = TagConstants.ICON;
      return new InlineIconView(elem, new Object[]{null, null, null, null, null, iconTag});
    }
    // Tags matched by no branch, and custom-view attempts that yielded nothing, end with the stock
    // HTMLFactory view.
    return super.create(elem);
  }

  private static ParagraphView createParagraphView(Element elem)
  {
    return new ParagraphView(elem);
  }

  /**
   * An unregistered tag tries the controller's unregistered-tag view first; a missing class, a
   * null result or an exception all lead to PlaceholderImageView. A registered IMG becomes an
   * ImageView that can be resized unless the config disables inline image resizing.
   */
  private View createImageView(Element elem, CustomTagController controller, EditorConfig config)
  {
    View view;
    if (ElementUtils.isUnregisteredTag(elem))
    {
      if (controller.getUnregisteredCustomTagView() != null)
      {
        try
        {
          view = instantiateCustomView(elem, controller.getUnregisteredCustomTagView(), controller.getUnregisteredCustomTagExtraData());
        }
        catch (Exception e)
        {
          log.error("Failed to create custom view for unregistered tags.", e);
          view = null;
        }
        if (view != null)
          return view;
      }
      view = new PlaceholderImageView(elem);
    }
    else
    {
      boolean resizable = !config.isDisableInlineImageResizing();
      view = new ImageView(elem, resizable, context.uploader, context.resolver);
    }
    return view;
  }

  /**
   * Returns null when the class is not a View subtype. The (Element, Object) constructor is tried
   * first and receives extraData. If it is absent, the (Element) constructor is used;
   * getConstructor throws NoSuchMethodException when that one is absent too, and that exception
   * reaches the caller, which logs it. Other failures of the first attempt are logged here, and
   * null is returned.
   */
  private static View instantiateCustomView(Element element, Class<?> customViewClass, Object extraData) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
    View customView = null;
    if (View.class.isAssignableFrom(customViewClass))
    {
      // if passed in class is assignable from View
      try
      {
        // constructor with the element and data object if this exists
        Constructor constructor = customViewClass.getConstructor(Element.class, Object.class);
        if (constructor != null)
          customView = (View)constructor.newInstance(element, extraData);
      }
      catch (NoSuchMethodException e)
      {
        // just do normal constructor
        Constructor constructor = customViewClass.getConstructor(Element.class);
        if (constructor == null)
          log.error("Failed to use custom view as it does not have a constructor which accepts an Element or an Element and an Object.");
        else
          customView = (View)constructor.newInstance(element);
      }
      catch (Exception e)
      {
        log.error("Failed to create custom view.", e);
      }
    }
    return customView;
  }

  /**
   * Returns the same LoadMonitor from the context that body, block, section, list and table-cell
   * views receive.
   */
  public final LoadMonitor getStyleSheet()
  {
    return context.getLoadMonitor();
  }
}
