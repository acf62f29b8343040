/*
 * Builds the animators for a group's expand and collapse: an integer height for the group's bottom
 * area, a 0-to-1 float fraction for stacking and scaling, alpha fades for the file count and an
 * option layout, and a half-turn of an arrow icon. Each fetch call returns a new, unstarted
 * animator, so callers attach listeners and start or cancel each one on their own. Start delays on
 * the expand side line the fades and the arrow up against the 500 ms height animation.
 * groupPositionAnimating is shared mutable state that callers set and clear themselves.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder.utils

import com.coloros.smartsidebar.R


import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.garberex.appcompat.animation.c_2
import com.garberex.appcompat.animation.f_2
import com.oplus.smartsidebar.utils.ResourceUtil

object PriviVexGroupAnimationUtils {

    /**
     * Height in pixels, read from a dimension resource once, when this object is first used. The
     * height animators collapse from it and expand back to it.
     */
    val GROUP_COLLAPSE_HEIGHT = ResourceUtil.getDimensionInt(R.dimen.dp45)
    const val ANIM_END_STATUS = -1

    //箭头旋转时长
    private const val GROUP_ANIM_ROTATION_DURATION = 400L

    //文件数目的透明度动画时长
    private const val GROUP_ANIM_NUM_ALPHA_DURATION = 320L

    //layoutOption的消失出现时长
    private const val GROUP_ANIM_OPTION_ALPHA_DURATION = 200L

    //layoutOption的出现消失延迟时间Duration
    private const val GROUP_ANIM_OPTION_DELAY_EXPAND_DURATION = 300L
    private const val GROUP_ANIM_OPTION_DELAY_COLLAPSE_DURATION = 320L

    //高度动画时长
    private const val GROUP_ANIM_TRANSLATION_DURATION = 500L

    /**
     * Both rotations start at 0, so each run first snaps the arrow back to 0. On expand it then
     * turns clockwise to 180, and on collapse counterclockwise to -180, which ends at the same
     * visible pose.
     */
    private const val GROUP_ANIM_ROTATION_START = 0f
    private const val GROUP_ANIM_ROTATION_END_EXPAND = 180f
    private const val GROUP_ANIM_ROTATION_END_CLOSED = -180f

    //正在执行动画的分组位置，ANIM_END_STATUS表示没有分组在动画中
    var groupPositionAnimating = ANIM_END_STATUS

    //分组收缩整个底圈
    @JvmStatic
    fun fetchGroupConstraintCollapseAnim(): ValueAnimator {
        // Callers read animatedValue as an Int on each frame and apply it as a height. The value
        // stops at 1, not 0.
        return ValueAnimator().apply {
            duration = GROUP_ANIM_TRANSLATION_DURATION
            interpolator = f_2()
            setIntValues(
                GROUP_COLLAPSE_HEIGHT,
                1
            )
        }
    }

    //分组拉伸整个底圈
    @JvmStatic
    fun fetchGroupConstraintExpandAnim(): ValueAnimator {
        // Mirror of the collapse animator: it grows from 1 to GROUP_COLLAPSE_HEIGHT over 500 ms
        // with the same interpolator.
        return ValueAnimator().apply {
            duration = GROUP_ANIM_TRANSLATION_DURATION
            interpolator = f_2()
            setIntValues(
                1,
                GROUP_COLLAPSE_HEIGHT
            )
        }
    }

    //分组堆叠和展开放大—开始动画（收缩）
    @JvmStatic
    fun fetchGroupStackCollapseAnim(): ValueAnimator {
        // Yields a plain fraction rather than a size, so the caller maps 0..1 onto its own scale
        // or offset. It runs 500 ms, like the height animators, so the two finish together when
        // started together.
        return ValueAnimator().apply {
            setFloatValues(0f, 1f)
            duration = GROUP_ANIM_TRANSLATION_DURATION
            interpolator = c_2()
        }
    }

    //分组堆叠和展开放大—结束动画（拉伸）
    @JvmStatic
    fun fetchGroupStackExpandAnim(): ValueAnimator {
        return ValueAnimator().apply {
            setFloatValues(1f, 0f)
            duration = GROUP_ANIM_TRANSLATION_DURATION
            interpolator = c_2()
        }
    }


    //数量收起—开始动画（收缩）
    @JvmStatic
    fun fetchNumCollapseAnim(fileCount: TextView): ValueAnimator {
        // ObjectAnimator writes the view's alpha through its setter on each frame. On collapse the
        // count fades in from 0 to 1 over 320 ms, which ends 180 ms before a 500 ms height
        // animation started at the same time.
        return ObjectAnimator.ofFloat(
            fileCount, "alpha", *floatArrayOf(
                0.0f, 1.0f
            )
        ).apply {
            duration = GROUP_ANIM_NUM_ALPHA_DURATION
            interpolator = c_2()
        }
    }

    //数量收起—结束动画（拉伸）
    @JvmStatic
    fun fetchNumExpandAnim(fileCount: TextView): ValueAnimator {
        // Reverse fade, from fully visible to invisible over 320 ms. Alpha 0 hides the count, but
        // the view stays laid out and keeps its space.
        return ObjectAnimator.ofFloat(
            fileCount, "alpha", *floatArrayOf(
                1.0f, 0.0f
            )
        ).apply {
            duration = GROUP_ANIM_NUM_ALPHA_DURATION
            interpolator = c_2()
        }
    }

    //layoutOption收起—开始动画（透明度减小）
    @JvmStatic
    fun fetchLayoutOptionCollapseAnim(groupCollapseConstraintLayout: ConstraintLayout): ValueAnimator {
        // There is no start delay, so on collapse the option layout is fully transparent within
        // the first 200 ms, while the height is still shrinking.
        return ObjectAnimator.ofFloat(
            groupCollapseConstraintLayout, "alpha", *floatArrayOf(
                1f, 0f
            )
        ).apply {
            duration = GROUP_ANIM_OPTION_ALPHA_DURATION
            interpolator = c_2()
        }
    }

    //layoutOption拉伸—结束动画（透明度加大）
    @JvmStatic
    fun fetchLayoutOptionExpandAnim(groupCollapseConstraintLayout: ConstraintLayout): ValueAnimator {
        // The 300 ms delay plus the 200 ms duration makes the layout reach full opacity at 500 ms.
        // That is the moment the expand height animation ends when both start together.
        return ObjectAnimator.ofFloat(
            groupCollapseConstraintLayout, "alpha", *floatArrayOf(
                0f, 1f
            )
        ).apply {
            startDelay = GROUP_ANIM_OPTION_DELAY_EXPAND_DURATION
            duration = GROUP_ANIM_OPTION_ALPHA_DURATION
            interpolator = c_2()
        }
    }


    //分组->箭头旋转--开始动画（收缩）
    @JvmStatic
    fun fetchRotateCollapseAnim(rotateArrowView: AppCompatImageView): ValueAnimator {
        // Uses the same interpolator as the height animators but lasts 400 ms. When started
        // together, the arrow settles 100 ms before the collapse height finishes.
        return ObjectAnimator.ofFloat(
            rotateArrowView, "rotation",
            GROUP_ANIM_ROTATION_START, GROUP_ANIM_ROTATION_END_CLOSED
        ).apply {
            duration = GROUP_ANIM_ROTATION_DURATION
            interpolator = f_2()
        }
    }

    // 箭头旋转--结束动画（拉伸）
    @JvmStatic
    fun fetchRotateExpandAnim(rotateArrowView: AppCompatImageView): ValueAnimator {
        // Takes the option layout's 300 ms delay and the count fade's 320 ms duration. The arrow
        // therefore turns from 300 ms to 620 ms after start, which runs past the end of a 500 ms
        // height expand.
        return ObjectAnimator.ofFloat(
            rotateArrowView, "rotation",
            GROUP_ANIM_ROTATION_START, GROUP_ANIM_ROTATION_END_EXPAND
        ).apply {
            startDelay =  GROUP_ANIM_OPTION_DELAY_EXPAND_DURATION
            duration = GROUP_ANIM_NUM_ALPHA_DURATION
            interpolator = f_2()
        }
    }

}
