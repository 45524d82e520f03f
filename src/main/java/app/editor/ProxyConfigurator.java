/*
 * Looks up the proxy for a URL through the default ProxySelector and applies it to a
 * ProxySettings, caching the result per URL string. The first non-direct proxy in the selector's
 * list is cached and set; a list of only direct entries caches an empty value, which later lookups
 * treat as nothing to set. Malformed URLs or URIs are logged and leave the settings unchanged.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attempts to detect any proxies configured to be used by this host.
 * The Control panel settings for this java instance are collected, and the first available proxy server
 * is extracted. 
 *
 */
public final class ProxyConfigurator implements ProxyListener
{
    private static final Log log = LogFactory.getLog(ProxyConfigurator.class);
    /**
     * Keyed by the exact URL string, so URLs that differ only in path are looked up and cached
     * separately.
     */
    private final Map<String, Optional<InetSocketAddress>> proxyCache = Collections.synchronizedMap(new HashMap<String, Optional<InetSocketAddress>>(1));

    static
    {
        // Runs when the class loads, before any lookup, so that ProxySelector.getDefault consults
        // the operating system's proxy settings.
        System.setProperty("java.net.useSystemProxies", "true");
    }

    @Override
    public final void detectProxy(final ProxySettings settings)
    {

        final String urlString = settings.getUrl();

        // A cached empty value means a direct connection and nothing is set; a cached address is
        // applied again without asking the selector.
        if (proxyCache.containsKey(urlString))
        {

            final Optional<InetSocketAddress> entry = proxyCache.get(urlString);
            if (log.isDebugEnabled())
            {


                log.debug(entry.choose("Using cached proxy for " + urlString, "Cached proxy for " + urlString + " is direct"));
            }
            entry.ifPresent(new Consumer<InetSocketAddress>()
            {
                @Override
                public void consume(InetSocketAddress t) {
                    ProxyConfigurator.setProxy(settings, t);
                }
            });


            return;

        }

        log.debug("No cached proxy available");

        URL url;
        try
        {
            url = new URL(urlString);
            log.debug("Looking for host configuration for " + urlString);

            URI uri = url.toURI();


            List<Proxy> proxyList = ProxySelector.getDefault().select(uri);
            log.debug("Proxy list: " + proxyList);

            // An empty list is not cached, so the next call for this URL asks the selector again.
            if (proxyList.isEmpty())
            {
                log.debug("No proxies specified in the Java Control Panel");
                return;
            }

            applyProxies(settings, urlString, proxyList);

        } catch (MalformedURLException e) {
            log.debug("Unable to detect proxies for host", e);
        }
        catch (URISyntaxException e)
        {
            log.debug("Unable to detect proxies for host", e);
        }
    }





    private void applyProxies(ProxySettings settings, String urlString, List<Proxy> proxyList)
    {
        // Example: for [DIRECT, HTTP proxy:8080] the loop first caches empty, then overwrites it
        // with proxy:8080 and applies it; [DIRECT] alone leaves an empty entry and sets nothing.
        for (Proxy proxy : proxyList)
        {
            if (proxy.type() != Proxy.Type.DIRECT)
            {
                final InetSocketAddress address = (InetSocketAddress) proxy.address();
                proxyCache.put(urlString, Optional.<InetSocketAddress>of(address));
                setProxy(settings, address);
                break;
            } else
            {
                log.debug("Ignoring direct proxy");
                proxyCache.put(urlString, Optional.<InetSocketAddress>empty());
            }
        }
    }

    static void setProxy(ProxySettings settings, InetSocketAddress inetSocketAddress)
    {
        // The proxy is set by its numeric IP address when resolved, else by its host name.
        final String hostname = inetSocketAddress.getAddress() != null
                ? inetSocketAddress.getAddress().getHostAddress()
                : inetSocketAddress.getHostString();
        final int port = inetSocketAddress.getPort();

        log.debug("Setting proxy to: " + hostname + "  Port:" + port);

        settings.setHostAndPort(hostname, port);
    }


}
