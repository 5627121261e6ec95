/*
 * Splits key={value} entries separated by "};" and keeps the values of resultStatus and result,
 * skipping other keys; a null string leaves both null.
 */
package unnamed;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}": each value stands in braces and
 * ends at "};" or at the end of the text.
 */
class PayResult {
    private String resultStatus;
    private String result;

    PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int start = 0;
        while (start < rawResult.length()) {
            int open = rawResult.indexOf("={", start);
            if (open < 0) {
                break;
            }
            int end = rawResult.indexOf("};", open);
            if (end < 0) {
                // The last entry has no trailing ";", so its value ends at the last closing brace.
                end = rawResult.lastIndexOf('}');
            }
            if (end < open) {
                break;
            }
            String key = rawResult.substring(start, open);
            String value = rawResult.substring(open + 2, end);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
            // Example: for "a={1};b={2}", the first pass gives key "a" and value "1"; start then
            // moves past "};" to "b".
            start = end + 2;
        }
    }

    String getResultStatus() {
        return resultStatus;
    }

    String getResult() {
        return result;
    }
}
