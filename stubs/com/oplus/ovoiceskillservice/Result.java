// Stand-in for the voice skill SDK's answer to the assistant: success with a text to show and one to
// speak, or failure with a text.
package com.oplus.ovoiceskillservice;

public class Result {
    public final boolean success;
    public final String displayText;
    public final String speakText;

    Result(boolean success, String displayText, String speakText) {
        this.success = success;
        this.displayText = displayText;
        this.speakText = speakText;
    }
}
