// Stand-in for the voice skill SDK's result builder.
package com.oplus.ovoiceskillservice;

public final class ResultFactory {
    private ResultFactory() {
    }

    public static Result success(String displayText, String speakText) {
        return new Result(true, displayText, speakText);
    }

    public static Result fail(String text) {
        return new Result(false, text, text);
    }
}
