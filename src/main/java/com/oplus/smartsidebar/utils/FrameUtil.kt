/*
 * Turns dynamic frame rate control on and off, through DynamicFrameRateManager, for the panel main
 * view and for views driven by an animator. Nothing happens unless frame control is enabled and
 * the cached frame-rate type is 1 or 2. Type 0 only logs, and other types do nothing. The panel
 * start sends -1 and the panel end sends -2, and panelFrameControlActive makes each a no-op until
 * the other has run, so the calls must be paired. The type and the enabled flag are each computed
 * once and then cached.
 */
package com.oplus.smartsidebar.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.dynamicframerate.DynamicFrameRateManager
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import android.os.Build
import com.oplus.os.OplusBuild

object FrameUtil {
    /**
     * Stays null until dynamicFrameRateType is first read, and holds the manager's answer from
     * then on.
     */
    var dynamicFrameRateTypeCache: Int? = null
    var frameControlEnabled: Boolean? = null
    /**
     * Is true between a panel start and its matching end. It is shared by both panel methods and
     * is changed nowhere else in this file.
     */
    var panelFrameControlActive: Boolean = false
    val dynamicFrameRateType: Int
        get() {
            // The manager is queried only once. If the cache is still null, 0 is returned, which
            // takes the do-nothing branch.
            if (dynamicFrameRateTypeCache == null) {
                dynamicFrameRateTypeCache = DynamicFrameRateManager.getDynamicFrameRateType()
            }
            return dynamicFrameRateTypeCache ?: 0
        }

    val isFrameControlEnabled: Boolean
        get() {
            if (frameControlEnabled == null) {
                // Evaluated once; frame control stays off below SDK 34 or below vendor API 13.
                frameControlEnabled = Build.VERSION.SDK_INT >= 34 && OplusBuild.VERSION.SDK_VERSION >= 13
            }
            return frameControlEnabled ?: false
        }

    /**
     * A second call before endPanelMainViewFrameControl is ignored, so repeated starts do not
     * stack.
     */
    fun startPanelMainViewFrameControl(panel: String, typeId: Int = 50201) {
        if (isFrameControlEnabled) {
            when (dynamicFrameRateType) {
                0 -> {
                    DebugLog.d(
                        "FrameUtil",
                        "LEVEL_DEFAULT do nothing"
                    )
                }

                1, 2 -> {
                    if (panelFrameControlActive) {
                        DebugLog.d(
                            "FrameUtil",
                            "startPanelMainViewFrameControl return for has been set"
                        )
                        return
                    } else {
                        DebugLog.d(
                            "FrameUtil",
                            "LEVEL_LOW_PRECISION startPanelMainViewFrameControl for $panel, typeId =$typeId"
                        )
                        // Applies to the shared ViewDataHandlerImpl.mPanelMainView, not to a
                        // caller-supplied view.
                        DynamicFrameRateManager.setFrameRate(
                            ViewDataHandlerImpl.mPanelMainView,
                            typeId,
                            -1, null
                        )
                        panelFrameControlActive = true
                    }
                }
            }
        }
    }

    /**
     * Undoes startPanelMainViewFrameControl. It sends -2 only while a start is active, then clears
     * the flag so the next start is honored.
     */
    fun endPanelMainViewFrameControl(panel: String, typeId: Int = 50201) {
        if (isFrameControlEnabled) {
            when (dynamicFrameRateType) {
                0 -> {
                    DebugLog.d(
                        "FrameUtil",
                        "LEVEL_DEFAULT do nothing"
                    )
                }

                1, 2 -> {
                    if (panelFrameControlActive) {
                        DebugLog.d(
                            "FrameUtil",
                            "LEVEL_LOW_PRECISION endPanelMainViewFrameControl for $panel, typeId = $typeId"
                        )
                        DynamicFrameRateManager.setFrameRate(
                            ViewDataHandlerImpl.mPanelMainView,
                            typeId,
                            -2, null
                        )
                        panelFrameControlActive = false
                    } else {
                        DebugLog.d(
                            "FrameUtil",
                            "endPanelMainViewFrameControl return for has been set"
                        )
                        return
                    }
                }
            }
        }
    }

    /**
     * Unlike the panel methods, this keeps no flag. Each call adds a new listener, and the
     * animator itself sends -1 on start and -2 on end or cancel for the given view.
     */
    fun attachAnimatorFrameControl(
        view: View, panel: String,
        parentViewTranslateAnimation: ValueAnimator, typeId: Int = 50201
    ) {
        if (isFrameControlEnabled) {
            when (dynamicFrameRateType) {
                0 -> {
                    DebugLog.d(
                        "FrameUtil",
                        "LEVEL_DEFAULT do nothing"
                    )
                }

                1, 2 -> {
                    parentViewTranslateAnimation.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            DebugLog.d(
                                "FrameUtil",
                                "LEVEL_LOW_PRECISION onAnimatorStart for $panel, typeId = $typeId"
                            )
                            DynamicFrameRateManager.setFrameRate(
                                view, 50201,
                                -1, null
                            )
                        }

                        // End and cancel both send -2, so the view's rate is released however the
                        // animation stops.
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            DebugLog.d(
                                "FrameUtil",
                                "LEVEL_LOW_PRECISION onAnimatorEnd for $panel, typeId = $typeId"
                            )
                            DynamicFrameRateManager.setFrameRate(
                                view, 50201,
                                -2, null
                            )
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            super.onAnimationCancel(animation)
                            DebugLog.d(
                                "FrameUtil",
                                "LEVEL_LOW_PRECISION onAnimationCancel for $panel, typeId = $typeId"
                            )
                            DynamicFrameRateManager.setFrameRate(
                                view, 50201,
                                -2, null
                            )
                        }
                    })
                }
            }
        }
    }
}
