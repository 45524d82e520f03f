/*
 * Shows every element as the same placeholder image, whose URL is looked up once when the class
 * loads; the element's own attributes are not read.
 */
package app.editor;

import java.net.URL;

import javax.swing.text.Element;

public final class DefaultImageView extends ImageView
{
    private static final URL defaultUrl = EditorIcons.getAudioPlaceholderUrl();

    public DefaultImageView(Element elem)
    {
        super(elem, false);
    }

    @Override
    public final URL getImageURL()
    {
        return defaultUrl;
    }
}
