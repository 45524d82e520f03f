package app.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/** The login prompt: user name, password and, for Windows (NTLM) logins, the domain. */
public class CredentialsDialog extends JDialog {

  private final JTextField username = new JTextField(20);
  private final JPasswordField password = new JPasswordField(20);
  private final JTextField domain = new JTextField(20);
  private final JLabel domainLabel = new JLabel(Messages.getMessage(1753));
  private boolean accepted;

  /**
   * @param challenge the text telling the user what the login is for
   * @param title the window title
   */
  public CredentialsDialog(final String challenge, final String title) {
    super((Frame) null, title, true);
    final JPanel fields = new JPanel(new GridBagLayout());
    fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 2;
    fields.add(new JLabel(challenge), c);
    addRow(fields, c, 1, new JLabel(Messages.getMessage(1751)), username);
    addRow(fields, c, 2, new JLabel(Messages.getMessage(1752)), password);
    addRow(fields, c, 3, domainLabel, domain);
    setDomainShown(false);

    final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    ok.addActionListener(e -> close(true));
    final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    cancel.addActionListener(e -> close(false));
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    getRootPane().setDefaultButton(ok);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    getRootPane().getActionMap().put("cancel", new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        close(false);
      }
    });
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  private static void addRow(final JPanel panel, final GridBagConstraints c, final int row,
      final JLabel label, final JComponent field) {
    c.gridy = row;
    c.gridwidth = 1;
    c.gridx = 0;
    panel.add(label, c);
    c.gridx = 1;
    panel.add(field, c);
    label.setLabelFor(field);
  }

  /** Fills the fields with what the user gave last time; null leaves a field empty. */
  public void setCredentials(final String user, final String pass, final String domainName) {
    username.setText(user);
    password.setText(pass);
    domain.setText(domainName);
  }

  /** Shows the domain field, which only Windows (NTLM) logins ask for. */
  public void setDomainShown(final boolean shown) {
    domainLabel.setVisible(shown);
    domain.setVisible(shown);
  }

  /** Shows the dialog until the user leaves it; true when the user pressed OK. */
  public boolean prompt() {
    accepted = false;
    pack();
    setLocationRelativeTo(null);
    setVisible(true);
    return accepted;
  }

  public String getUsername() {
    return username.getText();
  }

  public String getPassword() {
    return new String(password.getPassword());
  }

  public String getDomain() {
    return domain.getText();
  }

  private void close(final boolean ok) {
    accepted = ok;
    setVisible(false);
    dispose();
  }
}
