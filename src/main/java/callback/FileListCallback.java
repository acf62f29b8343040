/** Transfer kit (andes.oplus.transmitFileKit) callback: one page of the cloud file list. */
package callback;

import andes.oplus.transmitFileKit.pojo.FileInfo;
import base.ErrorCallback;

import java.util.List;

public interface FileListCallback extends ErrorCallback {
    /**
     * freeSpace is the remaining cloud space; the four counts describe which page fileList holds
     * and how many exist.
     */
    void onSuccessful(long freeSpace, int pageNum, int pageSize, int totalNum, int totalPageNum, List<FileInfo> fileList);
}
