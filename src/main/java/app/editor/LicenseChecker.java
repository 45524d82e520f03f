package app.editor;

import static app.editor.LicenseChecker.LicenseStatus.LICENSED;
import static app.editor.LicenseChecker.LicenseStatus.UNLICENSED;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.registry.Registry;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Validates user provided license keys.
 */
public class LicenseChecker {

  /**
   * Enum for license status.
   */
  public enum LicenseStatus {
    UNLICENSED,
    LICENSED
  }

  /**
   * Versions tried when matching a key, latest first.
   */
  private static final String versions[] = {
    // Latest version at 0th index and earliest at last index.
    "9.0", "8.0",
    "6.0", "5.0",
    "4.0", "3.0", "2.0",
    "1.0",
  };

  // Message describing why the license is not valid.
  private String message;

  /**
   * The constructor uppercases all four with Locale.ENGLISH. Domain and parentDomain are also
   * trimmed.
   */
  private String domain;
  private String key;
  private String companyName;
  private String parentDomain;

  private final License license;
  private final Registry registry;

  // Salt appended to every digest input.
  private static String productSuffix;

  static {
    // Built once at class load and appended to every digest input in findLicense and
    // validateLocalLicense. Changing it stops every existing key from matching.
    final StringBuilder sb = new StringBuilder();
    sb.append('S');
    sb.append('A');
    sb.append('L');
    sb.append('T');
    sb.append('_');
    sb.append('V');
    sb.append('A');
    sb.append('L');
    sb.append('U');
    sb.append('E');
    productSuffix = sb.toString();
  }

  private final static Log log = LogFactory.getLog(LicenseChecker.class);

  /**
   * Constructor.
   *
   * @param registry      registry
   * @param license       license to check.
   * @param currentDomain current domain
   */
  public LicenseChecker(final Registry registry, final License license,
                        final String currentDomain) {
    // Company.
    this.license = license;
    // The licensee may be null, and it then joins the digest input as "null".
    companyName = license.getLicensee();
    if (companyName != null) {
      companyName = companyName.toUpperCase(Locale.ENGLISH).trim();
    }

    // Domain.
    domain = license.getDomain().toUpperCase(Locale.ENGLISH).trim();

    // Key
    final String tmpKey = license.getKey2().toUpperCase(Locale.ENGLISH);
    // Keeps only hex digits. For example, "0f12-ab34" becomes "0F12AB34".
    key = Pattern.compile("[^0-9A-F]").matcher(tmpKey.toUpperCase()).replaceAll("");

    // Parent domain
    parentDomain = currentDomain.toUpperCase(Locale.ENGLISH).trim();

    log.debug("Company: " + companyName);
    log.debug("sDomain: " + domain);
    // The key is logged masked, one '*' per character.
    log.debug("sKey: " + key.replaceAll(".", "*"));
    log.debug("sParentDom: " + parentDomain);

    this.registry = registry;
  }

  /**
   * Tries to match up a license file with the list supplied.
   *
   * @param type license type used in the digest
   * @return LICENSED if the license is known good or UNLICENSED if the key and
   * details supplied are not valid.
   */
  private LicenseStatus findLicense(final String type) {
    // This local license shadows the field, which stays the one passed in.
    License license = null;

    // Be brutal and do brute force combination trials!
    // We have to step through the possible combinations.
    for (int v = 0; license == null && v < versions.length; v++) {

      // For each version, newest first, editions are tried in this order. The first match ends
      // both loops.
      final String inputs[] = { "", "MATHML", "PRODUCTIVITY" };

      for (final String edition : inputs) {
        // Create the key string for comparison.
        final String sData = versions[v] + type + companyName + domain
            + edition + productSuffix;
        final KeyDigest digest = new KeyDigest(sData);
        digest.compute();
        final String tKey = digest.getHexDigest().substring(0, 12);

        // Choose the valid license id.
        if (key.length() >= 4 && tKey.equalsIgnoreCase(key.substring(4))) {
          // Only the label and edition flags come from the match. The account id comes from the
          // passed-in license.
          license = new License(this.license.getAccountId(), null, null, key,
            companyName);
          license.setLabel(versions[v]);
          if ("PRODUCTIVITY".equals(edition)) {
            license.setEnterpriseEdition(true);
            license.setEqEditor(true);
          }
          else if ("MATHML".equals(edition)) {
            license.setEqEditor(true);
          }
          break;
        }
      }
    }

    if (license == null) {
      // Combination not found!
      message = Messages.getMessage(1189, domain);
      log.debug("Key doesn't match.");
      return UNLICENSED;
    }
    log.debug("Using ELJ Licensing");
    // Only a key that matches version 9.0 is accepted. An older match fails with a version
    // message.
    final String expectedVersion = "9.0";
    if (!license.getLabel().equals(expectedVersion)) {
      log.error("Incorrect license version. This is version '"
        + expectedVersion + "' but license is for version '"
        + license.getLabel() + "'.");
      message = Messages.getMessage(1190, new String[]{
        license.getLabel(), expectedVersion
      });
      return UNLICENSED;
    }
    // Check and (re)assign license data.
    if (!this.license.isEnterpriseTrial()
        && license.checkAccess(false) != this.license.checkAccess(false)) {
      if (license.checkAccess(false)) {
        log.warn("License supports the Enterprise Edition but does not include enterpriseEdition=\"true\".");
      }
      else {
        log.error("License claims to include the Enterprise Edition but the key does not include the Enterprise Edition component.");
      }
      this.license.setEnterpriseEdition(license.checkAccess(false));
    }
    if (license.isEqEditor() != this.license.isEqEditor()) {
      if (license.isEqEditor()) {
        if (!license.checkAccess(false)) {
          log.warn("License supports the equation editor but does not include eqEditor=\"true\".");
        }
      }
      else {
        log.error("License claims to include the equation editor but the key does not include the equation editor component.");
      }
      this.license.setEqEditor(license.isEqEditor());
    }

    log.debug("Valid license detected as: " + license);
    return LICENSED;
  }

  /**
   * Checks the license.
   *
   * @return the status of the license when compared against the current
   * domain.
   */
  public final LicenseStatus checkRegistration() {

    // A null or empty key maps to 'z', which reaches the default case and stays UNLICENSED.
    final char keyLevel = key == null || key.isEmpty() ? 'z' : key.charAt(0);

    LicenseStatus licensed = UNLICENSED;

    switch (keyLevel) {
      case '0':
        // The second key character picks the subtype. Any unmatched character leaves the status
        // UNLICENSED.
        switch (key.charAt(1)) {
          case '9':
            // Custom timed license
            licensed = checkTimedLicense("CUSTOMTIMED");
            break;
          case 'F':
            licensed = findLicense("CUSTOM");
            break;
          default:
            break;
        }
        break;
      case '1':
        if (checkDomain(true, false) && findLicense("SUBDOM") != UNLICENSED) {
          licensed = LICENSED;
        }
        break;
      case '2':
        if (checkDomain(false, false) && findLicense("") != UNLICENSED) {
          licensed = LICENSED;
        }
        break;
      case '3':
        // Timed developer license
        if ("DEVELOPER".equalsIgnoreCase(domain)) {
          final LicenseStatus status = findLicense("");
          if (status != UNLICENSED) {
            String localLicense;
            // The desired status..
            final LicenseStatus desiredStatus = status;
            // Check whether licensed for developer
            localLicense = registry.getProperty("License_" + domain);

            log.debug("Local license: " + localLicense);

            LicenseStatus localStatus = UNLICENSED;
            if (!localLicense.isEmpty()) {
              localStatus = validateLocalLicense(localLicense, domain, registry);
            }

            log.debug("Local licensed for: " + localStatus);

            if (localStatus == desiredStatus) {
              licensed = desiredStatus;
            }
            else {
              licensed = UNLICENSED;
              log.debug("Incorrect local license type.");
            }
          }
        } // Is license domain for developer
        else {
          // No other license is available for "Developer".
          reportDomainMismatch(domain);
        }
        break;
      case '4':
        switch (key.charAt(1)) {
          case 'A':
            // Full app unlimited
            if ("LOCALAPPLICATION".equalsIgnoreCase(domain)) {
              licensed = findLicense("APPUNLIMITED");
            }
            else {
              // Erroneous domain
              reportDomainMismatch(domain);
            }
            break;
          case 'B':
            // Timed app unlimited
            if (domain.startsWith("LOCALAPPLICATION")) {
              licensed = checkTimedLicense("APPUNLIMITED");
            }
            else {
              reportDomainMismatch(domain.substring(0, domain.length() - 8));
            }
            break;
          case 'F':
            // Local Application
            if ("LOCALAPPLICATION".equalsIgnoreCase(domain)) {
              licensed = findLicense("");
              if (licensed != UNLICENSED) {
                licensed = LICENSED;
              }
            }
            else {
              // Not a local license.
              reportDomainMismatch(domain);
            }
            break;
          default:
            break;
        }
        break;
      case '5':
        if (checkDomain(true, false)) {
          licensed = findLicense("SUBDOMUNLIMITED");
        }
        break;
      case '6':
        if (checkDomain(false, false)) {
          licensed = findLicense("UNLIMITED");
        }
        break;
      case '8':
        licensed = findLicense("DEMOWATERMARK");
        break;
      case '9':
        // Timed full release license
        if (checkDomain(true, true)) {
          licensed = checkTimedLicense("UNLIMITED");
        }
        break;
      default:
        break;
    }

    log.debug("ServerRegister returns: " + licensed);
    return licensed;
  }

  /**
   * Check license against registry and any expiry date.
   *
   * @param subdomainType type of subdomain
   * @return status of license found
   */
  private LicenseStatus checkTimedLicense(final String subdomainType) {
    final LicenseStatus status = findLicense(subdomainType);
    if (status == UNLICENSED) {
      return UNLICENSED;
    }

    // Check license is still active
    final ExpiryChecker expiry = new ExpiryChecker(domain);
    if (expiry.isExpired()) {
      message = Messages.getMessage(1188, domain.substring(0, domain.length()
          - 8));
      return UNLICENSED;
    }

    return status;
  }

  /**
   * Validate the license.
   *
   * @param localLicense local license key
   * @param domain       domain.
   * @param registry     registry instance for getting components id
   * @return License status
   */
  public static LicenseStatus validateLocalLicense(final String localLicense,
                                                   final String domain,
                                                   final Registry registry) {
    LicenseStatus localStatus = UNLICENSED;
    // The local key is the first 12 hex digits of the digest of domain, component ID and suffix.
    // Both inputs must be non-empty to match.
    final String cidValue = registry.getProperty("Component ID");
    if ((!cidValue.isEmpty()) && (!localLicense.isEmpty())) {
      final KeyDigest digest = new KeyDigest(domain + cidValue + productSuffix);
      digest.compute();
      final String tLocalKey = digest.getHexDigest().substring(0, 12);
      if (localLicense.equalsIgnoreCase(tLocalKey)) {
        localStatus = LICENSED;
      }
    }
    return localStatus;
  }

  /**
   * Get the message from the status check.
   *
   * @return status message
   */
  public final String getMessage() {
    return message;
  }

  /**
   * Check domain authority.
   *
   * @param subDomain      is sub domain
   * @param removeTimedKey should remove the key.
   * @return true if domain is valid
   */
  private boolean checkDomain(final boolean subDomain,
                              final boolean removeTimedKey) {

    String licenseDomain = domain;
    // A domain of eight characters or fewer is compared whole.
    if (removeTimedKey && licenseDomain.length() > 8) {
      // Remove expiry date for timed keys.
      licenseDomain = licenseDomain.substring(0, licenseDomain.length() - 8);
    }

    boolean isInDomain;
    if (subDomain) {
      log.debug("Checking domain with subdomains allowed.");
      // A plain suffix match: "MAIL.EXAMPLE.COM" ends with "EXAMPLE.COM" and passes.
      isInDomain = parentDomain.endsWith(licenseDomain);
    }
    else {
      log.debug("Checking domain with subdomains not allowed.");
      isInDomain = licenseDomain.equals(parentDomain);
    }

    if (!isInDomain) {
      reportDomainMismatch(licenseDomain);
    }
    return isInDomain;
  }

  /**
   * Set message and log warning about domain mismatch.
   *
   * @param licenseDomain license domain to display.
   */
  private void reportDomainMismatch(final String licenseDomain) {
    // Overwrites any earlier message, so getMessage reports the last failure set.
    message = Messages.getMessage(1187, new String[]{
      licenseDomain, parentDomain
    });
    log.warn("License is not valid because domain does not match. "
      + "Expected: " + licenseDomain + " but was: " + parentDomain + '.');
  }

}
