/*
 * Data holder for one file record: identifiers, name, type, size, status, storage URL, thumbnail,
 * link details and upload time, exposed through getters and setters with no validation, plus a
 * toString that prints every field.
 */
package andes.oplus.transmitFileKit.pojo;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so field and
 * accessor names stay as written for reflection-based mapping.
 */
@Keep
public class FileInfo {

    private String id;

    /**
     * Numeric fields use boxed types, so a value never set stays null instead of 0, and callers
     * unboxing them must check for null first.
     */
    private Integer fileType;

    private String batchNum;

    private String sdkGroupId;

    private String sdkFileId;

    private String fileContent;

    private String fileName;

    private String ocsUrl;

    private Long fileSize;

    private Integer status;

    private String thumb;

    private LinkInfo linkInfo;

    private Long uploadTime;

    public String getBatchNum() {
        return batchNum;
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Integer getFileType() {
        return fileType;
    }

    public String getId() {
        return id;
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    public String getOcsUrl() {
        return ocsUrl;
    }

    public String getSdkFileId() {
        return sdkFileId;
    }

    public String getSdkGroupId() {
        return sdkGroupId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public Long getUploadTime() {
        return uploadTime;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinkInfo(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    public void setOcsUrl(String ocsUrl) {
        this.ocsUrl = ocsUrl;
    }

    public void setSdkFileId(String sdkFileId) {
        this.sdkFileId = sdkFileId;
    }

    public void setSdkGroupId(String sdkGroupId) {
        this.sdkGroupId = sdkGroupId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "id='" + id + '\'' +
                ", fileType=" + fileType +
                ", batchNum='" + batchNum + '\'' +
                ", sdkGroupId='" + sdkGroupId + '\'' +
                ", sdkFileId='" + sdkFileId + '\'' +
                ", fileContent='" + fileContent + '\'' +
                ", fileName='" + fileName + '\'' +
                ", ocsUrl='" + ocsUrl + '\'' +
                ", fileSize=" + fileSize +
                ", status=" + status +
                ", thumb='" + thumb + '\'' +
                ", linkInfo=" + linkInfo +
                ", uploadTime=" + uploadTime +
                '}';
    }
}
