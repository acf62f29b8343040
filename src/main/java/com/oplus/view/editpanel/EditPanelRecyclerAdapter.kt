/*
 * Turns a flat list of title and app-label entries into a grid. The layout resource id doubles as
 * the view type, titles fill a whole row and app labels take one span. On each bind the adapter
 * asks the add-state provider whether an app label is already added. It then hands the item, image
 * handler, item spacing and animation flag list to the view holder, and passes the click listener
 * to each holder it creates.
 */
package com.oplus.view.editpanel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.smartsidebar.R
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import com.oplus.view.interfaces.IAddStateProvider
import java.util.ArrayList

class EditPanelRecyclerAdapter(
    val mData: List<TitleLabelData>,
    private val addStateProvider: IAddStateProvider,
    private val itemSpace: Int,
    private val needItemAnimate:ArrayList<Boolean>,
    private val onClickListener: (Int) -> Boolean
) : RecyclerView.Adapter<EditPanelRecyclerViewHolder>() {
    
    override fun getItemCount(): Int = mData.size
    
    override fun getItemId(position: Int): Long {
        // Ids come from the text hash, so two entries with equal text get the same id.
        return mData[position].text.hashCode().toLong()
    }
    
    override fun getItemViewType(position: Int): Int {
        return if(mData[position] is AppLabelData){
            R.layout.coloros_ep_icon_label_edit
        }else{
            //Title
            if(position == 0){
                //First Title
                R.layout.coloros_ep_item_view_title_first
            }else{
                R.layout.coloros_ep_item_view_title
            }
        }
    }
    
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        // The lookup is installed only for a grid manager: each app label takes one cell and
        // anything else spans the full row, e.g. all 6 cells when spanCount is 6.
        if(layoutManager is GridLayoutManager){
            layoutManager.spanSizeLookup = object :GridLayoutManager.SpanSizeLookup(){
                override fun getSpanSize(position: Int): Int {
                    return if(getItemViewType(position) == R.layout.coloros_ep_icon_label_edit){
                        1
                    }else{
                        layoutManager.spanCount
                    }
                }
            }
        }
    }
    
    override fun onBindViewHolder(holder: EditPanelRecyclerViewHolder, position: Int) {
        val item = mData[position]
        // Titles are never treated as added; only app labels query the provider by key.
        val added = (item is AppLabelData) && addStateProvider.isAdded(item.key)
        holder.bind(item, added, ImageDataHandleImpl,itemSpace,needItemAnimate)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditPanelRecyclerViewHolder {
        return EditPanelRecyclerViewHolder(
            LayoutInflater.from(App.sContext)
                .inflate(viewType, parent, false), onClickListener
        )
    }
    
}
