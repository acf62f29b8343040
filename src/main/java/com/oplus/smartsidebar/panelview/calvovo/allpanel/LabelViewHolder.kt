/*
 * Holds a label row in the all-apps list; all its behaviour comes from BaseAllAppViewHolder.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import android.view.View

import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAllAppViewHolder

class LabelViewHolder(itemView: View, viewType: ViewType) : BaseAllAppViewHolder(itemView, viewType)
