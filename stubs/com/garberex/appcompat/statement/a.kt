// Stand-in for the COUI UI kit's user statement dialog (com.garberex.appcompat.statement.a): a bottom
// sheet showing an app icon and title, a welcome line, an overview, a list of items (a_2), the
// statement and privacy texts and two buttons whose clicks go to a g_2 listener. The short setter
// names are the ones the callers use.
package com.garberex.appcompat.statement

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garberex.appcompat.panel.COUIBottomSheetDialog

open class a(context: Context) : COUIBottomSheetDialog(context) {

    class a_2(val icon: Drawable?, val title: CharSequence?, val description: CharSequence?)

    interface g_2 {
        fun onBottomButtonClick()
        fun onExitButtonClick()
    }

    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val iconView = ImageView(context)
    val titleView = TextView(context)
    val welcomeView = TextView(context)
    val overviewView = TextView(context)
    val itemsLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val statementView = TextView(context).apply { movementMethod = LinkMovementMethod.getInstance() }
    val privacyView = TextView(context).apply { movementMethod = LinkMovementMethod.getInstance() }
    val bottomButton = Button(context)
    val exitButton = Button(context)
    private var buttonListener: g_2? = null
    private var outsideTouchListener: ((View, MotionEvent) -> Boolean)? = null

    init {
        listOf(iconView, titleView, welcomeView, overviewView, itemsLayout, statementView, privacyView,
            bottomButton, exitButton).forEach { root.addView(it) }
        bottomButton.setOnClickListener { buttonListener?.onBottomButtonClick() }
        exitButton.setOnClickListener { buttonListener?.onExitButtonClick() }
        setContentView(root)
    }

    /** The items of the list. */
    fun C0(items: List<a_2>) {
        itemsLayout.removeAllViews()
        items.forEach { item ->
            itemsLayout.addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(ImageView(context).apply { setImageDrawable(item.icon) })
                addView(TextView(context).apply { text = item.title })
                addView(TextView(context).apply { text = item.description })
            })
        }
    }

    /** The app icon. */
    fun D0(icon: Drawable?) = iconView.setImageDrawable(icon)

    /** The overview text. */
    fun y0(text: CharSequence?) {
        overviewView.text = text
    }

    /** The title (the app name). */
    fun z0(text: CharSequence?) {
        titleView.text = text
    }

    /** The welcome line, by string resource. */
    fun H0(resId: Int) = welcomeView.setText(resId)

    /** The bottom (agree) button's text. */
    fun A0(text: CharSequence?) {
        bottomButton.text = text
    }

    /** The exit button's text. */
    fun B0(text: CharSequence?) {
        exitButton.text = text
    }

    /** The statement text. */
    fun G0(text: CharSequence?) {
        statementView.text = text
    }

    /** The privacy text. */
    fun F0(text: CharSequence?) {
        privacyView.text = text
    }

    /** The listener for the two buttons. */
    fun E0(listener: g_2?) {
        buttonListener = listener
    }

    fun setOutSideViewTouchListener(listener: (View, MotionEvent) -> Boolean) {
        outsideTouchListener = listener
    }

    /** A touch outside the sheet goes to the outside listener, which can consume it. */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = outsideTouchListener
        if (listener != null && event.action == MotionEvent.ACTION_OUTSIDE) {
            return listener(root, event)
        }
        return super.onTouchEvent(event)
    }
}
