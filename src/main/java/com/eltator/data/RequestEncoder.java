package com.eltator.data;

import com.mrljdx.security.SecurityUtils;

/**
 * Encodes request bodies for the SDK API (header HTTP-TRANSCODE-VERSION: v1):
 * AES/CBC/PKCS5Padding, key = IV = {@link #WIRE_KEY}, Base64 without line breaks.
 * {@link ResponseDecoder} uses the same scheme for replies; the stand-in server uses the two
 * classes the other way round.
 */
public class RequestEncoder {

    /** 16 characters: AES-128 key and IV of the wire scheme. */
    static final String WIRE_KEY = "EltatorSdkWire16";

    public String encode(String plain) {
        if (plain == null) {
            plain = "";
        }
        return SecurityUtils.nativeAes(plain, WIRE_KEY, SecurityUtils.MODE_ENCRYPT);
    }

    /** Reverses {@link #encode(String)}; "" when the text is not a valid encoding. */
    public String decode(String encoded) {
        if (encoded == null || encoded.trim().length() == 0) {
            return "";
        }
        return SecurityUtils.nativeAes(encoded, WIRE_KEY, SecurityUtils.MODE_DECRYPT);
    }
}
