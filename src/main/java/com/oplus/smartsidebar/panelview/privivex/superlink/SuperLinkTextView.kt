/*
 * Turns taps on link spans in this TextView into the link pop-up menus. onTouchEvent hands each
 * touch to onTouchHyperLink, which maps the touch point to a text offset; on UP over a
 * ClickableSpan, it stores that span's text. The text is classified as email, then web, otherwise
 * phone, and passed to SuperLinkPopWindowFactory together with the touch position. A long press
 * sets a flag that blocks the menu for the rest of that gesture, and clicks within 500 ms of the
 * last accepted one are dropped. setSpan installs a factory that runs Linkify over text it wraps,
 * so the spans exist.
 */
package com.oplus.smartsidebar.panelview.privivex.superlink

import com.coloros.smartsidebar.R

import app.res.ColorResources
import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.ResourceUtil
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * TextView that shows a pop-up menu when a link in its text is clicked.
 */
class SuperLinkTextView : AppCompatTextView {
    /**
     * Written only when onTouchHyperLink returns true, and read right after that, so onTouchEvent
     * always sees the text of the current tap.
     */
    private var mSuperLinkString: String? = null
    private var lastClickTime:Long = 0
    /**
     * Cleared on every DOWN and set by the long-click listener, so it covers only the current
     * gesture.
     */
    private var mHasPerformedLongPress = false

    /**
     * The getter has a side effect: it returns false (accept) and records the time only when more
     * than 500 ms have passed. Example: with an accepted click at 1000, a click at 1300 returns
     * true and is dropped, but lastClickTime stays 1000, so a click at 1600 is accepted.
     */
    private val isEffectiveClick: Boolean
        get() {
            val curTime = System.currentTimeMillis()
            if (abs(curTime - lastClickTime) > 500L) {
                lastClickTime = curTime
                return false
            }
            DebugLog.d(TAG, "duplicate click...")
            return true
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Exceptions from the default handling are logged and reported as an unhandled event.
     */
    private fun callForTouchEvent(event: MotionEvent): Boolean {
        try {
            return super.onTouchEvent(event)
        } catch (e: Exception) {
            DebugLog.e(TAG, "callForTouchEvent error: $e")
        }

        return false
    }

    private fun init(context: Context) {
        setLongClickListener()
        setLinkTextColor(context.resources.getColor(ColorResources.link_text_color))
    }

    private fun isEmailAddress(emailAddress: String?): Boolean {
        if (TextUtils.isEmpty(emailAddress)) {
            return false
        }
        // The non-null assertion relies on the emptiness check above; a string of the form "name
        // <addr>" is checked as addr alone.
        val addr = extractAddrSpec(emailAddress!!)
        val emailPattern = Patterns.EMAIL_ADDRESS
        return emailPattern.matcher(addr).matches()
    }

    private fun extractAddrSpec(address: String): String {//extract the e-mail address from a "name <address>" string
        val match = NAME_ADDR_EMAIL_PATTERN.matcher(address)
        return if (match.matches()) {
            match.group(2)
        } else address
    }

    private fun isTouchOnHyperLink(textView: TextView, strBuffer: Spannable,
                                   touchEvent: MotionEvent): Boolean {
        try {
            return onTouchHyperLink(textView, strBuffer, touchEvent)
        } catch (ex: Exception) {
            DebugLog.e(TAG, "isTouchOnHyperLink error: $ex")
        }
        return false
    }

    private fun isWebUrl(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val webUrl = Linkify.WEB_URL
        // The whole string must match the pattern, not just a part of it.
        return webUrl.matcher(url).matches()
    }

    private fun onSuperLinkClick(type: Enum<*>, superLink: String, textView: View, offsetX: Float, offsetY: Float) {
        DebugLog.d(TAG, "onSuperLinkClick type = $type , superLink = ${DebugLog.encode(superLink)}, offsetX = $offsetX , offsetY = $offsetY")

        // true here means a duplicate click, so no menu is shown.
        if (isEffectiveClick) {
            return
        }
        val popWindow = SuperLinkPopWindowFactory.createSuperPopWindow(context, type, superLink)
        val minWidth = ResourceUtil.getDimensionInt(R.dimen.coui_popup_list_window_min_width)
        popWindow.setPopupWidth(minWidth)
        // The x offset is the tap x minus half the spare width. Example: measuredWidth 1000,
        // minWidth 400 and tap x 700 give 700 - 300 = 400. The halving is integer division before
        // the float subtraction.
        popWindow.setOffset((offsetX - (textView.measuredWidth - minWidth) / 2).toInt(), offsetY.toInt())
        popWindow.show(textView)
    }

    private fun onTouchHyperLink(textView: TextView, strBuffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {

            var x = event.x.toInt()
            var y = event.y.toInt()

            // Removing padding and adding scroll converts view coordinates into the coordinates of
            // the text layout.
            x -= textView.totalPaddingLeft
            y -= textView.totalPaddingTop

            x += textView.scrollX
            y += textView.scrollY

            val layout = textView.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // getOffsetForHorizontal clamps to the line, so without this check a tap past the line
            // end would hit the span on the line's last character.
            if (x > layout.getLineRight(line)) {// 避免空白区域响应
                return false
            }

            if (y > layout.getLineBottom(line)) {// 避免空白区域响应
                return false
            }

            // On DOWN this still returns false, so the default TextView handling sees the start of
            // the gesture.
            val link = strBuffer.getSpans(off, off, ClickableSpan::class.java)
            if (link.isNotEmpty() && action == MotionEvent.ACTION_UP) {// 只在松开时回调
                val start = strBuffer.getSpanStart(link[0])
                val end = strBuffer.getSpanEnd(link[0])
                val toString = strBuffer.toString()
                val superLinkString = toString.substring(start, end)
                // After a long press, the UP over a link is not treated as a link click.
                if (superLinkString.isNotEmpty() && !mHasPerformedLongPress) {
                    mSuperLinkString = superLinkString
                    return true
                }
            }
        }
        return false
    }

    private fun setLongClickListener() {
        setOnLongClickListener {
            mHasPerformedLongPress = true
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        DebugLog.d(TAG, "onTouchEvent event = $event")
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            mHasPerformedLongPress = false
        }

        val text = getText()
        var stext: Spannable? = null
        if (text is Spannable) {
            stext = text
        }
        if (stext != null) {// TextView显示的必须是Spannable类型才支持处理点击事件
            val isTouchOnHyperlink = isTouchOnHyperLink(this, stext, event)
            if (isTouchOnHyperlink) {
                // The order matters: a string accepted as email is never tested as a web URL, and
                // anything matching neither opens the phone menu.
                var type: Enum<*> = LinkType.TYPE_PHONE
                if (isEmailAddress(mSuperLinkString)) {
                    type = LinkType.TYPE_EMAIL
                } else if (isWebUrl(mSuperLinkString)) {
                    type = LinkType.TYPE_WEB
                }
                // Only a direct NestedScrollView parent has its scroll subtracted; with any other
                // parent, the raw y is used.
                val scrollView = parent as? NestedScrollView
                val offsetY = event.y - (scrollView?.scrollY ?: 0)
                mSuperLinkString?.let { onSuperLinkClick(type, it, this,event.x, offsetY) }
                // A consumed link UP reaches the default handling only as a cancel, which clears
                // the pressed state and the pending long-press check.
                val cancelEvent = MotionEvent.obtain(event)
                cancelEvent.action = MotionEvent.ACTION_CANCEL
                callForTouchEvent(cancelEvent)
                cancelEvent.recycle()
                // Returning true consumes the UP, so the default click handling never runs for a
                // link tap.
                return true
            }
            // Touches off links, and every DOWN, go through the default TextView handling.
            return callForTouchEvent(event)
        }
        return callForTouchEvent(event)
    }

    fun setSpan() {
        setSpannableFactory(SpannableFactory())
        // The strike-through flag is cleared from the paint, and all other paint flags are kept.
        paint.flags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }

    class SpannableFactory : Spannable.Factory() {
        override fun newSpannable(source: CharSequence?): Spannable {
            // A null source becomes empty text, so Linkify always receives a non-null builder.
            var text = source ?: ""
            val spanText = SpannableStringBuilder(text)
            Linkify.addLinks(spanText, null)
            DebugLog.d(TAG, "hasLink ${Unit}")
            return spanText
        }
    }

    companion object {
        private const val TAG = "SuperLinkTextView"

        /**
         * Group 1 is a quoted or unquoted display name, and group 2 is the text between the angle
         * brackets that extractAddrSpec returns.
         */
        private val NAME_ADDR_EMAIL_PATTERN = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*")
    }
}
