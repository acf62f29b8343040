package ocrmodel;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the OCR service SDK's DetResult model (com.coloros.ocrservice client library).
// Carries the service's result text as it travels through the observer binder.
public class DetResult implements Parcelable {
    public String text;

    public DetResult(String text) {
        this.text = text;
    }

    protected DetResult(Parcel in) {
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

    public static final Creator<DetResult> CREATOR = new Creator<DetResult>() {
        @Override
        public DetResult createFromParcel(Parcel in) {
            return new DetResult(in);
        }

        @Override
        public DetResult[] newArray(int size) {
            return new DetResult[size];
        }
    };
}
