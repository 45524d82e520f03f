/*
 * Holds licence settings and answers licence checks from them. Values come either from five
 * constructor arguments or from a property map whose key names match ignoring case; unknown keys
 * are skipped. Key-prefix tests classify the key format. checkAccess combines the enterprise flag
 * with ProductPacks and may show dialogs, and the warning period is compared with a DomainAge
 * built from the domain.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;

import java.util.Map;

import javax.swing.JOptionPane;

public class License {
    /**
     * domain and key start as empty strings, so the map constructor leaves them non-null when the
     * map lacks them; the argument constructor overwrites them with whatever is passed.
     */
    private String domain = "";
    private String accountId;
    private String key = "";
    private String activationUrl;
    private String licensee;
    private boolean forceActive;
    private boolean eqEditor;
    private String label;
    private boolean enterpriseEdition;
    /**
     * -1 means no warning period; isWithinWarningPeriod returns false for any negative value.
     */
    private int timedWarningPeriod = -1;
    private static final Log log = LogFactory.getLog( License.class );

    public License(String accountId, String activationUrl, String domain, String key, String licensee) {
        this.accountId = accountId;
        this.activationUrl = activationUrl;
        this.domain = domain;
        this.forceActive = false;
        this.key = key;
        this.licensee = licensee;
    }

    public License( Map<String, String> properties ) {
        for (final Map.Entry<String, String> e : properties.entrySet()) {
            final Map.Entry<String, String> property;

            final String key;
            if ("domain".equalsIgnoreCase(key = (property = e).getKey())) {
                this.domain = property.getValue();
            } else if ("activationURL".equalsIgnoreCase(key)) {
                this.activationUrl = property.getValue();
            } else if ("licensee".equalsIgnoreCase(key)) {
                this.licensee = property.getValue();
            } else if ("forceActive".equalsIgnoreCase(key)) {
                // Only 'true', in any case, sets the flag; any other value clears it.
                this.forceActive = "true".equalsIgnoreCase(property.getValue());
            } else if ("accountID".equalsIgnoreCase(key)) {
                this.accountId = property.getValue();
            } else if ("key".equalsIgnoreCase(key)) {
                // Only the key value is trimmed, e.g. ' 9ABC ' is stored as '9ABC'.
                this.key = property.getValue().trim();
            } else if ("eqeditor".equalsIgnoreCase(key)) {
                this.eqEditor = "true".equalsIgnoreCase(property.getValue());
            } else if ("productivityPack".equalsIgnoreCase(key) || "enterpriseEdition".equalsIgnoreCase(key)) {
                // Both key names drive the same flag, so when both appear the one iterated last
                // wins.
                this.enterpriseEdition = "true".equalsIgnoreCase(property.getValue());
            } else if ("timedWarningPeriod".equalsIgnoreCase(key)) {
                try {
                    timedWarningPeriod = Integer.parseInt(property.getValue());
                } catch (NumberFormatException e1) {
                    // A non-numeric value keeps the previous period, which is -1 unless set
                    // earlier, so no warning is shown.
                    log.warn("Unable to parse trial warning period, warning message will not be shown");
                }
            }
        }
    }

    public final boolean isLocalhost() {
        return "localhost".equalsIgnoreCase(domain);
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final String getKey() {
        return this.key;
    }

    /** The key, as the licence checker reads it. */
    public final String getKey2() {
        return this.key;
    }

    public final String getLicensee() {
        return this.licensee;
    }

    public final boolean isEqEditor() {
        return this.eqEditor;
    }

    final void setEqEditor(final boolean eqEditor) {
        this.eqEditor = eqEditor;
    }

    /**
     * @return true if this license's key starts with '8'.
     */
    public final boolean hasEightKey() {
        final String key;
        // An empty key gives false instead of failing on charAt(0).
        return !(key = this.key).isEmpty() && key.charAt(0) == '8';
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    public final void setEnterpriseEdition(final boolean enterpriseEdition) {
        this.enterpriseEdition = enterpriseEdition;
    }

    public final boolean isEnterpriseEdition() {
        return this.enterpriseEdition;
    }

    public final boolean checkAccess(final boolean promptUser) {
        if (this.enterpriseEdition) {
            // A set enterprise flag returns true straight away, skipping the pack check and any
            // dialog.
            return this.enterpriseEdition;
        }
        try {
            final boolean trial = this.isEnterpriseTrial();
            final boolean licensed;
            if ((licensed = ProductPacks.isLicensed("ProdPack6.0", this.domain, promptUser)) && !trial) {
                // Shown whenever the pack is licensed and this is not a trial, even when
                // promptUser is false; message type 2 is JOptionPane's warning type.
                JOptionPane.showMessageDialog(null, Messages.getMessage(1537), Messages.getMessage(1536), 2);
            }
            if (promptUser && !licensed) {
                // Type 0 is JOptionPane's error type, shown only when prompting is allowed and
                // access is denied.
                JOptionPane.showMessageDialog(null, Messages.getMessage(1527), Messages.getMessage(1536), 0);
            }
            return licensed;
        } catch (Exception e) {
            log.debug("Unable to detect Enterprise Edition trial, denying access", e);
            // enterpriseEdition is false on this path, so an exception always denies access.
            return this.enterpriseEdition;
        }
    }

    @Override
    public String toString() {
        // The enterprise attribute comes from checkAccess(false), so building this string can open
        // the licensed-pack dialog.
        return "<license accountID=\"" + this.accountId + "\" activationURL=\"" + this.activationUrl + "\" domain=\"" + this.domain + "\" forceActive=\"" + this.forceActive + "\" key=\"" + this.key + "\" licensee=\"" + this.licensee + "\" eqEditor=\"" + this.eqEditor + "\" enterpriseEdition=\"" + this.checkAccess(false) + "\" />";
    }

    public final boolean isEnterpriseTrial() {
        try {
            // E.g. domain 'example.com' is looked up as 'ProdPack6.0-example.com'.
            final String s = "ProdPack6.0" + '-' + this.domain;
            return EditorContext.getLicenseStrings().contains(s);
        } catch (Exception e) {
            log.debug("Unable to detect Enterprise Edition trial, denying access", e);
            return false;
        }
    }

    /**
     * @return true if the key starts with "9", "4B" or "09" (ignoring case)
     */
    public final boolean hasNewKeyFormat() {
        String normalizedKey;
        // Uppercasing lets a lowercase '4b' match, e.g. '4b12' gives true and '8123' false.
        return ((normalizedKey = this.key.toUpperCase()).startsWith("9") || normalizedKey.startsWith("4B") || normalizedKey.startsWith("09"));
    }

    public final boolean isWithinWarningPeriod() {
        if (!this.hasNewKeyFormat() || this.timedWarningPeriod < 0) {
            return false;
        }

        final DomainAge domainAge;
        // The bound is inclusive: with a period of 30, age 30 is within it and 31 is not.
        return (domainAge = new DomainAge(this.domain)).getAge() <= this.timedWarningPeriod;
    }

    public final int getDomainAge() {
        final DomainAge domainAge;
        // A new DomainAge is built on each call, so nothing is cached between calls.
        return (domainAge = new DomainAge(this.domain)).getAge();
    }
}
