package com.coloros.calvovo.controllers;

/**
 * edge panel controller interface
 */
public interface ICalvoVoController {

    /**
     * 初始化
     */
    void init();

    /**
     * 销毁
     */
    void destroy();
}
