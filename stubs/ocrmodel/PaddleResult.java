package ocrmodel;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the OCR service SDK's PaddleResult model (com.coloros.ocrservice client library).
// Carries the service's result text as it travels through the observer binder.
public class PaddleResult implements Parcelable {
    public String text;

    public PaddleResult(String text) {
        this.text = text;
    }

    protected PaddleResult(Parcel in) {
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

    public static final Creator<PaddleResult> CREATOR = new Creator<PaddleResult>() {
        @Override
        public PaddleResult createFromParcel(Parcel in) {
            return new PaddleResult(in);
        }

        @Override
        public PaddleResult[] newArray(int size) {
            return new PaddleResult[size];
        }
    };
}
