/* Stand-in for the in-house hybrid web container's result of a native action, as handed back to the page. */
package hybrid.web.container.core.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import hybrid.jssdk.bridge.core.api.ExtData;

/**
 * errNo 0 means success. toString() gives the JSON sent to the page:
 * {"ret":errNo,"msg":...,"data":...,"retCode":...,"ext":{...}}.
 */
public class NativeResponse {

    private final long errNo;
    private final String errMsg;
    private final Object data;
    private final int retCode;

    public NativeResponse(long errNo, String errMsg) {
        this(errNo, errMsg, null, 0);
    }

    public NativeResponse(long errNo, String errMsg, Object data) {
        this(errNo, errMsg, data, 0);
    }

    public NativeResponse(long errNo, String errMsg, Object data, int retCode) {
        this.errNo = errNo;
        this.errMsg = errMsg;
        this.data = data;
        this.retCode = retCode;
    }

    public static NativeResponse success() {
        return new NativeResponse(0L, "success");
    }

    public static NativeResponse success(Object data) {
        return new NativeResponse(0L, "success", data);
    }

    public static NativeResponse fail() {
        return new NativeResponse(-1L, "fail");
    }

    public static NativeResponse fail(long errNo, String errMsg) {
        return new NativeResponse(errNo, errMsg);
    }

    /** Subclasses add extra fields to the "ext" object. */
    protected void insertExt(ExtData data) {
    }

    /** Subclasses add extra top-level fields. */
    protected void insertExt(JSONObject data) {
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", errNo);
            json.put("msg", errMsg);
            if (data != null) {
                json.put("data", data instanceof String || data instanceof JSONObject || data instanceof Number
                        || data instanceof Boolean || data instanceof org.json.JSONArray ? data : String.valueOf(data));
            }
            json.put("retCode", retCode);
            ExtData ext = new ExtData();
            insertExt(ext);
            if (!ext.isEmpty()) {
                JSONObject extJson = new JSONObject();
                for (Map.Entry<String, Object> e : ext.entrySet()) {
                    extJson.put(e.getKey(), e.getValue());
                }
                json.put("ext", extJson);
            }
            insertExt(json);
        } catch (JSONException ignored) {
            // only non-finite numbers fail; they are left out
        }
        return json.toString();
    }
}
