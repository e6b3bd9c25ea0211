package com.eltator.data;

import com.mrljdx.security.SecurityUtils;

/**
 * Decodes SDK API replies that were encoded because the request carried
 * HTTP-TRANSCODE-VERSION: v1 (same scheme and key as {@link RequestEncoder}). A reply that is
 * already plain JSON (an error page from a proxy, or a server that did not encode) is returned
 * as it is.
 */
public class ResponseDecoder {

    public String decode(String response) {
        if (response == null) {
            return "";
        }
        String trimmed = response.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return trimmed;
        }
        if (trimmed.length() == 0) {
            return "";
        }
        return SecurityUtils.nativeAes(trimmed, RequestEncoder.WIRE_KEY, SecurityUtils.MODE_DECRYPT);
    }

    /** The server side of the scheme: encodes a reply body. */
    public String encode(String plain) {
        if (plain == null) {
            plain = "";
        }
        return SecurityUtils.nativeAes(plain, RequestEncoder.WIRE_KEY, SecurityUtils.MODE_ENCRYPT);
    }
}
