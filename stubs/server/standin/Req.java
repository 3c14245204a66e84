package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call as the handlers see it: the JSON body (top), its "condition" object (cond, empty when
 * missing) and any uploaded files. Values are looked up in cond first, then at the top level,
 * where the .php paths and the device fields put them.
 */
final class Req {

    final String mPath;
    final Map<String, Object> mTop;
    final Map<String, Object> mCond;
    final Map<String, byte[]> mFiles;

    Req(String path, Map<String, Object> top, Map<String, byte[]> files) {
        mPath = path;
        mTop = top;
        Map<String, Object> cond = Json.map(top, "condition");
        mCond = cond != null ? cond : new LinkedHashMap<String, Object>();
        mFiles = files != null ? files : new HashMap<String, byte[]>();
    }

    private Map<String, Object> holder(String key) {
        return mCond.containsKey(key) ? mCond : mTop;
    }

    String s(String key) {
        return Json.str(holder(key), key);
    }

    boolean has(String key) {
        return mCond.containsKey(key) || mTop.containsKey(key);
    }

    long l(String key) {
        return Json.lng(holder(key), key, 0);
    }

    int i(String key, int def) {
        return Json.num(holder(key), key, def);
    }

    double d(String key, double def) {
        return Json.dbl(holder(key), key, def);
    }

    List<Object> list(String key) {
        return Json.list(holder(key), key);
    }

    long uid() {
        return l("uid");
    }

    int start() {
        return Math.max(0, i("start", 0));
    }

    int number(int def) {
        int n = has("number") ? i("number", def) : i("next_num", def);
        return n <= 0 ? def : n;
    }

    String text(String key) {
        byte[] b = mFiles.get(key);
        return b != null ? new String(b, StandardCharsets.UTF_8) : s(key);
    }
}
