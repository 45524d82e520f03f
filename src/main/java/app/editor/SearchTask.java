/*
 * Runs a track search with the search field's text, filters and result list, then schedules one
 * ResultTask per found track, passing along the same query text.
 */
package app.editor;

import java.util.List;

final class SearchTask extends SideEffect {
  final SearchController.Context owner;
  private List results;

  SearchTask(SearchController.Context context, List resultConsumer) {
    owner = context;
    results = resultConsumer;
  }

  @Override
  public final void runEffect() {
    String text = owner.searchField.getText();

    for (Track track : (Parser<Track>) SearchController.findTracks(owner.controller, text, owner.filters, results)) {
      AbstractComponentFactory.execute(new ResultTask(this, track, text));
    }
  }
}
