/*
 * Static wrapper over one private SharedPreferences file. put picks the typed editor call from the
 * value's runtime class and saves with apply. get reads the raw stored value through getAll and
 * converts it to the type of the default value, falling back to the default when conversion fails;
 * callers cast the returned Object themselves. Collections round-trip as JSON string arrays, which
 * toList turns back into ArrayList<String>.
 */
package com.obvalia.base.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * SharedPreferences 工具: 应用的全部设置都存在同一个文件 (FILE_NAME) 里。
 * <p>
 * put 按值的类型保存 (String, Integer, Boolean, Float, Long; 集合保存为 JSON 数组文本,
 * 其他对象保存其 toString)。get 按默认值的类型取出并返回 Object, 调用方自行强转;
 * 默认值为 null 时返回保存时的类型, JSON 数组文本还原为 ArrayList&lt;String&gt;。
 */
public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    private SPUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据, 值为 null 时删除该 key
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Calling put(key, null) is the way to delete a key.
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) object) {
                array.put(item == null ? "" : String.valueOf(item));
            }
            editor.putString(key, array.toString());
        } else {
            // Other objects keep only their toString text, and get returns them as strings, not as
            // the original type.
            editor.putString(key, object.toString());
        }
        // apply writes to disk in the background, while the new value is visible to get at once.
        editor.apply();
    }

    /**
     * 取数据: 没有保存过时返回 defaultObject; 保存的类型与默认值不同时转换成默认值的类型。
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // Reading through getAll avoids the ClassCastException that typed getters throw when the
        // stored type differs from the requested one.
        Object stored = sp(context).getAll().get(key);
        if (stored == null) {
            return defaultObject;
        }
        if (defaultObject == null) {
            // Any string starting with "[" is tried as a JSON array; if parsing fails, the raw
            // string is returned.
            if (stored instanceof String && ((String) stored).startsWith("[")) {
                ArrayList<String> list = toList((String) stored);
                return list != null ? list : stored;
            }
            return stored;
        }
        if (defaultObject instanceof String) {
            // Any stored type becomes text; for example, a stored int 5 with default "" gives "5".
            return String.valueOf(stored);
        }
        if (defaultObject instanceof Collection) {
            // Parses the stored text; a value that is not a JSON array yields the default
            // collection itself.
            ArrayList<String> list = toList(String.valueOf(stored));
            return list != null ? list : defaultObject;
        }
        if (defaultObject instanceof Boolean) {
            if (stored instanceof Boolean) {
                return stored;
            }
            String text = String.valueOf(stored);
            // Accepts "true" or "false" strings in any letter case; other values, such as a stored
            // 1, give the default.
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.valueOf(text);
            }
            return defaultObject;
        }
        if (defaultObject instanceof Number) {
            // For example, a stored "12" with default 0 parses to 12.0 and returns Integer 12,
            // while "abc" returns the default.
            Number number = toNumber(stored);
            if (number == null) {
                return defaultObject;
            }
            if (defaultObject instanceof Integer) {
                return number.intValue();
            }
            if (defaultObject instanceof Long) {
                return number.longValue();
            }
            if (defaultObject instanceof Float) {
                return number.floatValue();
            }
            if (defaultObject instanceof Double) {
                return number.doubleValue();
            }
            // Other Number defaults receive the stored Number or the parsed Double unchanged.
            return number;
        }
        // Defaults of any other type return the stored value unconverted.
        return stored;
    }

    private static Number toNumber(Object stored) {
        if (stored instanceof Number) {
            return (Number) stored;
        }
        try {
            return Double.valueOf(String.valueOf(stored).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static ArrayList<String> toList(String json) {
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optString gives each element as text.
                list.add(array.optString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 清除所有数据 (立即写入, 之后可能紧接着结束进程)
     */
    public static void clear(Context context) {
        // commit writes synchronously, so the cleared file is on disk before the process can end.
        sp(context).edit().clear().commit();
    }
}
