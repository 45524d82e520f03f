package com.lorvoria.editlive.plugins.spelling;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

/**
 * The spelling plug-in: loads the checker of the editor's language through DefaultSpellerLoader,
 * checks as you type, and answers the Checker menu's Spelling (the dialog) and
 * BackgroundSpellChecking (checking as you type on or off).
 */
public class WintertreeSpellingPlugin extends SafeLoadingPlugin implements EventListener {
  private Translator translator;
  private BackgroundSpellChecker service;

  public WintertreeSpellingPlugin(final ELJBean bean) {
    super(bean, "7.2", "spelling");
  }

  @Override
  protected void editorInitialized() {
    // The translator must exist before the service, which takes it.
    translator = new Translator(getClass());
    final EditorContext context = getBean().getContext();
    // Whether checking as you type starts on comes from the configuration.
    service = new BackgroundSpellChecker(context, translator, context.getConfig().isStartBackgroundChecking());
    context.getEditorPane().installSpelling(new DefaultSpellerLoader(getBean()), service);
    // Registered last, so no event arrives before the service exists.
    getBean().getEventBroadcaster().registerBeanEditorListener(this);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    if (event.isRaiseEventAction("Spelling")) {
      // Marked handled before check, because check can block in a modal dialog.
      event.setHandled(true);
      SpellingDialog.check(service, getBean().getContext().getDocument(), translator);
    } else if (event.isRaiseEventAction("BackgroundSpellChecking")) {
      event.setHandled(true);
      service.setEnabled(!service.isEnabled());
    }
  }
}
