package com.lorvoria.editlive.ephoxaction.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

/** Makes the inline toolbars that plug-ins show over their elements. */
public interface ToolbarFactory {
  /**
   * A toolbar of the groups of actions; anchorRight places a floating toolbar at the right edge of
   * its element instead of the left.
   */
  InlineToolbar createInlineToolbar(List<List<LorvoriaAction>> actions, boolean anchorRight);
}
