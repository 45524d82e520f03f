/*
 * Reads repository definitions from an editor configuration subtree and turns each one into a
 * Repository, resolving each repository's baseDir against a global base URL. loadRepositories
 * walks the "repository" child items under the given prefix and skips any entry whose URL cannot
 * be formed. findHttpUploadRepository and findHttpUploadOption apply it to the HTTP upload
 * settings and take the first result.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.EditorConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class MediaConfigLoader {

    private static final Log log = LogFactory.getLog(MediaConfigLoader.class);

    private MediaConfigLoader() {
        // static util class
    }

    /**
     * Extract a list of Repositories based on the supplied EditLiveConfig Settings.
     */
    public static List<Repository> loadRepositories(EditorConfig config, String prefix, URL base) {
        // A missing config and a missing node at the prefix both give an empty list rather than
        // null.
        if (null == config) {
            return Collections.emptyList();
        }

        Element root = (Element) config.getNode(prefix);
        URL globalBase = base;
        if (null == root) {
            return Collections.emptyList();
        }

        ConfigItem ci = new ConfigItem(root);
        List<Repository> result = new ArrayList<Repository>();
        for (ConfigItem repository : ci.getChildItems("repository")) {
            String name = repository.getSetting("name");

            // Entries whose base URL is malformed are dropped after resolveBaseUrl logs the error,
            // so the result can be shorter than the number of configured repositories.
            URL baseUrl = resolveBaseUrl(repository, globalBase);
            if (null == baseUrl) {
                continue;
            }
            // Without a configured name, the resolved URL string is used as the display name.
            if (null == name) {
                name = baseUrl.toString();
            }

            result.add(new Repository(
                    baseUrl,
                    repository.getSetting("defaultDir"),
                    name,
                    repository.getSetting("webDAVBaseURL"),
                    repository.getSetting("customDescription"),
                    repository.getSettingAsBoolean("useMimeType", false),
                    repository.getSetting("username"),
                    repository.getSetting("password")
            ));
        }
        return result;
    }

    private static URL resolveBaseUrl(ConfigItem repository, URL globalBase) {
        // A trailing slash is added when absent, so "media" becomes "media/" before resolution.
        String baseDir = String.valueOf(repository.getSetting("baseDir"));
        if (!baseDir.endsWith("/")) {
            baseDir += "/";
        }

        URL baseUrl;
        try {
            // If UrlResolver returns null, baseDir is tried on its own as an absolute URL; a
            // MalformedURLException from either step makes the method return null.
            baseUrl = UrlResolver.resolve(globalBase, baseDir);
            if (baseUrl == null) {
                baseUrl = new URL(baseDir);
            }
        } catch (MalformedURLException e) {
            log.error("Invalid WebDAV base URL specified.", e);
            return null;
        }
        return baseUrl;
    }

    public static Optional<Repository> findHttpUploadOption(EditorConfig editliveConfig, URL baseURL) {
        return Optional.ofNullable(findHttpUploadRepository(editliveConfig, baseURL));
    }

    /**
     * Returns the first configured HTTP upload repository, or null if there is none.
     */
    public static Repository findHttpUploadRepository(EditorConfig editliveConfig, URL baseURL) {
        // Only the first entry in configuration order is used; any later upload repositories are
        // ignored.
        List<Repository> repositories = loadRepositories(editliveConfig, "mediaSettings.httpUpload", baseURL);
        if (repositories.isEmpty()) {
            return null;
        }

        return repositories.get(0);
    }
}
