/*
 * Shows a file-bag page whose list of ViewData lives in a RecyclerView, and swaps to an empty page
 * when that list is empty. Subclasses supply initRecyclerView, loadPageData and updateDataList,
 * and refreshData calls the first two in that order. Data reaches the adapter through
 * submitDataList, which wraps a non-empty list with leading and trailing items. After each adapter
 * submit, postRefreshState shows or hides the empty page and reports whether the page has content
 * through the constructor's refreshCallback.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import com.coloros.smartsidebar.R

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.model2.MediaItem
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.utils.FileBagUtils
import com.oplus.smartsidebar.panelview.filebag.view.adapter.AbsItemAdapter
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.panelview.filebag.view.custom.EmptyPage
import com.oplus.smartsidebar.panelview.filebag.view.operation.DataListCallback
import com.oplus.smartsidebar.panelview.filebag.view.operation.EditOperation
import app.panelview.model.ShowAllButtonViewData
import app.panelview.model.ViewData

abstract class AbsPage(private val itemView: View, val pageType: PageType, private val refreshCallback: (Boolean, PageType) -> Unit) :
    View.OnTouchListener, EditOperation, DataListCallback {
    companion object {
        /**
         * Maps a layout resource id to an item view type. The recent and panel layouts of the same
         * kind share one type, and any unlisted layout falls into the final branch.
         */
        fun getViewType(layoutType: Int): Int {
            return when (layoutType) {
                R.layout.layout_item_show_all_btn -> {
                    12
                }
                R.layout.layout_item_recent_file,
                R.layout.layout_item_panel_file -> {
                    1
                }
                R.layout.layout_item_recent_image,
                R.layout.layout_item_panel_image -> {
                    2
                }
                R.layout.layout_item_recent_video,
                R.layout.layout_item_panel_video -> {
                    3
                }
                R.layout.layout_item_bottom_tip -> {
                    8
                }
                R.layout.layout_item_panel_margin -> {
                    11
                }

                else -> {
                    9
                }
            }
        }

        /**
         * Maps the media type of a bean to its item view type.
         */
        fun getBeanViewType(bean: MediaItem): Int {
            // Keeps bean types in line with getViewType: mediaType 4 yields 2 and mediaType 16
            // yields 3, the same types given to the image and video layouts. Every other mediaType
            // gets the file type 1.
            return when (bean.mediaType) {
                4 -> {
                    2
                }
                16 -> {
                    3
                }

                else -> {
                    1
                }
            }
        }
    }

    lateinit var fileAdapter: AbsItemAdapter
    var getAllSelectPanelCallback: () -> View? = { null }
    /**
     * The !! makes construction throw if itemView has no view with this id. The same holds for the
     * empty page below.
     */
    override val recyclerView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.file_bag_page)!!
    private val emptyPage = itemView.findViewById<EmptyPage>(R.id.file_bag_empty_page)!!
    var getTitlePanelCallback: () -> View? = { null }

    private var isTouching = false
    init {
        bindEmptyPage()
    }
    /**
     * Reads and writes the private animating field that is declared further down.
     */
    override var isAnimating: Boolean
        get() = animating
        set(value) {
            animating = value
        }

    fun getPageRecycler(): RecyclerView {
        return recyclerView
    }
    private var multiItemSelected: (Int) -> Unit = {}

    override val onMultiItemSelected: (Int) -> Unit
        get() = multiItemSelected

    fun setOnMultiItemSelected(muit: (Int) -> Unit) {
        multiItemSelected = muit
    }

    override var selectMoreTips = false
    /**
     * A LinkedHashSet keeps each selected position only once and in the order it was added.
     * refreshEditPanel passes its size to onRefreshEditPanelCallback.
     */
    override val selectedPosList = LinkedHashSet<Int>()

    override val allSelectPanel: View?
        get() = getAllSelectPanelCallback()

    override val titlePanel: View?
        get() = getTitlePanelCallback()

    override val docDataList: List<ViewData>
        get() = fileAdapter.currentList

    override fun onEditPanelAnimationStart(top: Boolean) {
        onEditPanelAnimationStart.invoke(top)
    }

    var onEditPanelAnimationStart: (Boolean) -> Unit = {}
    override fun onEditPanelAnimationUpdate(range: Boolean, animatedValue: Float) {
        onEditPanelAnimationUpdate.invoke(range, animatedValue)
    }

    var onEditPanelAnimationUpdate: (Boolean, Float) -> Unit = { _, _ -> }
    override fun onEditPanelAnimationEnd(top: Boolean) {
        onEditPanelAnimationEnd.invoke(top)
    }

    var onEditPanelAnimationEnd: (Boolean) -> Unit = {}
    override fun refreshEditPanel() {
        onRefreshEditPanelCallback(selectedPosList.size)
    }

    var onRefreshEditPanelCallback: (Int) -> Unit = {}

    override fun multiDeleteData(deleteList: ArrayList<ViewData>, pkgName: String?) {
        DebugLog.d("AbsPageProxy", "multiDeleteClipData deleteList.size ${deleteList.size}")
        // Copies the adapter's list and removes the deleted items from the copy, so the UI drops
        // them at once. removeAll matches items through ViewData equality.
        // FileBagUtils.deleteMediaData then runs, and its callback reloads through updateDataList.
        val unitedList = ArrayList<ViewData>(fileAdapter.currentList)
        unitedList.removeAll(deleteList.toList())
        // The submitList callback runs only after the new list is committed, so postRefreshState
        // checks the updated list.
        fileAdapter.submitList(unitedList) {
            postRefreshState(refreshCallback)
        }
        FileBagUtils.deleteMediaData(pkgName, deleteList) {
            updateDataList()
        }
    }
    open fun onPageAttached() {}

    open fun onOrientationChanged() {}
    abstract fun updateDataList()
    private var animating = false


    abstract fun initRecyclerView()

    abstract fun loadPageData()

    fun bindEmptyPage() {
        emptyPage.updateForPageType(pageType)
    }

    /**
     * 刷新数据
     */
    open fun refreshData() {
        initRecyclerView()
        loadPageData()
    }

    open fun submitDataList(
        list: List<ViewData>,
        endCallback: () -> Unit = {},
    ) {
        val refreshList = ArrayList<ViewData>()
        // An empty input submits an empty list with no extra items, and postRefreshState then
        // shows the empty page. A non-empty input of [a, b] becomes [leading items..., a, b,
        // show-all button] with the default hooks.
        if (list.isNotEmpty()) {
            addLeadingItems(refreshList)
            refreshList.addAll(list)
            addTrailingItem(refreshList)
        }
        fileAdapter.submitList(refreshList) {
            postRefreshState(refreshCallback)
            endCallback.invoke()
        }
    }

    fun syncUpdateData(dataList: List<ViewData>) {
        submitDataList(dataList) {
            scrollToTop()
        }
    }

    open fun addLeadingItems(dataList: ArrayList<ViewData>) {
    }

    /**
     * By default a non-empty page ends with a show-all button tied to this page's type. Subclasses
     * can override this to change or drop it.
     */
    open fun addTrailingItem(dataList: ArrayList<ViewData>) {
        dataList.add(ShowAllButtonViewData(pageType))
    }

    open fun postRefreshState(refreshCallback: (Boolean, PageType) -> Unit) {
        // Posting delays the check until the RecyclerView's queued work runs. The empty page's
        // animation is started only when it is shown and stopped when it is hidden. Accessibility
        // on the list is turned off while the list is empty.
        recyclerView.post {
            if (fileAdapter.currentList.isEmpty()) {
                emptyPage.visibility = View.VISIBLE
                recyclerView.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO
                emptyPage.startAnimation()
                refreshCallback(false, pageType)
            } else {
                emptyPage.stopAnimation()
                emptyPage.visibility = View.INVISIBLE
                recyclerView.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
                refreshCallback(true, pageType)
            }
        }
    }

    fun scrollToTop() {
        // Jumps to the top only when the list is idle, so a drag or fling in progress is not cut
        // off.
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouching = false
            }
            else -> {}
        }
        // Only records whether a touch is in progress and returns false, so other handlers still
        // receive the event.
        return false
    }

    fun isTouching(): Boolean {
        return isTouching
    }

    var onEditPanelNullStatusForbidden: (ImageButton) -> Unit = {}
}
