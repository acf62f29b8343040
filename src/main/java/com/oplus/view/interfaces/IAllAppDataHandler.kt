/*
 * Hands the full app list, grouped as TitleLabelData, to subscribed observers; app item clicks do
 * nothing by default.
 */
package com.oplus.view.interfaces

import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import x9.c_2

interface IAllAppDataHandler {

    fun subscribeAllAppList(observer: c_2<List<TitleLabelData>>)

    fun unSubscribeAllAppList(observer: c_2<List<TitleLabelData>>)

    fun onAppItemClicked(data: AppLabelData, isClose: Boolean) = Unit
}
