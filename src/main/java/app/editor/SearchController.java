/*
 * Either the find button or Enter in the field starts a search. The search clears the last answer,
 * shows a loading placeholder and schedules a SearchTask over a Context bundling the field, the
 * controller, the services, the placeholders, the preview panel and the chosen list. The static
 * helpers work on what that Context holds. findTracks asks the first matching service for its
 * oEmbed answer and loads a thumbnail, linkTrack sets the query, and loadTrack, addLoadedTrack and
 * addToPlaylist fill the preview and the chosen list. The query and the chosen list are the shared
 * state: search resets them, the helpers fill them, and getValue reads them.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The embed-by-address step of the media dialog: finds the media service whose scheme matches
 * the address typed, asks it (oEmbed) what to embed and shows what it answered.
 */
public final class SearchController {
  /**
   * The same string is both the message findTracks gives when no service matches and the first key
   * in sources.
   */
  private static final String NO_SERVICE = "No media service for this address";
  /** The failures the user is told of in words; others are shown as they are. */
  static final List<HtmlAttribute<String, String>> sources = Arrays.asList(
      HtmlAttribute.of(NO_SERVICE, Messages.getMessage(1804)),
      HtmlAttribute.of("Invalid oEmbed URL:", Messages.getMessage(1805)),
      HtmlAttribute.of("404", Messages.getMessage(1806)),
      HtmlAttribute.of("401", Messages.getMessage(1807)),
      HtmlAttribute.of("403", Messages.getMessage(1807)),
      HtmlAttribute.of("501", Messages.getMessage(1807)),
      HtmlAttribute.of("Invalid oEmbed response:", Messages.getMessage(1808)),
      HtmlAttribute.of("Invalid oEmbed version:", Messages.getMessage(1808)),
      HtmlAttribute.of("Unable to parse oEmbed response:", Messages.getMessage(1808)));

  /**
   * Thumbnails wider than this are scaled down to it in loadPreview; narrower ones keep their
   * size.
   */
  private static final int PREVIEW_WIDTH = 240;

  private final JPanel panel = new JPanel(new BorderLayout(0, 6));
  private final JTextField field = ComponentFactory.createTextField(30);
  private final JLabel status = ComponentFactory.createLabel(" ");
  private final JPanel placeholders = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JPanel preview = new JPanel();
  /**
   * Filled through Context.playlist; getValue reads only its first element, and search empties it.
   */
  private final List<LoadedTrack> chosen = new ArrayList<LoadedTrack>();
  private final List<EnabledService> services;
  private final List<HtmlAttribute<String, String>> params;
  /**
   * Set by linkTrack and reset to null by each search, so getValue stays empty until an answer is
   * linked.
   */
  private String query;

  public SearchController(final List<EnabledService> services, final List<HtmlAttribute<String, String>> params) {
    this.services = services;
    this.params = params;
    final JPanel row = new JPanel(new BorderLayout(6, 0));
    row.add(ComponentFactory.createLabel(Messages.getMessage(1801)), BorderLayout.WEST);
    row.add(field, BorderLayout.CENTER);
    final JButton find = ComponentFactory.createButton(Messages.getMessage(1802));
    row.add(find, BorderLayout.EAST);
    // One listener serves the button and the field, since a JTextField fires an action on Enter.
    final ActionListener search = new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        search();
      }
    };
    find.addActionListener(search);
    field.addActionListener(search);
    preview.setLayout(new BoxLayout(preview, BoxLayout.Y_AXIS));
    final Box results = Box.createVerticalBox();
    results.add(status);
    results.add(placeholders);
    results.add(preview);
    panel.add(row, BorderLayout.NORTH);
    panel.add(results, BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }

  public Component getComponent() {
    return panel;
  }

  public JTextField getField() {
    return field;
  }

  /** The embed of the last answer, at the size the service gave; empty before one came. */
  public Optional<SearchHit> getValue() {
    // Both are needed: the chosen list and the query are filled by different helpers.
    if (chosen.isEmpty() || query == null) {
      return Optional.empty();
    }
    // The hit is rebuilt from the oEmbed answer on each call, so its size is always the service's,
    // never one the user changed.
    return Optional.of(SearchHit.of(query, chosen.get(0)));
  }

  /** Asks the service in the background; the answer or the failure is shown when it comes. */
  public void search() {
    // The old status, preview and answer are cleared first, so a failing search leaves nothing of
    // the previous one.
    status.setText(" ");
    preview.removeAll();
    chosen.clear();
    query = null;
    final PlaceholderContext loading = new PlaceholderContext(placeholders);
    loading.clear();
    AbstractComponentFactory.execute(new AddPlaceholderTask(loading));
    AbstractComponentFactory.execute(new SideEffect() {
      @Override
      public void runEffect() {
        panel.revalidate();
      }
    });
    // The task gets this controller's own preview panel and chosen list, so its results land in
    // the state getValue reads.
    TaskScheduler.schedule(new SearchTask(new Context(field, this, services, loading, preview, chosen), params));
  }

  /** The answer of the first service whose scheme matches the address; the failure is shown. */
  static Parser<Track> findTracks(final SearchController controller, final String text,
      final List<EnabledService> services, final List<HtmlAttribute<String, String>> params) {
    // Trimmed once; the same string is matched against the services, sent to the endpoint and kept
    // as the track's address.
    final String url = text.trim();
    Parser<Track> found;
    try {
      // Only the first service in list order whose matches accepts the address is asked; with
      // none, the Parser fails with NO_SERVICE.
      found = Parser.ofOptional(Iterables.findFirst(new Function<EnabledService, Boolean>() {
        @Override
        public Boolean apply(final EnabledService service) {
          return service.matches(url);
        }
      }, services), NO_SERVICE).flatMapParser(new Function<EnabledService, Parser<OEmbedResult>>() {
        @Override
        public Parser<OEmbedResult> apply(final EnabledService service) {
          return OEmbedLoader.fetchOEmbed(service.getEndpoint(), url, params);
        }
      }).map(new Function<OEmbedResult, Track>() {
        @Override
        public Track apply(final OEmbedResult result) {
          // SearchHit.of chooses the thumbnail: a photo's own address, otherwise the meta's
          // thumbnail, possibly none.
          return new Track(url, result, loadPreview(SearchHit.of(url, LoadedTrack.of(result)).thumbnail));
        }
      });
    } catch (RuntimeException e) {
      // A runtime exception from matching, fetching or loading becomes a failed Parser, so a
      // failure is always returned and shown rather than thrown.
      found = Parser.error(e);
    }
    // Only failures are shown here; a success is left to the caller.
    if (found.isNone()) {
      controller.showFailure(found.getMessages());
    }
    return found;
  }

  /** The address the track answers becomes the one to embed; the placeholders go. */
  static void linkTrack(final Track track, final String query, final PlaceholderContext targetList,
      final SearchController controller) {
    targetList.clear();
    // An empty track address falls back to the typed text, trimmed as in findTracks.
    controller.query = track.url.isEmpty() ? query.trim() : track.url;
  }

  static LoadedTrack loadTrack(final Track track) {
    // Pairs the oEmbed answer with the preview icon loaded in findTracks.
    return LoadedTrack.of(track.result).withPreview(track.preview);
  }

  /** Shows the title (or address), the kind and the thumbnail of the answer. */
  static void addLoadedTrack(final JPanel trackList, final LoadedTrack loaded) {
    final OEmbedResult result = loaded.result.orDie();
    final OEmbedMeta meta = result.accept(new MetaOf<OEmbedPhoto>(), new MetaOf<OEmbedVideo>(),
        new MetaOf<OEmbedLink>(), new MetaOf<OEmbedRich>());
    // The label falls back from title to provider name to kind; with no title and a provider named
    // "Foo", it reads "Foo (" + kind + ")".
    final String title = meta.title.orElseValue(meta.providerName.orElseValue(loaded.kind));
    trackList.add(ComponentFactory.createLabel(title + " (" + loaded.kind + ")"));
    // The Optional is iterated, so there are zero or one thumbnail labels.
    for (final Icon icon : loaded.preview) {
      trackList.add(ComponentFactory.createLabel(icon));
    }
    trackList.revalidate();
    trackList.repaint();
  }

  static void addToPlaylist(final List<LoadedTrack> playlist, final LoadedTrack loaded, final int selection) {
    // A selection of 0 or more replaces that slot; -1 appends. Given getSelection's result, the
    // list never holds more than one track.
    if (selection >= 0) {
      playlist.set(selection, loaded);
    } else {
      playlist.add(loaded);
    }
  }

  /** The one embed the step holds is the selected one; -1 when there is none yet. */
  static int getSelection(final List<LoadedTrack> playlist) {
    return playlist.isEmpty() ? -1 : 0;
  }

  private void showFailure(final List<String> messages) {
    final Parser<Optional<String>> known = (Parser<Optional<String>>) new ListConcatenator().apply(messages, null);
    // When no known text is found, the raw messages are joined with spaces and shown as they are.
    final String text = known.current().orDie().orElseValue(CollectionMapper.join(" ", messages));
    SwingTasks.run(new SideEffect() {
      @Override
      public void runEffect() {
        // The placeholders are removed and the status set in the same side effect, so the loading
        // sign and the failure text never show together.
        new PlaceholderContext(placeholders).clear();
        status.setText(text);
      }
    });
  }

  /** The thumbnail, scaled to the preview's width; loaded here, off the event thread. */
  private static Optional<Icon> loadPreview(final Optional<String> thumbnail) {
    if (!thumbnail.isPresent()) {
      return Optional.empty();
    }
    try {
      // ImageIcon loads the image at once; a failed load leaves the width at -1, which the check
      // below turns into no preview.
      final ImageIcon icon = new ImageIcon(new URL(thumbnail.get()));
      if (icon.getIconWidth() <= 0) {
        return Optional.empty();
      }
      // A height of -1 keeps the aspect ratio, so a 480×360 thumbnail becomes 240×180.
      final Image image = icon.getIconWidth() > PREVIEW_WIDTH
          ? icon.getImage().getScaledInstance(PREVIEW_WIDTH, -1, Image.SCALE_SMOOTH) : icon.getImage();
      return Optional.<Icon>of(new ImageIcon(image));
    } catch (java.net.MalformedURLException e) {
      return Optional.empty();
    }
  }

  /** What the search and result tasks work with. */
  static final class Context {
    final JTextField searchField;
    final SearchController controller;
    final List<EnabledService> filters;
    final PlaceholderContext targetList;
    final JPanel trackList;
    final List<LoadedTrack> playlist;

    Context(final JTextField searchField, final SearchController controller, final List<EnabledService> filters,
        final PlaceholderContext targetList, final JPanel trackList, final List<LoadedTrack> playlist) {
      this.searchField = searchField;
      this.controller = controller;
      this.filters = filters;
      this.targetList = targetList;
      this.trackList = trackList;
      this.playlist = playlist;
    }
  }

  /**
   * Given for each of the four oEmbed kinds, so accept returns the shared meta whatever the kind.
   */
  private static final class MetaOf<P> implements BiFunction<P, OEmbedMeta, OEmbedMeta> {
    @Override
    public OEmbedMeta apply(final P payload, final OEmbedMeta meta) {
      return meta;
    }
  }
}
