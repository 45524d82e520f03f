package app.editor;

import com.lorvoria.editlive.common.EditorContext;

/** Whether a product pack is licensed for a domain: only when the licence code granted it. */
public final class ProductPacks {
  private ProductPacks() {
  }

  /** True when the licence strings hold "pack-domain"; promptUser is left to the caller's dialogs. */
  public static boolean isLicensed(final String pack, final String domain, final boolean promptUser) {
    // Looks for pack, a hyphen and domain, e.g. "x" and "y" give "x-y". promptUser never changes
    // the result.
    return EditorContext.getLicenseStrings().contains(pack + '-' + domain);
  }
}
