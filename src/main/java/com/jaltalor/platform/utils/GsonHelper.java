/*
 * Wraps one shared Gson instance for JSON conversion. fromJson, fromJsonArray and toJson catch
 * every exception, log it through JaltalorLog.warn with at most the first 100 characters of the
 * input, and return null, so callers must check for null instead of catching. The Gson has
 * adapters that write a Bundle as a flat JSON object and read it back. They use companion keys
 * named "__DTYPE__" plus the key, holding "int", "long" or "boolean", so those values keep their
 * types; values without such a marker travel as strings.
 */
package com.jaltalor.platform.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GsonHelper {

  private static Gson gson = null;

  public static <T> T fromJson(String str, Class<T> classOfT) {
    try {
      return getGson().fromJson(str, classOfT);
    } catch (Exception e) {
      JaltalorLog.warn("GsonHelper", "fromJson()", safeJsonForLog(str), classOfT, e.getMessage());
    }
    return null;
  }

  public static <T> List<T> fromJsonArray(String str, Class<T> classOfT) {
    try {
      List<T> result = new ArrayList<>();
      // An empty, malformed or non-array string throws here and lands in the catch, which gives
      // null rather than an empty list.
      JsonArray array = new JsonParser().parse(str).getAsJsonArray();
      for (JsonElement jsonElement : array) {
        result.add(getGson().fromJson(jsonElement, classOfT));
      }
      return result;
    } catch (Exception e) {
      JaltalorLog.warn("GsonHelper", "fromJsonArray()", safeJsonForLog(str), classOfT, e.getMessage());
    }
    return null;
  }

  public static Gson getGson() {
    // Built on first use and then reused, so the Bundle adapters are registered only once.
    if (gson != null) {
      return gson;
    }
    GsonBuilder builder = new GsonBuilder();
    // One adapter handles writing Bundles and the other handles reading them.
    builder.registerTypeAdapter(Bundle.class, new BundleSerializer());
    builder.registerTypeAdapter(Bundle.class, new BundleDeserializer());
    gson = builder.create();
    return gson;
  }

  public static String toJson(Object obj) {
    try {
      return getGson().toJson(obj);
    } catch (Exception e) {
      JaltalorLog.warn("GsonHelper", "toJson()", obj, e.getMessage());
    }
    return null;
  }

  private static Object safeJsonForLog(String json) {
    if (json == null) {
      return "json is Null!!!";
    } else {
      // Example: a 250-character input logs only its first 100 characters.
      if (json.length() < 100) {
        return json;
      } else {
        return json.substring(0, Math.min(json.length(), 100));
      }
    }
  }


  public static class BundleDeserializer implements JsonDeserializer<Bundle> {

    @Override public Bundle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      JsonObject jo = json.getAsJsonObject();
      Bundle bundle = new Bundle();

      for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
        String key = entry.getKey();
        JsonElement value = entry.getValue();

        // Marker entries are copied back as strings, so a Bundle read here keeps its type hints
        // for later serialization.
        if (key.startsWith("__DTYPE__")) {
          bundle.putString(key, value.getAsString());
        } else {
          // a key without a type marker is read as a string, as the serializer writes it
          JsonElement typeElement = jo.get("__DTYPE__" + key);
          String type = typeElement == null ? null : typeElement.getAsString();

          // For {"n": 5, "__DTYPE__n": "int"}, this branch stores n with putInt, so getInt("n")
          // then gives 5.
          if ("int".equals(type)) {
            bundle.putInt(key, value.getAsInt());
          } else if ("long".equals(type)) {
            bundle.putLong(key, value.getAsLong());
          } else if ("boolean".equals(type)) {
            bundle.putBoolean(key, value.getAsBoolean());
          } else {
            bundle.putString(key, value.getAsString());
          }
        }
      }

      return bundle;
    }
  }

  public static class BundleSerializer implements JsonSerializer<Bundle> {

    @Override public JsonElement serialize(Bundle src, Type typeOfSrc, JsonSerializationContext context) {
      JsonObject jsonObject = new JsonObject();
      Set<String> keys = src.keySet();

      for (String key : keys) {
        if (key.startsWith("__DTYPE__")) {
          jsonObject.addProperty(key, src.getString(key));
        } else {
          // The marker is read from the Bundle itself, so a typed value needs its __DTYPE__
          // companion stored alongside it.
          String type = src.getString("__DTYPE__" + key);

          if ("int".equals(type)) {
            jsonObject.addProperty(key, src.getInt(key));
          } else if ("long".equals(type)) {
            jsonObject.addProperty(key, src.getLong(key));
          } else if ("boolean".equals(type)) {
            jsonObject.addProperty(key, src.getBoolean(key));
          } else {
            // Values without a marker are written through getString.
            jsonObject.addProperty(key, src.getString(key));
          }
        }
      }

      return jsonObject;
    }
  }

}
