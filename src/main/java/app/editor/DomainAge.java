package app.editor;

/** The days left before a timed licence domain (ending in its expiry date, yyyyMMdd) runs out. */
public final class DomainAge {
  private final String domain;

  public DomainAge(final String domain) {
    this.domain = domain;
  }

  public int getAge() {
    // A new checker is made on each call; nothing is kept between calls.
    return new ExpiryChecker(domain).daysRemaining();
  }
}
