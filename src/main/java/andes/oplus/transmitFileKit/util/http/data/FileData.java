/*
 * A read-only reply holder with boxed fields, so a field absent from the reply stays null and must
 * be checked before unboxing.
 */
package andes.oplus.transmitFileKit.util.http.data;

import androidx.annotation.Keep;

/**
 * The server's record of a file being uploaded: its id, kind and whether a thumbnail is made.
 */
@Keep
public class FileData {
    private String id;
    private Integer fileType;
    private Boolean genThumb;

    public String getId() {
        return id;
    }

    public Integer getFileType() {
        return fileType;
    }

    public Boolean getGenThumb() {
        return genThumb;
    }
}
