/*
 * Function that returns the supplier's log followed by the given log, reading the supplier on each
 * apply.
 */
package app.editor;

import java.util.List;

final class PrependLog implements Function<List<String>, List<String>> {

  private Supplier<List<String>> thatLog;

  PrependLog(final Supplier<List<String>> that) {
    this.thatLog = that;
  }

  @Override
  public final List<String> apply(final List<String> thisLog) {
    return ListFlattener.concat(thatLog.get(), thisLog);
  }

}
