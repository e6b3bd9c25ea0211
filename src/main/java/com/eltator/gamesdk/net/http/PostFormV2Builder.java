package com.eltator.gamesdk.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one form POST: url, parameters (the common ones first, then those added; a key added
 * again replaces the earlier value), and whether the body is encoded.
 */
public class PostFormV2Builder {

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final boolean mainThreadCallback;
    private String url;
    private boolean encrypt;

    PostFormV2Builder(Map<String, String> commonParams, boolean mainThreadCallback) {
        if (commonParams != null) {
            params.putAll(commonParams);
        }
        this.mainThreadCallback = mainThreadCallback;
    }

    public PostFormV2Builder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds a parameter; a null value is sent as an empty string. */
    public PostFormV2Builder addParams(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    public PostFormV2Builder addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /** true: the body is encoded with RequestEncoder and the reply decoded with ResponseDecoder. */
    public PostFormV2Builder setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public TwHttpRequest build() {
        return new TwHttpRequest(url, new LinkedHashMap<>(params), new LinkedHashMap<>(headers),
                encrypt, mainThreadCallback);
    }
}
