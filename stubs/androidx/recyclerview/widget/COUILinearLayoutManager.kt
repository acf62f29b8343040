// Stand-in for the COUI UI kit's linear layout manager (androidx.recyclerview.widget.COUILinearLayoutManager).
package androidx.recyclerview.widget

import android.content.Context

open class COUILinearLayoutManager @JvmOverloads constructor(
    context: Context, orientation: Int = RecyclerView.VERTICAL, reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout)
