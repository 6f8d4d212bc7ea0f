package com.quavozo.app.util.pay;

/**
 * The string PayTask.pay returns, split into its parts. The string is a list of
 * {@code key={value}} pairs joined by ';', for example
 * {@code resultStatus={9000};memo={};result={...}}.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // Only a pair that begins with key={ and ends in } yields a value, for example
        // "resultStatus={9000}" gives "9000"; any other shape gives "", and an absent key leaves
        // the field null.
        if (start != 0 || end < prefix.length()) {
            return "";
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
