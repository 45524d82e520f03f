/*
 * Builds the CSS url(...) text once, at construction, from the resolver's result, or from the
 * given string when that result is null; getUrl still returns the original string.
 */
package app.editor;

public final class CssUrl {
	private final String url;
	private final String cssText;

	public CssUrl(String urlString) {
		url = urlString;
		String maybeUrl = url;
		if ( null == (maybeUrl = CssUrlResolver.resolve(maybeUrl))) {
			maybeUrl = this.url;
		}
		
		// URLs containing spaces are quoted
		if (maybeUrl.indexOf(' ') >= 0) {
			// For example, a b.png gives url("a b.png").
			maybeUrl = new StringBuilder(maybeUrl.length()+2)
				.append('"').append(maybeUrl).append('"').toString();
		}
		
		cssText = new StringBuilder("url(")
			.append(maybeUrl)
			.append(')').toString();
	}
	
	public final String getUrl() {
		return url;
	}
	
	@Override
	public final String toString() {
		return cssText;
	}
}
