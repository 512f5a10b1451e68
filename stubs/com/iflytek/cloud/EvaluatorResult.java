/* Stand-in for iFlytek MSC's EvaluatorResult: one chunk of the evaluation result XML. */
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
