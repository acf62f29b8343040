/*
 * A read-only reply holder. The numeric fields are primitives, so any the reply omits read as 0,
 * while getList turns a missing list into a new empty one so callers can iterate without a null
 * check.
 */
package andes.oplus.transmitFileKit.util.http.data;

import andes.oplus.transmitFileKit.pojo.FileInfo;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the account's cloud files, with the free space and the paging figures.
 */
@Keep
public class FileListData {
    private long leftSpace;
    private int pageNum;
    private int pageSize;
    private int total;
    private int pages;
    private List<FileInfo> list;

    public long getLeftSpace() {
        return leftSpace;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public int getPages() {
        return pages;
    }

    public List<FileInfo> getList() {
        return list == null ? new ArrayList<>() : list;
    }
}
