/*
 * Function that returns the given log followed by the supplier's log, reading the supplier on each
 * apply.
 */
package app.editor;

import java.util.List;

final class AppendLog implements Function<List<String>, List<String>> {

  private Supplier<List<String>> thatLog;

  AppendLog(final Supplier<List<String>> that) {
    this.thatLog = that;
  }

  @Override
  public final List<String> apply(final List<String> thisLog) {
    return ListFlattener.concat(thisLog, thatLog.get());
  }

}
