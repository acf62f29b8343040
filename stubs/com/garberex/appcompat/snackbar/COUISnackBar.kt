// Stand-in for the COUI UI kit's snack bar (com.garberex.appcompat.snackbar.COUISnackBar): a bar with a
// message and an action; show() fades it in, and after its duration it fades out and reports that it
// was dismissed.
package com.garberex.appcompat.snackbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.coloros.smartsidebar.R

open class COUISnackBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnStatusChangeListener {
        fun onDismissed(snackBar: COUISnackBar?)
        fun onShown(snackBar: COUISnackBar?)
    }

    private val container = LinearLayout(context).apply { id = R.id.snack_bar }
    val contentView = TextView(context)
    val actionView = TextView(context)
    private var duration = 0
    private var statusListener: OnStatusChangeListener? = null
    private val dismissRunnable = Runnable { dismiss() }

    init {
        container.addView(contentView)
        container.addView(actionView)
        addView(container)
        actionView.visibility = View.GONE
    }

    fun setContentText(text: CharSequence?) {
        contentView.text = text
    }

    fun setDuration(durationMillis: Int) {
        duration = durationMillis
    }

    fun setOnAction(text: CharSequence?, listener: OnClickListener?) {
        actionView.text = text
        actionView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        actionView.setOnClickListener { v ->
            listener?.onClick(v)
            dismiss()
        }
    }

    fun setOnStatusChangeListener(listener: OnStatusChangeListener?) {
        statusListener = listener
    }

    fun show() {
        alpha = 0f
        animate().alpha(1f).setDuration(ANIM_DURATION).withEndAction {
            statusListener?.onShown(this)
            if (duration > 0) postDelayed(dismissRunnable, duration.toLong())
        }.start()
    }

    fun dismiss() {
        removeCallbacks(dismissRunnable)
        animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction {
            statusListener?.onDismissed(this)
        }.start()
    }

    companion object {
        private const val ANIM_DURATION = 250L
    }
}
