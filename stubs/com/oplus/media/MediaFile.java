// Stand-in for the vendor media-type table (com.oplus.media.MediaFile): the file type comes from the
// extension, through the platform MIME map.
package com.oplus.media;

import android.webkit.MimeTypeMap;

public final class MediaFile {
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_IMAGE = 2;
    public static final int FILE_TYPE_VIDEO = 3;
    public static final int FILE_TYPE_OTHER = 4;

    private MediaFile() {
    }

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    public static MediaFileType getFileType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        if (mime == null) {
            return null;
        }
        int type = mime.startsWith("audio/") ? FILE_TYPE_AUDIO : mime.startsWith("image/") ? FILE_TYPE_IMAGE
                : mime.startsWith("video/") ? FILE_TYPE_VIDEO : FILE_TYPE_OTHER;
        return new MediaFileType(type, mime);
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == FILE_TYPE_VIDEO;
    }
}
