// Stand-in for the COUI UI kit's search bar (com.garberex.appcompat.searchview.COUISearchBar): a
// one-line edit field with a functional button, in state 0 (normal) or 1 (searching, the only state
// that shows the button). The short names are the ones the callers use: j0 changes the state with
// animation, i0 at once, g0 adds a state listener.
package com.garberex.appcompat.searchview

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

open class COUISearchBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun interface i_2 {
        fun a(fromState: Int, toState: Int)

        /** The same callback under its long name. */
        fun onStateChange(fromState: Int, toState: Int) = a(fromState, toState)
    }

    val searchEditText: EditText = EditText(context)
    val functionalButton: Button = Button(context)
    var onClickListener: (() -> Unit)? = null
    var searchState = 0
        private set
    private var animateType = 0
    private val listeners = mutableListOf<i_2>()

    init {
        orientation = HORIZONTAL
        addView(searchEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(functionalButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        searchEditText.setOnClickListener { onClickListener?.invoke() }
        // A first tap on the field only focuses it (no click): in state 0 that tap is the bar's click too.
        searchEditText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus && searchState == 0) onClickListener?.invoke() }
        functionalButton.setText(android.R.string.cancel)
        searchEditText.setSingleLine()
        functionalButton.visibility = GONE
    }

    fun setSearchAnimateType(type: Int) {
        animateType = type
    }

    fun g0(listener: i_2) {
        listeners.add(listener)
    }

    fun j0(state: Int) = changeState(state)

    /** Leaves the text field (search closed): the field gives up its focus. */
    fun u0() = searchEditText.clearFocus()

    /** Extra top margin used while the bar is in its activated (searching) state. */
    private var activateMarginTop = 0

    fun setExtraActivateMarginTop(margin: Int) {
        activateMarginTop = margin
    }

    fun i0(state: Int) = changeState(state)

    private fun changeState(state: Int) {
        if (state == searchState) return
        val from = searchState
        searchState = state
        functionalButton.visibility = if (state == 1) VISIBLE else GONE
        if (state == 1) searchEditText.requestFocus() else searchEditText.setText("")
        listeners.forEach { it.a(from, state) }
    }
}
