// Stand-in for the icon UI library's icon-pack pieces (com.oplus.uxicon.ui.ui): the task that loads
// a batch of an icon pack's icons (FetchIconListTask), the pager with one page per icon pack
// (IconPackPagerAdapter) and the icon grid of a page (IconListAdapter).
package com.oplus.uxicon.ui.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import iconpack.IconPack.ComponentKey
import iconpack.IconPackLoader
import java.lang.ref.WeakReference

/** Loads the icons of [keys] from [packName], a batch from the given start index, for [page]. */
class FetchIconListTask(
    context: Context?,
    private val packName: String,
    private val callback: FetchIconsCallback?,
    private val keys: List<ComponentKey>?,
    private val page: Int
) : AsyncTask<Int, Void, Map<ComponentKey, Drawable>>() {
    private val contextRef = WeakReference(context)

    fun interface FetchIconsCallback {
        fun onIconsFetched(drawables: Map<ComponentKey, @JvmSuppressWildcards Drawable>?, page: Int)
    }

    override fun doInBackground(vararg start: Int?): Map<ComponentKey, Drawable> {
        val context = contextRef.get() ?: return emptyMap()
        val all = keys ?: IconPackLoader.loadIconPackItems(context, packName)
        val from = (start.firstOrNull() ?: 0).coerceIn(0, all.size)
        val result = LinkedHashMap<ComponentKey, Drawable>()
        for (key in all.subList(from, minOf(all.size, from + BATCH))) {
            if (isCancelled) break
            IconPackLoader.loadPackDrawable(context, packName, key)?.let { result[key] = it }
        }
        return result
    }

    override fun onPostExecute(result: Map<ComponentKey, Drawable>) {
        callback?.onIconsFetched(result, page)
    }

    companion object {
        const val BATCH = 24
    }
}

/** The icon grid of one pack; a tap chooses the icon. */
class IconListAdapter : RecyclerView.Adapter<IconListAdapter.Holder>() {
    private val items = ArrayList<Pair<ComponentKey, Drawable>>()
    var chooseListener: ItemChooseListener? = null

    fun interface ItemChooseListener {
        fun onItemChoose(key: ComponentKey, drawable: Drawable)
    }

    class Holder(val icon: ImageView) : RecyclerView.ViewHolder(icon)

    /** Adds the icons not shown yet; gives the index of the first added one. */
    fun addIcons(icons: Map<ComponentKey, Drawable>): Int {
        val start = items.size
        icons.forEach { (key, drawable) -> if (items.none { it.first == key }) items.add(key to drawable) }
        return start
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = (56 * parent.resources.displayMetrics.density).toInt()
        return Holder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (key, drawable) = items[position]
        holder.icon.setImageDrawable(drawable)
        holder.icon.setOnClickListener { chooseListener?.onItemChoose(key, drawable) }
    }

    override fun getItemCount() = items.size
}

/** One page per icon pack; scrolling to the end of a page asks for more icons. */
class IconPackPagerAdapter : RecyclerView.Adapter<IconPackPagerAdapter.Page>() {
    /** The refresh layout of the page shown last. */
    @JvmField
    var swipeRefreshLayout: UxSwipeRefreshLayout? = null
    private var loadMoreListener: LoadMoreListener? = null
    private var chooseListener: IconListAdapter.ItemChooseListener? = null
    private var count = 0
    private val pageAdapters = HashMap<Int, IconListAdapter>()

    fun interface LoadMoreListener {
        fun onLoadMore(position: Int)
    }

    class Page(val refresh: UxSwipeRefreshLayout, val list: RecyclerView) : RecyclerView.ViewHolder(refresh)

    fun setLoadMoreListener(listener: LoadMoreListener) {
        loadMoreListener = listener
    }

    fun setItemChooseListener(listener: IconListAdapter.ItemChooseListener) {
        chooseListener = listener
        pageAdapters.values.forEach { it.chooseListener = listener }
    }

    fun setItemCount(count: Int) {
        this.count = count
        notifyDataSetChanged()
    }

    private fun adapterOf(page: Int) = pageAdapters.getOrPut(page) { IconListAdapter().also { it.chooseListener = chooseListener } }

    fun setIconData(icons: Map<ComponentKey, Drawable>, page: Int) {
        val adapter = adapterOf(page)
        val start = adapter.addIcons(icons)
        adapter.notifyItemRangeInserted(start, adapter.itemCount - start)
    }

    /** Shows that more icons are loading after [start] on [page]. */
    fun insertLoadedItems(start: Int, page: Int) {
        adapterOf(page).notifyItemRangeChanged(start, 0)
    }

    /** Shows the icons fetched after [start] on [page]. */
    fun insertFetchedItems(start: Int, page: Int) {
        val adapter = adapterOf(page)
        if (start < adapter.itemCount) adapter.notifyItemRangeChanged(start, adapter.itemCount - start)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Page {
        val list = RecyclerView(parent.context).apply { layoutManager = GridLayoutManager(parent.context, 5) }
        val refresh = UxSwipeRefreshLayout(parent.context, null).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(list)
        }
        return Page(refresh, list)
    }

    override fun onBindViewHolder(holder: Page, position: Int) {
        val adapter = adapterOf(position)
        holder.list.adapter = adapter
        swipeRefreshLayout = holder.refresh
        holder.list.clearOnScrollListeners()
        holder.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    swipeRefreshLayout = holder.refresh
                    loadMoreListener?.onLoadMore(adapter.itemCount - 1)
                }
            }
        })
    }

    override fun getItemCount() = count
}
