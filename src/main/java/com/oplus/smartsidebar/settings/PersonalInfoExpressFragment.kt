/*
 * Builds the personal-information collection checklist page entirely in code. onCreateView
 * inflates a container layout, clears its LinearLayout and hands it to populateCheckList. That
 * method chains LinearLayout extension helpers, each of which creates a view, applies default
 * styling, runs a caller block and returns the same layout. TextView extensions tune spacing,
 * weight, size and alignment inside those blocks, so anything set in a block overrides the
 * helper's defaults.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.res.ViewIds

class PersonalInfoExpressFragment : CalvoVoBaseFragment() {
    /**
     * Black at 85 percent alpha, shared by title and body text.
     */
    private val mTextColor = Color.argb(0.85f, 0.0f, 0.0f, 0.0f)

    companion object {
        fun newInstance() = PersonalInfoExpressFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getTitle(): String {
        return ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.container_layout, container, false)
        val root: LinearLayout? = rootView.findViewById(ViewIds.container)

        // If the container id is missing, the inflated root is returned with no checklist content.
        root?.let {
            it.removeAllViews()
            populateCheckList(it)
        }

        return rootView
    }

    private fun populateCheckList(root: LinearLayout) {
        // The chain order is the on-screen order: title, update line, intro line, then two bold
        // four-line blocks, one per scenario, separated by spacers.
        root
            .addSpacer(36f)
            .addTitleView {
                it.centerText()
                it.append("收集个人信息明示清单")
            }
            .addSpacer(34f)
            .addTextView {
                // Overrides the 5f spacing that addTextView set before running this block.
                it.applyLineSpacing(8f)
                it.appendLine("更新时间：", "2023年10月24日")
            }
            .addTextView {
                it.appendLine("本应用收集的个人信息如下：", "")
            }
            .addSpacer()
            .addTextView {
                it.applyBoldStyle()
                it.appendLine("业务功能/场景：", "中转站云同步")
                it.appendLine("收集目的：", "通过云同步进行跨设备同步中转站内容")
                it.appendLine("收集方式：", "用户主动提交")
                it.appendLine("收集的个人信息：", "文字、图片、音视频、文件信息")
            }
            .addSpacer()
            .addTextView {
                it.applyBoldStyle()
                it.appendLine("业务功能/场景：", "账号登录")
                it.appendLine("收集目的：", "完成欢太账号的登录")
                it.appendLine("收集方式：", "用户主动提交/App 自动采集")
                it.appendLine("收集的个人信息：", "手机号码、邮箱、账号密码或短信验证码")
            }
    }

    /**
     * 添加标题文本
     */
    private fun LinearLayout.addTitleView(block: (TextView) -> Unit): LinearLayout {
        val textView = TextView(this.context)
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.gravity = Gravity.START
        textView.applyTitleTextSize()
        textView.applyTextColor()
        textView.includeFontPadding = false

        // Runs after the defaults, so centerText in the block replaces Gravity.START.
        block(textView)

        this.addView(textView)
        return this
    }

    /**
     * 添加普通文本
     */
    private fun LinearLayout.addTextView(block: (TextView) -> Unit): LinearLayout {
        val textView = TextView(this.context)
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.gravity = Gravity.START
        // The Float textSize setter takes scaled pixels, so 14f follows the user's font scale.
        textView.textSize = 14f
        textView.setTextColor(mTextColor)
        textView.includeFontPadding = false
        textView.applyLineSpacing(5f)

        block(textView)
        this.addView(textView)
        return this
    }

    /**
     * 添加空行
     */
    private fun LinearLayout.addSpacer(height: Float = 16f): LinearLayout {
        val spacer = View(this.context)
        // Width is 1 px and height is a raw pixel count with no density scaling, so the default
        // 16f gives a 16 px gap on every screen.
        spacer.layoutParams = ViewGroup.LayoutParams(1, height.toInt())
        this.addView(spacer)
        return this
    }

    /**
     * 给 TextView 设置加粗样式
     */
    private fun TextView.applyBoldStyle() {
        val origin: Typeface = this.typeface
        // Derives a bold variant of the current typeface; it applies to the whole TextView, labels
        // and values alike.
        val newTypeface: Typeface = Typeface.create(origin, Typeface.BOLD)
        this.typeface = newTypeface
    }

    /**
     * 给 TextView 添加文本
     */
    private fun TextView.appendLine(label: String, value: String) {
        // The line break comes first, so a TextView filled only through appendLine starts with an
        // empty line.
        this.append("\n")
        this.append("$label$value")
    }

    /**
     * 给 TextView 设置行间距
     */
    private fun TextView.applyLineSpacing(spacing: Float) {
        val scale = this.resources.configuration.fontScale
        val density = this.resources.displayMetrics.density
        // Extra spacing is spacing times density times font scale, in pixels. For example, 8f at
        // density 3.0 and font scale 1.15 adds 27.6 px between lines, with the multiplier left at
        // 1.0.
        this.setLineSpacing(spacing * density * scale, 1.0f)
    }

    /**
     * 给 TextView 设置 textSize
     */
    private fun TextView.applyTitleTextSize() {
        this.textSize = 16f
    }

    private fun TextView.applyTextColor() {
        this.setTextColor(mTextColor)
    }

    /**
     * 设置文本居中
     */
    private fun TextView.centerText() {
        this.gravity = Gravity.CENTER_HORIZONTAL
    }
}
