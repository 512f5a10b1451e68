/*
 * Splits the text on ';' and keeps the value of each part that begins with resultStatus={,
 * result={ or memo={. Other parts are ignored, and null or empty text leaves all three fields
 * null.
 */
package com.ximalaya.ting.android.pay.alipay;

import android.text.TextUtils;

/**
 * Parses the text the Alipay SDK returns from PayTask.pay, of the form
 * resultStatus={9000};memo={...};result={...}.
 */
public class AliPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo={")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * "key={value}" gives "value".
     */
    private String getValue(String content, String key) {
        // Skips the key plus the two characters = and {. For memo={ok} that cuts 6 characters and
        // leaves ok}; the closing brace is then dropped, giving ok.
        String value = content.substring(key.length() + 2);
        return value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Rebuilds the SDK form; a part that was never found prints as null.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
