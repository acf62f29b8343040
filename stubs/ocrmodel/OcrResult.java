package ocrmodel;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the OCR service SDK's OcrResult model (com.coloros.ocrservice client library).
// Carries the service's result text as it travels through the observer binder.
public class OcrResult implements Parcelable {
    public String text;

    public OcrResult(String text) {
        this.text = text;
    }

    protected OcrResult(Parcel in) {
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OcrResult> CREATOR = new Creator<OcrResult>() {
        @Override
        public OcrResult createFromParcel(Parcel in) {
            return new OcrResult(in);
        }

        @Override
        public OcrResult[] newArray(int size) {
            return new OcrResult[size];
        }
    };
}
