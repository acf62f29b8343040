// Stand-in for the COUI kit's bottom-sheet panel dialog fragment (shrunk name d_2): it hosts panel
// pages; x() shows a new page over the current one, r() goes back to the page before, z() sets the
// panel height, and the Back key goes to the current page's key listener first.
package com.garberex.appcompat.panel

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment

open class d_2 : DialogFragment() {
    private var container: FrameLayout? = null
    private var firstPage: COUIPanelFragment? = null
    private val pageId = View.generateViewId()

    fun setMainPanelFragment(page: COUIPanelFragment) {
        firstPage = page
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).also {
            it.id = pageId
            container = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = firstPage
        if (page != null && childFragmentManager.findFragmentById(pageId) == null) {
            childFragmentManager.beginTransaction().add(pageId, page).commitNow()
            page.onShow(false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnKeyListener { dialog, keyCode, event ->
                val page = currentPage()
                page?.dialogOnKeyListener?.onKey(dialog, keyCode, event)
                    ?: (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && r())
            }
        }
    }

    private fun currentPage(): COUIPanelFragment? = childFragmentManager.findFragmentById(pageId) as? COUIPanelFragment

    /** Sets the height of the panel, in px. */
    fun z(height: Int) {
        container?.layoutParams = (container?.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)).also {
            it.height = height
        }
    }

    /** Shows [page] over the current page. */
    fun x(page: COUIPanelFragment) {
        currentPage()?.onHide(false)
        childFragmentManager.beginTransaction().replace(pageId, page).addToBackStack(null).commit()
        page.onShow(true)
    }

    /** Goes back to the page before; false when on the first page. */
    fun r(): Boolean {
        if (childFragmentManager.backStackEntryCount == 0) return false
        childFragmentManager.popBackStackImmediate()
        currentPage()?.onShow(true)
        return true
    }
}
