/*
 * Parses JSON text or streams into objects and lists with the shared Gson instance from the
 * utility library. The String-based methods catch parse failures and return null or an empty list,
 * while the stream variant lets exceptions reach the caller. The list methods first parse into
 * generic Gson elements and then convert each element to the requested class, because a Class
 * argument alone cannot describe List<T>.
 */
package com.galtator.appmarket.util;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Json解析帮助类
 */
public class JsonUtils {
    /**
     * 获取 gson 实例
     * @return
     */
    public static Gson getGson() {
        return GsonUtils.getGson();
    }

    /**
     * 解析json
     * @param jsonString
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> T parseJson(String jsonString, Class<T> classOfT) {
        // Any Throwable, such as malformed JSON, gives null, as does a null string passed to Gson.
        try {
            return getGson().fromJson(jsonString, classOfT);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 解析json
     * @param json
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> List<T> parseJsonArray(String json, Class<T> classOfT) {
        try {
            // Every array entry is read as a JSON object first, so an array of plain values throws
            // and falls through to the empty list.
            Type type = new TypeToken<List<JsonObject>>(){}.getType();
            ArrayList<JsonObject> jsonObjects = getGson().fromJson(json, type);
            // Gson gives null for empty input, which is turned into an empty result here.
            if (jsonObjects == null) {
                jsonObjects = new ArrayList<>();
            }
            ArrayList<T> arrayList = new ArrayList<>();
            for (JsonObject jsonObject : jsonObjects) {
                T t = getGson().fromJson(jsonObject, classOfT);
                arrayList.add(t);
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 解析json
     * @param json
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> List<T> parseJsonArrayOfBasic(String json, Class<T> classOfT) {
        try {
            // Same two-step parse as parseJsonArray, but for arrays of strings, numbers or
            // booleans.
            Type type = new TypeToken<List<JsonPrimitive>>(){}.getType();
            ArrayList<JsonPrimitive> jsonPrimitives = getGson().fromJson(json, type);
            ArrayList<T> arrayList = new ArrayList<>();
            for (JsonPrimitive jsonPrimitive : jsonPrimitives) {
                T t = getGson().fromJson(jsonPrimitive, classOfT);
                arrayList.add(t);
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 解析json
     * @param inputStream
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> T parseJson(InputStream inputStream, Class<T> classOfT) {
        // Reads with the platform default charset and leaves closing the stream to the caller.
        return getGson().fromJson(new InputStreamReader(inputStream), classOfT);
    }

}
