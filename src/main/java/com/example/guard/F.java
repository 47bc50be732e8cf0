/*
 * Helper methods for loosely typed data, tying together JSON text, plain Java values, collections,
 * files and views. Gson turns values into JSON text and back. The to* methods convert any Object
 * to a String, number or collection, falling back to a default instead of throwing. The get, set,
 * del and addAll methods work the same way on a Map, a List or an array, and each get* method runs
 * get and then the matching to* converter. The file methods each resolve a name through
 * getFilePath, and read and write treat a name ending in "json" as JSON.
 */
package com.example.guard;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  辅助方法类,类型判断和转换
 **/
public class F {

    public static void log(String s) {
    }

    // i->s
    public static String toJsonStr(Object obj){
        Gson gson = new Gson();
        // A String is returned as it is, not JSON-quoted, so toJsonStr("a") gives a and not "a"
        // with quotes.
        if (obj instanceof String) {
            return (String)obj;
        }
        return gson.toJson(obj);
    }
    // s->i
    public static Object toJsonObj(String s){
        Gson gson = new Gson();
        try {
            // The type is chosen by the first character only: "{" gives a Map and "[" gives a
            // List. Any other text is returned unchanged, and leading whitespace is not trimmed.
            // Gson parses untyped numbers as Double, so {"n":5} yields n = 5.0.
            if (s.matches("^\\{[\\s\\S]*")) {
                return gson.fromJson(s, Map.class);
            } else if (s.matches("^\\[[\\s\\S]*")) {
                return gson.fromJson(s, List.class);
            } else {
                return s;
            }
        } catch (Exception e) {
            // Malformed JSON, or a null s failing in matches, ends here and yields null.
            log(e.getMessage());
            return null;
        }
    }
    // 秒
    public static long time() {
        Date date = new Date();
        // Epoch milliseconds are divided by 1000 with truncation, so 1500 ms gives 1.
        return date.getTime() / 1000;
    }
    // 长度
    public static int len(Object o) {
        // A null, a Map, a Number or any other type not listed counts as length 0.
        if (o == null) {
            return 0;
        } else if (o instanceof String) {
            return ((String)o).length();
        } else if (o instanceof List) {
            return ((List)o).size();
        } else if (o instanceof Set) {
            return ((Set)o).size();
        } else if (o.getClass().isArray()) {
            return Array.getLength(o);
        } else {
            return 0;
        }
    }
    // 切分
    public static String[] split(String regex, String str) {
        // A null string gives one empty element and a null regex gives the whole string. Otherwise
        // String.split applies, which drops trailing empty strings.
        if (str == null) return new String[]{""};
        if (regex == null) return new String[]{str};

        return str.split(regex);
    }
    // i->n
    public static int getIdx(String str, String word) {
        return getIdx(str, word, 1);
    }
    // i->n
    public static int getIdx(String str, String word, int times) {
        // Returns the start index of the times-th occurrence of word. For example, "a-b-c" with
        // "-" and times 2 finds "-" at 1, so idx becomes 2 and the rest is "b-c". It then finds
        // "-" at 1 again, so idx becomes 4, and the method returns 4 - 1 = 3.
        if (str == null || times == 0) {
            return -1;
        } else {
            int idx = 0;
            for (int i =0; i < times; i++) {
                int idx_ = str.indexOf(word);
                if (idx_ >= 0) {
                    idx += idx_ + word.length();
                    str = str.substring(idx_ + word.length());
                } else {
                    // Once an occurrence is missing, str stays unchanged, so later passes also
                    // miss and the result stays -1.
                    idx = -1;
                }
            }
            // idx points just past the match, so the word length is subtracted to point at its
            // start.
            if (idx > 0) {
                return idx-word.length();
            } else {
                return idx;
            }
        }
    }
    // md5
    public static String md5(String source) {
        try{
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // The string is hashed through its default-charset bytes.
            digest.update(source.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder("");
            for (int i=0; i<messageDigest.length; i++) {
                int b = messageDigest[i];
                // The signed byte is shifted into 0..255, so -1 becomes 255 and prints as "ff".
                if(b<0) b += 0x100;
                // Each value is padded to two hex digits, so 10 prints as "0a" and the result is
                // always 32 characters.
                if (b < 0x10) hexString.append("0");
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();
        }catch(Exception ex){
            log(ex.getMessage());
        }
        // This is reached only after an exception, such as a null source.
        return "";
    }
    // 匹配
    public static String match(String reg, String str) {
        Matcher m = Pattern.compile(reg).matcher(str);
        // Returns on the first find, so only the first match counts. For example, "\\d+" on
        // "ab12c34" gives "12", and no match gives "".
        while (m.find()){
            return m.group();
        }
        return "";
    }

    //**********************类型转换开始*************************
    // obj->str
    public static String toString(Object obj) {
        if (obj != null) {
            // A byte[] is decoded with the default charset. Both null and the literal string
            // "null" become "".
            if (obj instanceof byte[]) {
                return new String((byte[])obj);
            } else if ("null".equals(obj)) {
                return "";
            } else {
                return obj.toString();
            }
        } else {
            return "";
        }
    }
    // obj->n
    public static int toInt(Object obj) {
        if (obj != null) {
            try {
                // Parsing goes through Double, so "3.9" gives 3 and Gson's 5.0 gives 5. The cast
                // truncates toward zero, so "-2.7" gives -2. Values beyond the int range clamp to
                // its bounds, and text that is not a number gives 0.
                return (int)Double.parseDouble(String.valueOf(obj));
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
        return 0;
    }
    // obj->n
    public static long toLong(Object obj) {
        if (obj != null) {
            try {
                return (long)Double.parseDouble(String.valueOf(obj));
            }  catch (Exception e) {
                log(e.getMessage());
            }
        }
        return 0;
    }
    // obj->n
    public static double toDouble(Object obj) {
        if (obj != null) {
            try {
                return Double.parseDouble(String.valueOf(obj));
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
        return 0;
    }
    // obj->bin
    public static byte[] toBytes(Object obj){
        byte[] o = null;
        try {
            // A value that is not a byte[] fails the cast and is caught, so it gives an empty
            // array, as null does.
            o = (byte[])obj;
        } catch (Exception e) {
            log(e.getMessage());
        }
        return o==null?new byte[0]:o;
    }
    // obj->list
    public static List toList(Object obj) {
        List o = null;
        try {
            // A List is returned as the same instance, so changes to the result change the source.
            o = (List)obj;
        } catch (Exception e) {
            log(e.getMessage());
        }
        return o==null?new ArrayList():o;
    }
    // obj->map
    public static Map toMap(Object obj) {
        Map o = null;
        try {
            // A Map is returned as the same instance. Null or a type that is not a Map gives a new
            // empty HashMap.
            o = (Map)obj;
        } catch (Exception e) {
            log(e.getMessage());
        }
        return o==null?new HashMap():o;
    }
    //**********************类型转换结束*************************

    //**********************数据操作开始*************************
    // 取值
    public static Object get(Object obj, Object param) {
        Object o = null;
        if (obj != null) {
            try {
                // A Map is looked up with param as it is, so a Gson map with String keys needs a
                // String key. A List or array converts param with toInt, so "2" and 2.0 both mean
                // index 2.
                if (obj instanceof Map) {
                    o = ((Map) obj).get(param);
                } else if (obj instanceof List) {
                    o = ((List) obj).get(toInt(param));
                } else if (obj.getClass().isArray()) {
                    o = Array.get(obj, toInt(param));
                }
            } catch (Exception e) {
                // An index out of range is caught here and the result stays null. Unsupported
                // types also give null.
                log(e.getMessage());
            }
        }
        return o;
    }
    // 删除
    public static Object del(Object obj, Object param) {
        Object o = null;
        try {
            if (obj instanceof Map) {
                // A Map or List returns the removed value. For a List, param goes through toInt so
                // that remove(int) is used, not remove(Object).
                o = ((Map) obj).remove(param);
            } else if (obj instanceof List) {
                o = ((List) obj).remove(toInt(param));
            } else if (obj.getClass().isArray()) {
                // An array can't shrink, so a new Object[] one shorter is built that skips index
                // param. For example, [a,b,c] with 1 copies a at i=0, then c from i+1, giving
                // [a,c]. The source array is left unchanged.
                Object[] new_arr = new Object[Array.getLength(obj) - 1];
                for (int i = 0; i < Array.getLength(obj) - 1; i++) {
                    if (i < toInt(param)) {
                        new_arr[i] = Array.get(obj, i);
                    } else {
                        new_arr[i] = Array.get(obj, i + 1);
                    }
                }
                o = new_arr;
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
        return o;
    }
    // 取值
    public static String getStr(Object obj, Object param) {
        // Combines lookup and conversion, so a missing key or bad index yields "".
        return toString(get(obj, param));
    }
    // 取值
    public static int getInt(Object obj, Object param) {
        return toInt(get(obj, param));
    }
    // 取值
    public static double getDouble(Object obj, Object param) {
        return toDouble(get(obj, param));
    }
    // 取值
    public static List getList(Object obj, Object param) {
        return toList(get(obj, param));
    }
    // 取值
    public static Map getMap(Object obj, Object param) {
        return toMap(get(obj, param));
    }
    // 赋值
    public static Object set(Object obj, Object param, Object v) {
        Object o = null;
        try {
            if (obj instanceof Map) {
                // A Map or List returns the previous value. An array is written in place and the
                // result stays null.
                o = ((Map) obj).put(param, v);
            } else if (obj instanceof List) {
                // List.set needs an existing index. An index out of range is caught and gives
                // null.
                o = ((List) obj).set(toInt(param), v);
            } else if (obj.getClass().isArray()) {
                Array.set(obj, toInt(param), v);
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
        return o;
    }
    // 连接
    public static Object addAll(Object obj1, Object obj2) {
        Object o = null;
        try {
            // Maps are merged into obj1 in place and the result stays null.
            if (Map.class.isInstance(obj1) && Map.class.isInstance(obj2)) {
                ((Map) obj1).putAll(((Map) obj2));
            } else if (List.class.isInstance(obj1) && List.class.isInstance(obj2)) {
                // The Boolean result is true if obj1 changed. obj2 is appended to obj1 itself.
                o = ((List) obj1).addAll(((List) obj2));
            } else if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
                // Arrays are joined into a new Object[] with obj1 first. With lengths 2 and 3,
                // indices 2 to 4 take obj2[0] to obj2[2].
                Object[] new_arr = new Object[Array.getLength(obj1) + Array.getLength(obj2)];
                for (int i = 0; i < Array.getLength(new_arr); i++) {
                    if (i < Array.getLength(obj1)) {
                        new_arr[i] = Array.get(obj1, i);
                    } else {
                        new_arr[i] = Array.get(obj2, i-Array.getLength(obj1));
                    }
                }
                o = new_arr;
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
        return o;
    }
    //**********************数据操作结束*************************

    //**********************文件操作开始*************************
    // 是否存在
    public static boolean isExist(String url) {
        if (len(url) == 0) return false;
        url = getFilePath(url);
        return new File(url).exists();
    }
    // 获取路径
    public static String getFilePath(String url) {
        if (len(url) == 0) return "";
        // A path that already exists is returned unchanged.
        if (new File(url).exists()) return url;
        // The last dot splits the name from the suffix. For example, "config/user.json" gives
        // fileName "config/user", then "user" after the split, suffix "json" and folder "config",
        // so the result is rootPath/user.json.
        int dot = url.lastIndexOf(".");
        String fileName;
        String suffix;
        if (dot >= 0) {
            if (url.startsWith("http")) {
                // An http URL is named by the MD5 of the whole URL, which gives a fixed
                // 32-character name.
                fileName = md5(url);
            } else {
                fileName = url.substring(0, dot);
                String[] arr = split("\\/", fileName);
                if (len(arr) > 1) {
                    // Only the second path segment is kept as the name.
                    fileName = arr[1];
                }
            }
            suffix = url.substring(dot + 1);
            if (suffix.contains("/")) {
                suffix = "data";
            }
        } else {
            if (url.startsWith("http")) {
                fileName  = md5(url);
            } else {
                fileName = url;
            }
            suffix = "data";
        }
        String folder;
        if (url.startsWith("http")) {
            folder = "image";
        } else {
            String[] arr = split("\\/", url);
            if (len(arr) > 1) {
                folder = arr[0];
            } else {
                folder = "";
            }
        }
        String rootPath = null;
        Context act = D.rootApp.getApplicationContext();
        try {
            // External app storage is used when it is mounted or not removable.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                // getExternalFilesDir can return null, and the call on it then throws. That case
                // is caught, so rootPath stays null and the finally block falls back to internal
                // storage.
                rootPath = act.getExternalFilesDir(folder).getAbsolutePath();
            } else {
                rootPath = null;
            }
        } catch (Exception e) {
            log(e.getMessage());
            rootPath = null;
        } finally {
            if (rootPath == null) {
                // Internal storage is used whenever no external path was set, including after an
                // exception.
                rootPath = act.getFilesDir() + File.separator + folder;
            }
        }
        File p = new File(rootPath);
        if (!p.exists()) {
            // The folder is created before use so that write can open files in it.
            p.mkdirs();
        }
        String fullPath = String.format("%s/%s.%s", rootPath, fileName, suffix);
        return fullPath.replaceAll("\\?.*", "");
    }
    // 读取
    public static Object read(String url) {
        try {
            InputStream is;
            // Names starting with "/assets" are read as classpath resources through the class of
            // D.rootApp, without going through getFilePath.
            if (url.startsWith("/assets")) {
                is = D.rootApp.getClass().getResourceAsStream(url);
            } else {
                String path = getFilePath(url);
                File f = new File(path);
                // A missing file leaves is null, so the method returns null.
                if (f.exists()) {
                    is = new FileInputStream(f);
                } else {
                    is = null;
                }
            }
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                try {
                    // The stream is read in 1 KB chunks until -1, and the finally block closes it
                    // even if a read fails.
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                // Names ending in "json" come back as a Map, a List or a String from toJsonObj.
                // Any other name comes back as raw bytes.
                if (url.endsWith("json")) {
                    return toJsonObj(baos.toString());
                } else {
                    return baos.toByteArray();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            log(e.getMessage());
            return null;
        }
    }
    // 写入
    public static boolean write(String url, Object o) {
        try {
            String path = getFilePath(url);
            File f = new File(path);
            byte[] data;
            if (url.endsWith("json")) {
                // For JSON names a String is written verbatim and any other value is written as
                // Gson output.
                data = toJsonStr(o).getBytes();
            } else if (o instanceof String) {
                data = ((String)o).getBytes();
            } else {
                // A value that is neither a String nor a byte[] becomes an empty array here, so an
                // empty file is written.
                data = toBytes(o);
            }
            // FileOutputStream replaces any existing content of the file.
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(data);
            fos.close();
            return true;
        } catch (Exception e) {
            log(e.getMessage());
            return false;
        }
    }
    // 删除
    public static boolean rm(String url) {
        if (len(url) == 0) return false;
        url = getFilePath(url);
        File f = new File(url);
        if (f.exists()) {
            // Returns false if the file is absent or could not be deleted.
            return f.delete();
        } else {
            return false;
        }
    }
    //**********************文件操作结束*************************

    //**********************UI操作开始*************************
    public static void addView(View view, ViewGroup root) {
        // A view can have only one parent, so it is removed from its current parent first.
        // Otherwise addView would throw. A null view does nothing.
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
        if (view != null) {
            root.addView(view);
        }
    }

    /**
     * Removes the view from its parent. A null view or a view with no parent does nothing.
     */
    public static void delView(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
    }

    /**
     * Sets view opacity, where 0 is transparent and 1 is opaque. A null view is ignored.
     */
    public static void setAlpha(float a, View view) {
        if (view != null) {
            view.setAlpha(a);
        }
    }
    //**********************UI操作结束*************************

}
