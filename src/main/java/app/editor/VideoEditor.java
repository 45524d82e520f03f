/*
 * Builds the video editing form from optional existing data and reads it back as a Video. Widgets
 * are prefilled from the data where present. The returned ResultPanel rebuilds a VideoData from
 * their current contents on each getValue call. Tracks, free-form attributes and class names have
 * no widgets here and are carried over from the original data.
 */
package app.editor;

import java.awt.Component;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public final class VideoEditor {
  public static ResultPanel<Video> createEditor(final Optional<VideoData> data) {
    JPanel panel = new JPanel(new MigLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Source rows offer MP4, OGG and WEBM, after the NONE choice that each row adds itself.
    final ResultPanel sourcesPanel = SourceListPanel.create(panel, MediaType.VIDEO, Arrays.asList(new Format[]{Format.MP4, Format.OGG, Format.WEBM}), VideoFields.sourcesOf(data));
    // Four columns, with captions at preferred width and fields growing, so two caption and field
    // pairs share one line.
    JPanel innerPanel = new JPanel(new MigLayout("ins 0", "[pref!][fill,grow][pref!][fill,grow]", ""));
    JLabel label = ComponentFactory.createLabel(Messages.getMessage(1688));
    innerPanel.add(label, "grow 0");
    final JTextField postersField = ComponentFactory.createTextField(label);
    // The field stays empty when the data or its poster is absent.
    postersField.setText((String)data.flatMap(VideoData.postersGetter).mapOr(ToStrings.toStringFunction(), ""));
    innerPanel.add(postersField, "span, wrap");
    innerPanel.add(ComponentFactory.createCaption(Messages.getMessage(260)), "grow 0");
    final JTextField videosField = createField(data, VideoData.videosGetter);
    innerPanel.add(videosField, "grow");
    innerPanel.add(ComponentFactory.createCaption(Messages.getMessage(72)), "grow 0");
    final JTextField audiosField = createField(data, VideoData.audiosGetter);
    innerPanel.add(audiosField, "wrap, grow");
    JLabel label1 = ComponentFactory.createLabel(Messages.getMessage(15));
    final JComboBox stylesBox = ComboBoxes.create();
    innerPanel.add(label1, "");
    innerPanel.add(stylesBox, "wrap, grow 0, span");
    panel.add(innerPanel, "growx, wrap");
    JLabel controlsLabel = ComponentFactory.createLabel(Messages.getMessage(1647));
    // Controls default to off when there is no data.
    final JCheckBox controlsBox = ComponentFactory.createCheckBox(data.mapOr(VideoData.controlsGetter, false).booleanValue());
    panel.add(controlsLabel, "split 2");
    panel.add(controlsBox, "wrap");
    JLabel extraLabel = ComponentFactory.createLabel(Messages.getMessage(1642));
    panel.add(extraLabel, "wrap");
    final TextEditor editor = VideoFields.editorOf(data);
    panel.add(editor.getScrollPane(), "wrap, push, grow");
    Iterator iter = data.iterator();

    // Applies the stored float style of the existing data to the combo box.
    while (iter.hasNext()) {
      VideoData videoData = (VideoData)iter.next();
      stylesBox.setSelectedItem(videoData.styles.get());
    }

    return new ResultPanel() {
      @Override
      public final Component getComponent() {
        return panel;
      }

      @Override
      public final Object getValue() {
        // The media type is always VIDEO here. Each text is wrapped by NonEmptyString.of, and the
        // sources come from the source list panel.
        return Video.create(VideoData.create(MediaType.VIDEO, NonEmptyString.of(postersField.getText()), NonEmptyString.of(videosField.getText()), NonEmptyString.of(audiosField.getText()), Boolean.valueOf(controlsBox.isSelected()), (List) sourcesPanel.getValue(), VideoFields.tracksOf(data), editor.getText(), ComboBoxes.selectedStyle(stylesBox), VideoFields.attributesOf(data), VideoFields.classNamesOf(data)));
      }
    };
  }

  private static JTextField createField(Optional<VideoData> data, Function<VideoData, Optional<NonEmptyString>> getter) {
    // Shared prefill for the two fields: the getter's value as text, or an empty string when the
    // data or the value is absent.
    return ComponentFactory.createTextField((String)((Optional)data.flatMap(getter).map(ToStrings.toStringFunction())).orElse(""));
  }
}
