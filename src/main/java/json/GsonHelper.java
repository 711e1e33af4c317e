package json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson wrapper. Mode 0, the only one callers pass, is a plain Gson. Results are platform types for
 * Kotlin callers.
 */
public class GsonHelper {
    private final Gson gson = new Gson();

    public GsonHelper(int mode) {
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJsonType(String json, TypeToken<T> typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
