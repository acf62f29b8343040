/*
 * Base for the panel subjects: it adds a float-bar visibility vote that stays visible unless a
 * subclass overrides it.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.scene.Subject

/**
 * EdgePanel使用
 */
abstract class CalvoVoSubject(mContext: Context) : Subject<Any>(mContext) {
    open fun isFloatBarVisible() = true
}
