/*
 * Hands out the icons and images used by the editor's toolbars, menus and dialogs, each loaded
 * from a classpath resource by a fixed file name. Most getters build a URL with getImageUrl, which
 * resolves under the images folder beside EditorPane, and pass it to loadIconFromUrl, which
 * rejects a null URL and wraps the rest with LazyImageIcon.create. Other getters name an anchor
 * class through loadIconFromClass, or build a plain ImageIcon from an absolute path. These getters
 * run the lookup again on every call; only the two chevron icons are held in static suppliers,
 * which are created when the class initialises and load their image on first get. Nothing else is
 * shared, so the getters can be called in any order.
 */
package app.editor;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.lorvoria.editlive.java2.editor.EditorPane;
import com.lorvoria.editlive.java2.editor.lists.ListStyles;

public final class EditorIcons {

  /**
   * Resolves against ResourceBase, not EditorPane, so the gif must sit beside ResourceBase. A
   * missing file fails with an Error rather than returning null. The icon is built directly with
   * ImageIcon and skips LazyImageIcon.
   */
  public static ImageIcon getSpinnerIcon() {
    // These steps match loadIconFromClass(ResourceBase.class, "spinner.gif"), with the same null
    // check and the same "Missing icon" message, up to the last step, where the URL goes to a new
    // ImageIcon instead of loadIconFromUrl.
    final String filename = "spinner.gif";
    final Class<ResourceBase> resourceClass = ResourceBase.class;
    Preconditions.checkNotNull(filename);
    // Class.getResource returns null when no resource by that name exists, and the test below
    // turns that into an Error whose text is the class's toString, a colon and the file name.
    final URL resource = resourceClass.getResource(filename);
    if(resource == null)
      throw new Error("Missing icon: " + resourceClass + ':' + filename);
    // Each call builds a separate ImageIcon from the URL, so two callers never get the same
    // instance from this method.
    return new ImageIcon(resource);
  }
  
  /**
   * The name is resolved relative to EditorPane's package, so "bold_16.png" becomes
   * /com/lorvoria/editlive/java2/editor/images/bold_16.png, and a name with a slash such as
   * "pageWidth/Monitor-16.png" reaches a subfolder. An absent file yields null rather than an
   * exception; getters that pass the result to loadIconFromUrl stop there, while
   * getAudioPlaceholderUrl hands it back as it stands.
   */
  private static URL getImageUrl(String imageFileName) {
    return EditorPane.class.getResource("images/" + imageFileName);
  }

  /**
   * Building these static suppliers at class initialisation only captures the file name; the URL
   * lookup and the LazyImageIcon call happen inside the supplier's get, so a missing chevron file
   * shows up at the first getChevronIcon or getChevronDisabledIcon call, not when the class loads.
   */
  private static final Supplier<Icon> CHEVRON = createLazyIcon("chevron.png");
  private static final Supplier<Icon> CHEVRON_DISABLED = createLazyIcon("chevron_disabled.png");
  
  /**
   * Unlike the other getters, these two read from the memoized suppliers, so repeated calls return
   * the cached icon instead of running the lookup again.
   */
  public static Icon getChevronIcon() { return CHEVRON.get(); }
  public static Icon getChevronDisabledIcon() { return CHEVRON_DISABLED.get(); }
  
  /**
   * Pattern shared by the plain getters that follow: look the file up under EditorPane's images
   * folder, then hand the URL to loadIconFromUrl. A missing file is stopped by that method's null
   * check rather than by the "Missing icon" Error, and this class keeps nothing between calls.
   */
  public static Icon getNotesFileIcon() {
    final URL imageUrl = getImageUrl("notes_file_16.png");
    return loadIconFromUrl(imageUrl);
  }
    
  public static Icon getNotesHyperLinkIcon() {
    final URL imageUrl = getImageUrl("notes_hyper_link_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getNotesImageIcon() {
    final URL imageUrl = getImageUrl("notes_image.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getRemoteDocumentIcon() {
    final URL imageUrl = getImageUrl("remote_document_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getHyperlinkNormalIcon() {
    final URL imageUrl = getImageUrl("Hyperlink_Normal-16-06.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getQuickrDocumentIcon() {
    final URL imageUrl = getImageUrl("quickr_document_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getQuickrLinkIcon() {
    final URL imageUrl = getImageUrl("quickr_link_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getWebsphereHyperLinkIcon() {
    final URL imageUrl = getImageUrl("websphere_hyper_link_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getWebsphereInsertImageIcon() {
    final URL imageUrl = getImageUrl("websphere_insert_image_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getCheckAsTypeIcon() {
    final URL imageUrl = getImageUrl("check_as_type_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getIndentRtlIcon() {
    final URL imageUrl = getImageUrl("indent_16_rtl.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getIndentLtrIcon() {
    final URL imageUrl = getImageUrl("indent_16_ltr.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertSymbolIcon() {
    final URL imageUrl = getImageUrl("Insert_Symbol-16-4.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertImageIcon() {
    final URL imageUrl = getImageUrl("InsertImage16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertHtmlCommentIcon() {
    final URL imageUrl = getImageUrl("ins_html_comment_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getInsertBookmarkIcon() {
    final URL imageUrl = getImageUrl("ins_bookmark_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getSpellIcon() {
    final URL imageUrl = getImageUrl("spell_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getWordCountIcon() {
    final URL imageUrl = getImageUrl("word_count_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  
  public static Icon getUnderlineIcon() {
    final URL imageUrl = getImageUrl("underline_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getItalicIcon() {
    final URL imageUrl = getImageUrl("italic_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getBoldIcon() {
    final URL imageUrl = getImageUrl("bold_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getPasteIcon() {
    final URL imageUrl = getImageUrl("Paste16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getCopyIcon() {
    final URL imageUrl = getImageUrl("Copy16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getCutIcon() {
    final URL imageUrl = getImageUrl("Cut16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getRedoIcon() {
    final URL imageUrl = getImageUrl("Redo16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getUndoIcon() {
    final URL imageUrl = getImageUrl("Undo16.gif");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getSaveIcon() {
    final URL imageUrl = getImageUrl("save_16.png");
    return loadIconFromUrl(imageUrl);
  }
    
  public static Icon getOpenDocumentIcon() {
    final URL imageUrl = getImageUrl("open_document_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getNewDocumentIcon() {
    final URL imageUrl = getImageUrl("NewDocument16.gif");
    return loadIconFromUrl(imageUrl);
  }

  /** The file menu's open item: the open-document icon. */
  public static Icon getOpenIcon() {
    return getOpenDocumentIcon();
  }

  /** The file menu's new item: the new-document icon. */
  public static Icon getNewIcon() {
    return getNewDocumentIcon();
  }


  public static Icon getDeleteTableIcon() {
    final URL imageUrl = getImageUrl("del_table_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getDeleteRowIcon() {
    final URL imageUrl = getImageUrl("DelRow16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getDeleteColumnIcon() {
    final URL imageUrl = getImageUrl("del_col_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getHighlighterIcon() {
    final URL imageUrl = getImageUrl("highlighter_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getColorChooserIcon() {
    final URL imageUrl = getImageUrl("JColorChooserColor16.gif");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getInsertTableIcon() {
    final URL imageUrl = getImageUrl("ins_table_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getInsertColumnIcon() {
    final URL imageUrl = getImageUrl("ins_col_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getInsertRowIcon() {
    final URL imageUrl = getImageUrl("InsRow16.gif");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getGridlinesIcon() {
    final URL imageUrl = getImageUrl("gridlines_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getFindIcon() {
    final URL imageUrl = getImageUrl("find_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getHelpIcon() {
    final URL imageUrl = getImageUrl("help_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getRejectChangeIcon() {
    final URL imageUrl = getImageUrl("reject_change_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getAcceptChangeIcon() {
    final URL imageUrl = getImageUrl("accept_change_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getPreviousChangeIcon() {
    final URL imageUrl = getImageUrl("previous_change_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getNextChangeIcon() {
    final URL imageUrl = getImageUrl("next_change_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getFullscreenIcon() {
    final URL imageUrl = getImageUrl("Fullscreen_Window=16-04.png");
    return loadIconFromUrl(imageUrl);
  }

  
  public static Icon getInsertHorizontalRuleIcon() {
    final URL imageUrl = getImageUrl("ins_hr_16.png");
    return loadIconFromUrl(imageUrl);
  }
 
  public static Icon getDeleteBookmarkIcon() {
    final URL imageUrl = getImageUrl("del_bookmark_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getHyperlinkRemoveIcon() {
    final URL imageUrl = getImageUrl("Hyperlink_Remove-16-06.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getOutdentRtlIcon() {
    final URL imageUrl = getImageUrl("outdent_16_rtl.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getOutdentLtrIcon() {
    final URL imageUrl = getImageUrl("outdent_16_ltr.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getEnableDisableTrackChangesIcon() {
    final URL imageUrl = getImageUrl("enable_disable_track_changes_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getFitToContentIcon() {
    final URL imageUrl = getImageUrl("fit_to_content_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getOrderedListIcon() {
    final URL imageUrl = getImageUrl("OrderedList16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getUnorderedListIcon() {
    final URL imageUrl = getImageUrl("UnorderedList16.gif");
    return loadIconFromUrl(imageUrl);
  }

  
  public static Icon getAlignRightIcon() {
    final URL imageUrl = getImageUrl("align_right_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getAlignCenterIcon() {
    final URL imageUrl = getImageUrl("align_center_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getAlignLeftIcon() {
    final URL imageUrl = getImageUrl("align_left_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getAlignJustifyIcon() {
    final URL imageUrl = getImageUrl("align_justify_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getSubscriptIcon() {
    final URL imageUrl = getImageUrl("sub_16.png");
    return loadIconFromUrl(imageUrl);
  }
  

  public static Icon getSuperscriptIcon() {
    final URL imageUrl = getImageUrl("sup_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getPrintIcon() {
    final URL imageUrl = getImageUrl("print_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertDateTimeIcon() {
    final URL imageUrl = getImageUrl("ins_date_time_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getFormatPainterIcon() {
    final URL imageUrl = getImageUrl("format_painter_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getParagraphMarkerIcon() {
    final URL imageUrl = getImageUrl("paragraph_marker_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getStrikethroughIcon() {
    final URL imageUrl = getImageUrl("strike_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getRemoveFormattingIcon() {
    final URL imageUrl = getImageUrl("remove_formatting_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getEquationIcon() {
    final URL imageUrl = getImageUrl("equation_16.png");
    return loadIconFromUrl(imageUrl);
  }

  
  public static Icon getMergeIcon() {
    final URL imageUrl = getImageUrl("Merge16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getSplitIcon() {
    final URL imageUrl = getImageUrl("Split16.gif");
    return loadIconFromUrl(imageUrl);
  }

  
  public static Icon getRightToLeftIcon() {
    final URL imageUrl = getImageUrl("right2left_16.gif");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getLeftToRightIcon() {
    final URL imageUrl = getImageUrl("left2right_16.gif");
    return loadIconFromUrl(imageUrl);
  }

  /**
   * The logos resolve beside ResourceBase, in its package folder app/editor, not under
   * EditorPane's images folder. A missing logo throws the "Missing icon" Error from
   * loadIconFromClass, and the ImageIcon type comes straight from that method.
   */
  public static ImageIcon getSmallLogo() {
    return loadIconFromClass(ResourceBase.class, "Small_Logo.png");
  }

  public static ImageIcon getLargeLogo() {
    return loadIconFromClass(ResourceBase.class, "Large_Logo.png");
  }

  public static Icon getDiscIcon() {
    final URL imageUrl = getImageUrl("disc_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getCircleIcon() {
    final URL imageUrl = getImageUrl("circle_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getSquareIcon() {
    final URL imageUrl = getImageUrl("square_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getDecimalIcon() {
    final URL imageUrl = getImageUrl("decimal_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getLowerAlphaIcon() {
    final URL imageUrl = getImageUrl("loweralpha_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getUpperAlphaIcon() {
    final URL imageUrl = getImageUrl("upperalpha_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getLowerRomanIcon() {
    final URL imageUrl = getImageUrl("lowerroman_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getUpperRomanIcon() {
    final URL imageUrl = getImageUrl("upperroman_16.png");
    return loadIconFromUrl(imageUrl);
  }

  /**
   * The list-style icons resolve from ListStyles' package, so "images/uldisc.png" means
   * /com/lorvoria/editlive/java2/editor/lists/images/uldisc.png. That is a different file from the
   * disc_16.png that getDiscIcon reads from the editor's own images folder.
   */
  public static Icon getUlDiscIcon() {
    return loadIconFromClass(ListStyles.class, "images/uldisc.png");
  }
  
  public static Icon getUlCircleIcon() {
    return loadIconFromClass(ListStyles.class, "images/ulcircle.png");
  }
  
  public static Icon getUlSquareIcon() {
    return loadIconFromClass(ListStyles.class, "images/ulsquare.png");
  }
  
  public static Icon getOlDecimalIcon() {
    return loadIconFromClass(ListStyles.class, "images/oldecimal.png");
  }
  
  public static Icon getOlUpperAlphaIcon() {
    return loadIconFromClass(ListStyles.class, "images/olupperalpha.png");
  }

  public static Icon getOlLowerAlphaIcon() {
    return loadIconFromClass(ListStyles.class, "images/olloweralpha.png");
  }

  public static Icon getOlUpperRomanIcon() {
    return loadIconFromClass(ListStyles.class, "images/olupperroman.png");
  }

  public static Icon getOlLowerRomanIcon() {
    return loadIconFromClass(ListStyles.class, "images/ollowerroman.png");
  }
  
  
  /**
   * Passing EditorPane with "images/icon-addDefault.png" reaches the same folder as
   * getImageUrl("icon-addDefault.png"). The difference is that a missing file throws the named
   * Error from loadIconFromClass instead of failing the later null check.
   */
  public static Icon getAddDefaultIcon() {
    return loadIconFromClass(EditorPane.class, "images/icon-addDefault.png");
  }

  public static Icon getAddOverIcon() {
    return loadIconFromClass(EditorPane.class, "images/icon-addOver.png");
  }

  public static Icon getAddDisabledIcon() {
    return loadIconFromClass(EditorPane.class, "images/icon-addDisabled.png");
  }

  public static Icon getRemoveDefaultIcon() {
    return loadIconFromClass(EditorPane.class, "images/icon-removeDefault.png");
  }
  
  public static Icon getRemoveOverIcon() {
    return loadIconFromClass(EditorPane.class, "images/icon-removeOver.png");
  }
  
  /**
   * The bsod subfolder sits under ResourceBase's package, so "bsod/newDoc.png" resolves to
   * app/editor/bsod/newDoc.png on the classpath.
   */
  public static Icon getNewDocIcon() {
    return loadIconFromClass(ResourceBase.class, "bsod/newDoc.png");
  }
  
  public static Icon getLoadLastIcon() {
    return loadIconFromClass(ResourceBase.class, "bsod/loadLast.png");
  }

  public static Icon getReloadDocIcon() {
    return loadIconFromClass(ResourceBase.class, "bsod/reloadDoc.png");
  }
  
  
 
  public static Icon getSocialMediaIcon() {
    final URL imageUrl = getImageUrl("Social_Media_32.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getEmbedCodeIcon() {
    final URL imageUrl = getImageUrl("Embed_Code_32.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertVideoIcon() {
    final URL imageUrl = getImageUrl("Insert_Video_32.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getAudioIcon() {
    final URL imageUrl = getImageUrl("Audio_32.png");
    return loadIconFromUrl(imageUrl);
  }

  /**
   * The page-width icons live one level deeper, under images/pageWidth. The subfolder is kept in
   * the name passed to getImageUrl, which joins it like any other name.
   */
  public static Icon getSetPageWidthIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Set_Page_Width-16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getMonitorIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Monitor-16.png");
    return loadIconFromUrl(imageUrl);
  }
 
  public static Icon getMonitorWidescreenIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Monitor_Widescreen-16.png");
    return loadIconFromUrl(imageUrl);
  }
 
  public static Icon getSmartphoneLandscapeIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Smartphone_Landscape-16.png");
    return loadIconFromUrl(imageUrl);
  }
 
  public static Icon getSmartphonePortraitIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Smartphone_Portrait-16.png");
    return loadIconFromUrl(imageUrl);
  }
 
  public static Icon getTabletLandscapeIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Tablet_Landscape-16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getTabletPortraitIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Tablet_Portrait-16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getFitSizeIcon() {
    final URL imageUrl = getImageUrl("pageWidth/Fit_Size-16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getVideoOverlayIcon() {
    final URL imageUrl = getImageUrl("video_overlay_b_32.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getSocialMediaOverlayIcon() {
    final URL imageUrl = getImageUrl("social_media_overlay_32.png");
    return loadIconFromUrl(imageUrl);
  }

  /**
   * Returns the URL itself rather than an icon, and nothing checks it, so a caller gets null when
   * audio_placeholder.png is absent and must test for that.
   */
  public static URL getAudioPlaceholderUrl() {
    return getImageUrl("audio_placeholder.png");
  }

  public static Icon getErrorIcon() {
    final URL imageUrl = getImageUrl("Error_32.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getInsertMediaIcon() {
    final URL imageUrl = getImageUrl("Insert_Media-16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getInsertArticleIcon() {
    final URL imageUrl = getImageUrl("Insert_Article-16-06.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertBlockQuoteIcon() {
    final URL imageUrl = getImageUrl("Insert_BlockQuote-16-02.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertDivArticleIcon() {
    final URL imageUrl = getImageUrl("Insert_Div_Article_16-6.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertFigureIcon() {
    final URL imageUrl = getImageUrl("Insert_Figure-16-04.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertFooterIcon() {
    final URL imageUrl = getImageUrl("Insert_Footer-16-06.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertHeaderIcon() {
    final URL imageUrl = getImageUrl("Insert_Header-16-06.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertNavigationIcon() {
    final URL imageUrl = getImageUrl("Insert_Navigation-16-06.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertSectionMenuIcon() {
    final URL imageUrl = getImageUrl("insert_section_menu_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getInsertAsideIcon() {
    final URL imageUrl = getImageUrl("insert_aside_16.png");
    return loadIconFromUrl(imageUrl);
  }


  public static Icon getRemoveSectionMenuIcon() {
    final URL imageUrl = getImageUrl("remove_section_menu_16.png");
    return loadIconFromUrl(imageUrl);
  }

  /** The remove-section item: the remove-section menu icon. */
  public static Icon getRemoveSectionIcon() {
    return getRemoveSectionMenuIcon();
  }


  public static Icon getInsertSectionIcon() {
    final URL imageUrl = getImageUrl("insert_section_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getEmptyIcon() {
    final URL imageUrl = getImageUrl("empty_16.png");
    return loadIconFromUrl(imageUrl);
  }
  
  public static Icon getCheckerMegamenuIcon() {
    final URL imageUrl = getImageUrl("checker_megamenu_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getTextFormattingMegamenuIcon() {
    final URL imageUrl = getImageUrl("text_formatting_megamenu_16.png");
    return loadIconFromUrl(imageUrl);
  }

  /** The text formatting submenu: the text formatting mega menu icon. */
  public static Icon getTextFormattingIcon() {
    return getTextFormattingMegamenuIcon();
  }
  
  public static Icon getRefreshAssetIcon() {
    final URL imageUrl = getImageUrl("refresh_asset_16.png");
    return loadIconFromUrl(imageUrl);
  }

  public static Icon getLanguageSelectIcon() {
    final URL imageUrl = getImageUrl("language_select_16.png");
    return loadIconFromUrl(imageUrl);
  }

  /**
   * Used by getters whose images sit outside EditorPane's images folder. The name is resolved
   * relative to the given class's package, or from the classpath root if it starts with a slash.
   * On a missing file it throws an Error joining the class's toString, a colon and the name, so
   * the failing path can be read from the message.
   */
  private static ImageIcon loadIconFromClass(final Class<?> resourceClass, final String packageTypeRelativeImageName) {
    Preconditions.checkNotNull(packageTypeRelativeImageName);
    final URL faviconUrl = resourceClass.getResource(packageTypeRelativeImageName);
    if(faviconUrl == null)
      throw new Error("Missing icon: " + resourceClass + ':' + packageTypeRelativeImageName);
    
    // The URL is known to be non-null at this point, so the check in loadIconFromUrl passes and
    // the URL reaches LazyImageIcon.create like every other path.
    return loadIconFromUrl(faviconUrl);
  }

  private static ImageIcon loadIconFromUrl(final URL imageUrl) {
    // A null URL, meaning a missing resource, is stopped here before it reaches LazyImageIcon.
    Preconditions.checkNotNull(imageUrl);
    // The declared ImageIcon return type lets loadIconFromClass and the logo getters hand this
    // value back as an ImageIcon, while the Icon getters return it widened.
    return LazyImageIcon.create(imageUrl);
  }

  /**
   * The leading slash makes the path absolute, so it resolves from the classpath root. That is the
   * same folder getImageUrl uses, because EditorPane sits in com.lorvoria.editlive.java2.editor.
   * These four getters build a new ImageIcon directly, without loadIconFromUrl or LazyImageIcon,
   * so a missing file is not reported as "Missing icon".
   */
  public static ImageIcon getCurrentIcon32() {
    return new ImageIcon(EditorPane.class.getResource("/com/lorvoria/editlive/java2/editor/images/current_32.png"));
  }

  public static ImageIcon getExistingFileIcon32() {
    return new ImageIcon(EditorPane.class.getResource("/com/lorvoria/editlive/java2/editor/images/existing_file_32.png"));
  }

  public static ImageIcon getEmailAddressIcon32() {
    return new ImageIcon(EditorPane.class.getResource("/com/lorvoria/editlive/java2/editor/images/email_address_32.png"));
  }

   public static ImageIcon getWebDavIcon32() {
    return new ImageIcon(EditorPane.class.getResource("/com/lorvoria/editlive/java2/editor/images/web_dav_32.png"));
  }


  
  // Icon that is loaded on first use and then cached.
  private static Supplier<Icon> createLazyIcon(final String imageFileName) {
    // Each call makes its own memoized supplier, so two suppliers for one name would each load the
    // file. The class builds only the two held in CHEVRON and CHEVRON_DISABLED.
    return 
      Memoizers.memoize(new Supplier<Icon>() {
        @Override public final Icon get() {
          // The anonymous supplier captures the file name, and the lookup runs inside get. The URL
          // is therefore resolved, and a missing file detected, only when the icon is first asked
          // for.
          return loadIconFromUrl(getImageUrl(imageFileName));
        }
      });
  }
}
