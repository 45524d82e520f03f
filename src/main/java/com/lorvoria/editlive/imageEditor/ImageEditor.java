/*
 * Plugin that edits the image selected in the editor pane in place: rotate, flip, reflect, drop
 * shadow, rounded corners, crop and resize. editorInitialized wires it up once the editor exists.
 * It registers an image pre-processor, checks the config flag and the enterprise license, and sets
 * action labels. It then attaches enabled filters to the image actions, builds the inline toolbar
 * and registers itself and a ResampleRequest as event listeners. Commands arrive as TextEvents in
 * raiseEvent, which hands transforms to ImageResampler. Cropping takes two steps: the first crop
 * event attaches the ImageCropper's listeners, and the second crop event (or Enter) applies the
 * selection.
 */
package com.lorvoria.editlive.imageEditor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;

import app.editor.ActionProperties;
import app.editor.Consumer;
import app.editor.DropShadowEffect;
import app.editor.FlipTransform;
import app.editor.Function;
import app.editor.ImageCropper;
import app.editor.ImageFileStore;
import app.editor.ImageLoader;
import app.editor.ImagePreProcessor;
import app.editor.ImageResampler;
import app.editor.Optional;
import app.editor.ReflectEffect;
import app.editor.ResampleRequest;
import app.editor.CropTransforms;
import app.editor.RotateTransform;
import app.editor.RoundedCornersEffect;
import app.editor.ToolbarRegistry;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;

public class ImageEditor extends SafeLoadingPlugin implements EventListener {

  private static final Log log = LogFactory.getLog(ImageEditor.class);

  private LorvoriaEditorPane editorPane;
  private Translator translator;
  /**
   * Package-visible so ToolbarBuilder can listen to it; it gates the image actions and drives
   * showing and hiding the toolbar.
   */
  ImageLoadedFilter imageFilter;
  private ImageResampler editCommands;
  private ResampleRequest imageResizer;
  ImageManager imageManager;
  /**
   * Created only when editorPane was non-null during editorInitialized.
   */
  private ImageCropper cropper;
  /**
   * True between the first and second crop events; setCropping keeps the crop action's label and
   * isCropping property in step with it.
   */
  private boolean cropping;
  private ViewManager viewManager;

  /**
   * Cleared by command 343 and set by 344; only applyResize reads it, so rotate, flip, effects and
   * crop ignore it.
   */
  private boolean editingEnabled = true;

  // Enter applies the crop, Escape cancels editing
  private KeyAdapter keyListener = new KeyAdapter() {
    public final void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        // Enter is routed through the broadcaster as a command-82 event named crop with extra int
        // 0, so raiseEvent takes its crop branch and, while cropping, applies the selection.
        ImageEditor.this.getBean().getEventBroadcaster().broadcastEvent(
            new TextEvent(this, 82, "crop", 0));
        // Consumed so later key listeners and the pane's own key handling do not also act on
        // Enter.
        e.consume();
      } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        ImageEditor.this.stopEditing();
      }
    }
  };

  /**
   * Stays null if editorInitialized returns early for the config or license, in which case this
   * plugin is also not registered as a listener. It is empty when no "img" toolbar is registered.
   */
  private Optional<InlineToolbar> toolbarHolder;

  /**
   * Passes a null bean and creates the translator here, because installActions and setCropping
   * read it and editorInitialized is otherwise where it is assigned.
   */
  ImageEditor() {
    this(null);
    this.setEnabled(true);
    translator = new Translator(ImageEditor.class);
  }

  public ImageEditor(ELJBean bean) {
    super(bean, "7.2", "imageEditor");
    log.debug("Loading imageEditor plugin");
  }

  protected void editorInitialized() {
    final ELJBean bean = getBean();
    editorPane = getEditorPane();
    imageManager = bean.getImageManager();
    editCommands = new ImageResampler(editorPane, bean.getDocumentModifier(), bean.getDocumentManager(), bean.getImageManager(), bean.getCacheManager());
    translator = new Translator(ImageEditor.class);
    viewManager = getBean().getViewManager();

    // The pre-processor is registered before the config and license checks, so it is added even
    // when image editing is turned off.
    bean.addImagePreProcessor(new ImagePreProcessor(bean.getConfig(),
                                                    bean.getHttpFactory().getImageManager(),
                                                    bean.getDocumentModifier(),
                                                    bean.getDocumentManager(),
                                                    editorPane,
                                                    bean.getImageManager(),
                                                    bean.getCacheManager()));

    // Editing stays on unless mediaSettings/images has enableEditing equal to "false" in any
    // letter case; a missing config, section or setting leaves it on. This local flag is separate
    // from the editingEnabled field.
    boolean edittingEnabled = true;
    ConfigItem config = getBean().getConfig();
    if(config != null) {
      ConfigItem mediaSettings = config.getFirstChildItem("mediaSettings");
      if(mediaSettings != null) {
        ConfigItem images = mediaSettings.getFirstChildItem("images");
        if(images != null) {
          if("false".equalsIgnoreCase(images.getSetting("enableEditing"))) {
            edittingEnabled = false;
          }
        }
      }
    }

    // Returning here leaves the actions, filters, toolbar, resizer and this plugin's listener
    // registration uninstalled.
    if(!edittingEnabled) {
      log.error("Image editing disabled in config");
      return;
    }

    if (!getBean().isLicensedForEnterpriseEdition(false)) {
      log.error("Image editing not available on current license");
      return;
    }
    ImageEditor imageEditor = this;
    // Without a pane no cropper exists, and crop mode then only flips the cropping flag and label.
    if (imageEditor.editorPane != null) {
      imageEditor.cropper = new ImageCropper(imageEditor.editorPane, imageEditor.viewManager, imageEditor.getBean().getImageManager());
    }

    // installActions ends with setCropping(false), so the crop action starts with its idle label.
    imageEditor.installActions();

    imageFilter = new ImageLoadedFilter(imageEditor.getBean());
    // Each filter is added to every image action and is also registered with the broadcaster below
    // so that it receives editor events.
    GenericEnabledFilter trackedEvtFilter = new GenericEnabledFilter(29, 30, true);
    GenericEnabledFilter cellEditFilter = new GenericEnabledFilter(289, 290, true);
    for (final String actionName : ImageActions.actions) {
      final LorvoriaAction action = imageEditor.getBean().getActionController().getAction(actionName);
      // Names that the ActionController does not know are skipped.
      if (action != null) {
        action.addEnabledFilter(trackedEvtFilter);
        action.addEnabledFilter(imageFilter);
        action.addEnabledFilter(cellEditFilter);
      }
    }
    // Starts disabled, before ToolbarBuilder attaches its listener, so the image actions begin
    // blocked by this filter.
    imageEditor.imageFilter.setEnabled(false);
    final EventBroadcaster eventBroadcaster = imageEditor.getBean().getEventBroadcaster();
    eventBroadcaster.registerBeanEditorListener(trackedEvtFilter);
    eventBroadcaster.registerBeanEditorListener(imageEditor.imageFilter);
    eventBroadcaster.registerBeanEditorListener(cellEditFilter);

    // Builds the inline toolbar only if rows of actions are registered under "img"; ToolbarBuilder
    // also ties its visibility to imageFilter.
    toolbarHolder = ToolbarRegistry.get(imageEditor.getBean(), "img").map(
      new ToolbarBuilder(this));

    final EventBroadcaster eventBroadcaster2 = getBean().getEventBroadcaster();
    // Registered only after toolbarHolder is assigned, because raiseEvent calls ifPresent on it.
    eventBroadcaster2.registerBeanEditorListener(this);

    // This object both listens for editor events and is the request that applyResize passes to
    // resampleImages.
    imageResizer = new ResampleRequest(
      editorPane,
      bean.getDocumentModifier(),
      new ImageLoader(bean.getDocumentManager(), bean.getCacheManager()),
      new ImageFileStore(bean.getCacheManager()));

    eventBroadcaster2.registerBeanEditorListener(imageResizer);

    log.debug("initComplete for imageEditor plugin");
  }

  /**
   * Sets an icon and a translated label for each image action. Crop also gets Boolean.TRUE as an
   * extra property, and its label then follows the cropping state.
   */
  private void installActions() {
    final ActionController actionController = getBean().getActionController();
    actionController.updateAction("rotateCW", new ActionProperties(ImageEditor.class, "rotate_clockwise_16.png", translator.getString(1578)));
    actionController.updateAction("rotateCCW", new ActionProperties(ImageEditor.class, "rotate_counter_clockwise_16.png", translator.getString(1579)));
    actionController.updateAction("flipVertical", new ActionProperties(ImageEditor.class, "flip_vertical_16.png", translator.getString(1580)));
    actionController.updateAction("flipHorizontal", new ActionProperties(ImageEditor.class, "flip_horizontal_16.png", translator.getString(1581)));
    actionController.updateAction("reflect", new ActionProperties(ImageEditor.class, "reflect_effect_16.png", translator.getString(1582)));
    actionController.updateAction("dropShadow", new ActionProperties(ImageEditor.class, "drop_shadow_effect_16.png", translator.getString(1583)));
    actionController.updateAction("roundedCorners", new ActionProperties(ImageEditor.class, "round_corners_effect_16.png", translator.getString(1584)));
    actionController.updateAction("crop", new ActionProperties(ImageEditor.class, "crop_16.png", getCropLabel(), Boolean.TRUE));
    setCropping(false);
  }

  /**
   * Dispatches by command number. Command 82 with extra int 0 and a name from ImageActions.actions
   * runs that action, with simple events 232 and 199 before it and 233 after. Command 82 with
   * extra int 12, and command 340, apply a resize. Command 90 ends editing and hides the toolbar,
   * 342 realigns it, and 343 and 344 turn resizing off and on.
   */
  public void raiseEvent(TextEvent e) {
    if (!isEnabled()) return;

    switch (e.getActionCommand()) {
      case 82 :
        if (e.getExtraInt() == 0 && ImageActions.actions.contains(e.getExtraString())) {
          e.setHandled(true);
          getBean().getEventBroadcaster().broadcastSimpleEvent(232);
          getBean().getEventBroadcaster().broadcastSimpleEvent(199);
          String action = e.getExtraString();
          if (action.equalsIgnoreCase("crop")) {
            // On the second crop event the selection is applied only if both sides are positive,
            // and crop mode ends either way; a 0x40 selection, for example, is logged and dropped.
            if (cropping) {
              Rectangle rect = cropper.getSelection();
              if (rect.width > 0 && rect.height > 0) {
                editCommands.transformImages(CropTransforms.of(cropper));
              } else
                log.debug("Width and/or height <= 0 - can't resize");
              stopEditing();
            } else {
              // On the first crop event, Swing drag-and-drop is turned off while the cropper takes
              // mouse and mouse-motion events; stopEditing turns it back on.
              setCropping(true);
              if (editorPane != null) {
                editorPane.setDragEnabled(false);
                cropper.start();

                editorPane.addMouseListenerAtStart(cropper);
                editorPane.addMouseMotionListenerAtStart(cropper);
                editorPane.addKeyListener(keyListener);
              }
            }
          } else {
            // Any other image action first leaves crop mode without applying a pending selection.
            stopEditing();
            // The direction ints come from this mapping: rotateCW passes 0 and rotateCCW 1,
            // flipVertical passes 0 and flipHorizontal 1.
            if (action.equalsIgnoreCase("rotateCW"))
              rotate(0);
            else if (action.equalsIgnoreCase("rotateCCW"))
              rotate(1);
            else if (action.equalsIgnoreCase("flipVertical"))
              flip(0);
            else if (action.equalsIgnoreCase("flipHorizontal"))
              flip(1);
            else if (action.equalsIgnoreCase("reflect"))
              editCommands.transformImages(ReflectEffect.INSTANCE);
            else if (action.equalsIgnoreCase("dropShadow"))
              editCommands.transformImages(DropShadowEffect.INSTANCE);
            else if (action.equalsIgnoreCase("roundedCorners"))
              editCommands.transformImages(RoundedCornersEffect.INSTANCE);
          }
          // After any image action, focus returns to the pane and a present toolbar is refitted to
          // the current image element.
          if (editorPane != null) {
            editorPane.requestFocus();
            toolbarHolder.ifPresent(new Consumer() {
              public final void consume(Object value) {
                InlineToolbar toolbar = (InlineToolbar)value;
                toolbar.updateBounds(getBean().getImageManager().getImageElement());
                toolbar.repositionAtCurrentPoint();
              }
            });
          }
          getBean().getEventBroadcaster().broadcastSimpleEvent(233);
        } else {
          // Command 82 events that are not image actions trigger a resize only when their extra
          // int is 12.
          if (e.getExtraInt() == 12) {
            applyResize();
          }
        }
        break;
      case 90 :
        stopEditing();
        toolbarHolder.ifPresent(new ToolbarHider());
        break;
      case 340 :
        applyResize();
        break;
      case 342 :
        toolbarHolder.ifPresent(new ToolbarRealigner(this));
        break;
      case 343 :
        editingEnabled = false;
        break;
      case 344 :
        editingEnabled = true;
        break;
    }
  }

  /**
   * Skipped while command 343 has disabled editing; the resample reads its parameters from
   * imageResizer.
   */
  private void applyResize() {
    if (editingEnabled) {
      editCommands.resampleImages(imageResizer);
    }
  }

  private void rotate(int direction) {
    editCommands.transformImages(RotateTransform.of(direction));
  }

  private void flip(int direction) {
    editCommands.transformImages(FlipTransform.of(direction));
  }

  /**
   * Undoes crop-mode setup. It is called on Escape, after a crop is applied, before every other
   * image action and on command 90, whether or not crop mode is on.
   */
  final void stopEditing() {
    setCropping(false);
    if (editorPane != null) {
      editorPane.setDragEnabled(true);
      editorPane.removeMouseListener(cropper);
      editorPane.removeMouseMotionListener(cropper);
      editorPane.removeKeyListener(keyListener);
      cropper.stop();
    }
  }

  /**
   * Names the crop action with the translated "cropping" label or the idle crop label and stores
   * isCropping on it. This step is skipped when there is no bean or no crop action.
   */
  private void setCropping(boolean cropping) {
    this.cropping = cropping;
    final ImageEditor editor = this;
    final String name = cropping ? editor.translator.getString(1577) : editor.getCropLabel();
    final boolean isCropping = cropping;
    if (getBean() != null) {
      LorvoriaAction action = getBean().getActionController().getAction("crop");
      if (action != null) {
        action.putValue(Action.NAME, name);
        action.putValue("isCropping", isCropping);
      }
    }
  }

  private String getCropLabel() {
    return translator.getString(1576);
  }

  /**
   * Null until editorInitialized gets past the config and license checks.
   */
  public ResampleRequest getImageResizer() {
    return imageResizer;
  }

  private static final class ToolbarHider extends Consumer {

    public final void consume(Object value) {
      final InlineToolbar toolbar = (InlineToolbar)value;
      toolbar.hideToolbar();
    }
  }

  /**
   * Used for command 342; it refits only a visible toolbar and leaves a hidden one alone.
   */
  private static final class ToolbarRealigner extends Consumer {

    private ImageEditor editor;

    ToolbarRealigner(final ImageEditor editor) {
      super();
      this.editor = editor;
    }

    public final void consume(Object value) {
      final InlineToolbar toolbar = (InlineToolbar)value;
      if (toolbar.isVisible()) {
        toolbar.updateBounds(editor.imageManager.getImageElement());
        toolbar.repositionAtCurrentPoint();
      }
    }
  }

  /**
   * Maps the registered "img" action rows to an inline toolbar. On each property change of
   * imageFilter, it shows the toolbar at the image element's bounds while the filter is enabled
   * and hides it otherwise.
   */
  private static final class ToolbarBuilder implements Function<List<List<LorvoriaAction>>, InlineToolbar> {

    private ImageEditor editor;

    ToolbarBuilder(final ImageEditor editor) {
      this.editor = editor;
    }

    public final InlineToolbar apply(List<List<LorvoriaAction>> actions) {
      final InlineToolbar toolbar = editor.getBean().getToolbarFactory().createInlineToolbar(actions, false);
      editor.imageFilter.addPropertyChangeListener(new PropertyChangeListener() {
        public final void propertyChange(PropertyChangeEvent e) {
          if (editor.imageFilter.isEnabled()) {
            toolbar.updateBounds(editor.imageManager.getImageElement());
            toolbar.showToolbar();
          }
          else {
            toolbar.hideToolbar();
          }
        }
      });
      return toolbar;
    }
  }
}
