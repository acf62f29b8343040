package ocrmodel;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the OCR service SDK's ClassifyResult model (com.coloros.ocrservice client library).
// Carries the service's result text as it travels through the observer binder.
public class ClassifyResult implements Parcelable {
    public String text;

    public ClassifyResult(String text) {
        this.text = text;
    }

    protected ClassifyResult(Parcel in) {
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

    public static final Creator<ClassifyResult> CREATOR = new Creator<ClassifyResult>() {
        @Override
        public ClassifyResult createFromParcel(Parcel in) {
            return new ClassifyResult(in);
        }

        @Override
        public ClassifyResult[] newArray(int size) {
            return new ClassifyResult[size];
        }
    };
}
