/*
 * Models an oEmbed result as one of four cases, photo, video, link or rich, each paired with an
 * OEmbedMeta. Each case is an anonymous subclass made by its static factory, and accept is the
 * only way to read it. Callers pass one function per case, and the object calls exactly the one
 * for its own case. acceptValues, mapVideo, equals and toString are all built on accept, so a new
 * case would need a new accept parameter and changes to each of them.
 */
package app.editor;

public abstract class OEmbedResult {

    /**
     * An implementation must call exactly one of the four functions, the one for its case, and
     * return that function's result.
     */
    public abstract <T> T accept(
            BiFunction<OEmbedPhoto, OEmbedMeta, T> photoFn,
            BiFunction<OEmbedVideo, OEmbedMeta, T> videoFn,
            BiFunction<OEmbedLink, OEmbedMeta, T> linkFn,
            BiFunction<OEmbedRich, OEmbedMeta, T> richFn);

    /**
     * Picks one of four fixed values by case; acceptValues("p", "v", "l", "r") on a video result
     * returns "v".
     */
    public final <T> T acceptValues(
            final T photo,
            final T video,
            final T link,
            final T rich)
    {
        return accept(Functions2.constant(photo), Functions2.constant(video), Functions2.constant(link), Functions2.constant(rich));
    }

    /**
     * Only the video case reaches mapper. The other cases are rebuilt through their factories into
     * new results with the same payload and meta.
     */
    public final OEmbedResult mapVideo(BiFunction<OEmbedVideo, OEmbedMeta, OEmbedResult> mapper) {
        return accept(photoFactory, mapper, linkFactory, richFactory);
    }

    /**
     * The returned object captures photo and meta and hands them to photoFn on every accept call.
     */
    public static OEmbedResult ofPhoto(final OEmbedPhoto photo, final OEmbedMeta meta) {
        return new OEmbedResult() {
            public <T> T accept(BiFunction<OEmbedPhoto, OEmbedMeta, T> photoFn,
                                BiFunction<OEmbedVideo, OEmbedMeta, T> videoFn,
                                BiFunction<OEmbedLink, OEmbedMeta, T> linkFn,
                                BiFunction<OEmbedRich, OEmbedMeta, T> richFn) {
                return photoFn.apply(photo, meta);
            }
        };
    }

    /**
     * Adapts ofPhoto to a BiFunction so mapVideo can pass it to accept for the photo case.
     */
    private static BiFunction<OEmbedPhoto, OEmbedMeta, OEmbedResult> photoFactory =
            new BiFunction<OEmbedPhoto, OEmbedMeta, OEmbedResult>() {
                @Override
                public OEmbedResult apply(OEmbedPhoto oEmbedPhoto, OEmbedMeta oEmbedMeta) {
                    return OEmbedResult.ofPhoto(oEmbedPhoto, oEmbedMeta);
                }
            };

    /**
     * The returned object captures video and meta and hands them to videoFn on every accept call.
     */
    public static OEmbedResult ofVideo(final OEmbedVideo video, final OEmbedMeta meta) {
        return new OEmbedResult() {
            public <T> T accept(BiFunction<OEmbedPhoto, OEmbedMeta, T> photoFn,
                            BiFunction<OEmbedVideo, OEmbedMeta, T> videoFn,
                            BiFunction<OEmbedLink, OEmbedMeta, T> linkFn,
                            BiFunction<OEmbedRich, OEmbedMeta, T> richFn) {
                return videoFn.apply(video, meta);
            }
        };
    }

    private static BiFunction<OEmbedVideo, OEmbedMeta, OEmbedResult> videoFactory =
        new BiFunction<OEmbedVideo, OEmbedMeta, OEmbedResult>() {
            @Override
            public OEmbedResult apply(OEmbedVideo OEmbedVideo, OEmbedMeta oEmbedMeta) {
                return OEmbedResult.ofVideo(OEmbedVideo, oEmbedMeta);
            }
        };

    public static OEmbedResult ofLink(final OEmbedLink link, final OEmbedMeta meta) {
        return new OEmbedResult() {
            public <T> T accept(BiFunction<OEmbedPhoto, OEmbedMeta, T> photoFn,
                                BiFunction<OEmbedVideo, OEmbedMeta, T> videoFn,
                                BiFunction<OEmbedLink, OEmbedMeta, T> linkFn,
                                BiFunction<OEmbedRich, OEmbedMeta, T> richFn) {
                return linkFn.apply(link, meta);
            }
        };
    }

    /**
     * Adapts ofLink to a BiFunction so mapVideo can pass it to accept for the link case.
     */
    private static BiFunction<OEmbedLink, OEmbedMeta, OEmbedResult> linkFactory =
            new BiFunction<OEmbedLink, OEmbedMeta, OEmbedResult>() {
                @Override
                public OEmbedResult apply(OEmbedLink oEmbedLink, OEmbedMeta oEmbedMeta) {
                    return OEmbedResult.ofLink(oEmbedLink, oEmbedMeta);
            }
    };

    public static OEmbedResult ofRich(final OEmbedRich rich, final OEmbedMeta meta) {
        return new OEmbedResult() {
            public <T> T accept(BiFunction<OEmbedPhoto, OEmbedMeta, T> photoFn,
                                BiFunction<OEmbedVideo, OEmbedMeta, T> videoFn,
                                BiFunction<OEmbedLink, OEmbedMeta, T> linkFn,
                                BiFunction<OEmbedRich, OEmbedMeta, T> richFn) {
                return richFn.apply(rich, meta);
            }
        };
    }

    /**
     * Adapts ofRich to a BiFunction so mapVideo can pass it to accept for the rich case.
     */
    private static BiFunction<OEmbedRich, OEmbedMeta, OEmbedResult> richFactory =
            new BiFunction<OEmbedRich, OEmbedMeta, OEmbedResult>() {
                @Override
                public OEmbedResult apply(OEmbedRich oEmbedRich, OEmbedMeta oEmbedMeta) {
                    return OEmbedResult.ofRich(oEmbedRich, oEmbedMeta);
                }
            };

    /**
     * Uses double dispatch: the outer accept picks this result's case, and the inner accept on
     * other answers false for every other case. Two results are therefore equal only when their
     * cases match and both payload and meta are equal.
     */
    @Override
    public boolean equals(Object o) {
        final OEmbedResult other = (OEmbedResult) o;
        return accept(
            new BiFunction<OEmbedPhoto, OEmbedMeta, Boolean>() {
                @Override public Boolean apply(final OEmbedPhoto photo, final OEmbedMeta meta) {
                    return other.accept(
                            new BiFunction<OEmbedPhoto, OEmbedMeta, Boolean>() {
                                @Override public Boolean apply(OEmbedPhoto photo2, OEmbedMeta meta2) {
                                    return photo.equals(photo2) && meta.equals(meta2);
                                }
                            },
                            Functions2.constant(false), Functions2.constant(false), Functions2.constant(false));
                }},
            new BiFunction<OEmbedVideo, OEmbedMeta, Boolean>() {
                @Override public Boolean apply(final OEmbedVideo video, final OEmbedMeta meta) {
                    return other.accept(
                            Functions2.constant(false),
                            new BiFunction<OEmbedVideo, OEmbedMeta, Boolean>() {
                                @Override public Boolean apply(OEmbedVideo video2, OEmbedMeta meta2) {
                                    return video.equals(video2) && meta.equals(meta2);
                                }
                            },
                            Functions2.constant(false), Functions2.constant(false));
                }},
                new BiFunction<OEmbedLink, OEmbedMeta, Boolean>() {
                    @Override public Boolean apply(final OEmbedLink link, final OEmbedMeta meta) {
                        return other.accept(
                                Functions2.constant(false),
                                Functions2.constant(false),
                                new BiFunction<OEmbedLink, OEmbedMeta, Boolean>() {
                                    @Override public Boolean apply(OEmbedLink link2, OEmbedMeta meta2) {
                                        return link.equals(link2) && meta.equals(meta2);
                                    }
                                },
                                Functions2.constant(false));
                    }},
                new BiFunction<OEmbedRich, OEmbedMeta, Boolean>() {
                    @Override public Boolean apply(final OEmbedRich rich, final OEmbedMeta meta) {
                        return other.accept(
                                Functions2.constant(false),
                                Functions2.constant(false),
                                Functions2.constant(false),
                                new BiFunction<OEmbedRich, OEmbedMeta, Boolean>() {
                                    @Override public Boolean apply(OEmbedRich rich2, OEmbedMeta meta2) {
                                        return rich.equals(rich2) && meta.equals(meta2);
                                    }
                                });
                    }});
    }

    /**
     * Prints the case label and payload, then the meta on the next line; a rich result starts with
     * "rich: " followed by its payload.
     */
    @Override
    public String toString() {
        return accept(
                new BiFunction<OEmbedPhoto, OEmbedMeta, String>() {
                    @Override
                    public String apply(OEmbedPhoto photo, OEmbedMeta meta) {
                        return new StringBuilder("photo: ").append(photo).append("\n").append(meta).toString();
                    }
                },
                new BiFunction<OEmbedVideo, OEmbedMeta, String>() {
                    @Override
                    public String apply(OEmbedVideo video, OEmbedMeta meta) {
                        return new StringBuilder("video: ").append(video).append("\n").append(meta).toString();
                    }
                },
                new BiFunction<OEmbedLink, OEmbedMeta, String>() {
                    @Override
                    public String apply(OEmbedLink link, OEmbedMeta meta) {
                        return new StringBuilder("link: ").append(link).append("\n").append(meta).toString();
                    }
                },
                new BiFunction<OEmbedRich, OEmbedMeta, String>() {
                    @Override
                    public String apply(OEmbedRich rich, OEmbedMeta meta) {
                        return new StringBuilder("rich: ").append(rich).append("\n").append(meta).toString();
                    }
                });
    }
}
