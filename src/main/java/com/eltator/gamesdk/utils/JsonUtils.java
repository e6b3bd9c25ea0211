/*
 * Wraps one shared Gson instance so that callers never see parse or serialisation exceptions.
 * Failures are logged and become null on reads or an empty string on writes.
 */
package com.eltator.gamesdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson 封装。解析失败或输入为空时返回 null；序列化 null 时返回空字符串。
 */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        if (object == null) {
            return "";
        }
        try {
            return GSON.toJson(object);
        } catch (Exception e) {
            LogUtil.e("JsonUtils toJson error: " + e);
            return "";
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e("JsonUtils fromJson error: " + e);
            return null;
        }
    }

    /**
     * Takes a Type for generic targets such as a List of some class, which the Class overload
     * cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e("JsonUtils fromJson error: " + e);
            return null;
        }
    }
}
