/*
 * A tooltip text area whose insets come from its border, gaining 6 extra right pixels in
 * right-to-left orientation; without a border it uses the superclass insets.
 */
package com.lorvoria.editlive.plugins.commenting;

import app.editor.ToolTipTextArea;

import java.awt.ComponentOrientation;
import java.awt.Insets;

final class RightToLeftInsetPanel extends ToolTipTextArea
{
  public final Insets getInsets()
  {
    if (getBorder() != null)
    {
      final Insets insets = getBorder().getBorderInsets(RightToLeftInsetPanel.this);
      if (RightToLeftInsetPanel.this.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
      {
        insets.right += 6;
      }
      return insets;
    } else
    {
      return super.getInsets();
    }
  }
}
