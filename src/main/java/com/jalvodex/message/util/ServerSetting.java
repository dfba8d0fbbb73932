package com.jalvodex.message.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The one server setting: when the system property "jalvodex.server" holds an address such as
 * http://127.0.0.1:8080, every server address the app names is sent there instead (scheme, host
 * and port replaced; path and query kept). Unset, addresses stay as written.
 */
public class ServerSetting {
    public static final String PROPERTY = "jalvodex.server";

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            URI target = new URI(server);
            URI original = new URI(url);
            return new URI(target.getScheme(), original.getRawUserInfo(), target.getHost(),
                    target.getPort(), original.getPath(), null, null).toString()
                    + (original.getRawQuery() == null ? "" : "?" + original.getRawQuery());
        } catch (URISyntaxException e) {
            return url;
        }
    }
}
