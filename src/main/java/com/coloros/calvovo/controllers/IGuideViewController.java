package com.coloros.calvovo.controllers;

import android.content.Context;

/**
 * 引导讲解相关view控制类接口
 *
 */

public interface IGuideViewController {

    /**
     * 初始化
     *
     * @param context context
     */
    void init(Context context);

    /**
     * 是否要展示引导view
     *
     * @return boolean
     */
    boolean needShownGuide();

    /**
     * 添加引导view
     */
    void showGuideView();

    /**
     * 删除引导view
     */
    void removeGuideView();
}
