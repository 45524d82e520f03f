/*
 * Applies one search result in order: it links the track to the query in the target list, loads
 * it, and adds the loaded track to the track list and to the playlist at that playlist's current
 * selection.
 */
package app.editor;

final class ResultTask extends SideEffect {
  private String query;
  private SearchTask parent;
  private Track track;

  ResultTask(SearchTask task, Track track, String text) {
    this.parent = task;
    this.track = track;
    this.query = text;
  }

  @Override
  public final void runEffect() {
    SearchController.linkTrack(track, query, parent.owner.targetList, parent.owner.controller);
    LoadedTrack loaded = SearchController.loadTrack(track);
    SearchController.addLoadedTrack(parent.owner.trackList, loaded);
    SearchController.addToPlaylist(parent.owner.playlist, loaded, SearchController.getSelection(parent.owner.playlist));
  }
}
