package com.eltator.gamesdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class UrlUtilTest {

    /** A value holding '=' is kept whole, and an empty value is read as empty. */
    @Test
    public void valuesWithEqualsSignsOrNothingAreKept() {
        Map<String, String> params = UrlUtil.parse("https://pay.example/h5?sign=ab==&note=&id=7").params;
        assertEquals("ab==", params.get("sign"));
        assertEquals("", params.get("note"));
        assertEquals("7", params.get("id"));
    }
}
