/*
 * Grid layout manager that chooses its span count by dividing the available space by a column
 * width. The constructors take the width in pixels, while setUnconvertedColumnWidth converts it
 * from dp. Any change sets a flag, and onLayoutChildren recomputes spanCount only when the column
 * width or the view size changed and all sizes are positive. It then runs the normal layout.
 */
package com.ixneno.nfmovies.UI

import android.content.Context
import android.util.TypedValue

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridAutoFitLayoutManager : GridLayoutManager {
    private var mColumnWidth = 0f
    private var mWidth = 0
    private var mColumnWidthChanged = true
    private var mWidthChanged = true
    private var mContext: Context
    private var mSpanCount = 1
    private val defaultColumnWidthDp = 200f

    /**
     * Converts dp to pixels, using 200dp instead when the given width is zero or negative.
     */
    private fun checkedColumnWidth(context: Context, columnWidth: Float): Float {
        if (columnWidth <= 0) {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                defaultColumnWidthDp, context.resources.displayMetrics
            )
        } else {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                columnWidth, context.resources.displayMetrics
            )
        }
    }

    private fun setColumnWidth(newColumnWidth: Float) {
        if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
            // Stores one more than the given value; for example, 300 is stored as 301.
            mColumnWidth = newColumnWidth  + 1
            mColumnWidthChanged = true
        }
    }

    fun setUnconvertedColumnWidth(newColumnWidthDp: Float) {
        val checked: Float = checkedColumnWidth(mContext, newColumnWidthDp)
        setColumnWidth(checked)
    }
    val currentSpanCount: Int
        get() = mSpanCount

    constructor(context: Context, columnWidthPx: Float) : super(context, 1) {
        mContext = context
        setColumnWidth(columnWidthPx)
    }

    constructor(
        context: Context,
        columnWidthPx: Float,
        orientation: Int,
        reverseLayout: Boolean
    ) : super(context, 1, orientation, reverseLayout) {
        mContext = context
        setColumnWidth(columnWidthPx)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Records the width so that a resize triggers a span recount.
        if (width != mWidth) {
            mWidthChanged = true
            mWidth = width
        }

        // Skips the recount while the view is unmeasured or when no positive column width was ever
        // set.
        if ((mColumnWidthChanged || mWidthChanged) && mColumnWidth > 0 && width > 0 && height > 0) {
            val totalSpace = if (orientation == RecyclerView.VERTICAL) {
                (width - paddingRight - paddingLeft)
            } else {
                (height - paddingTop - paddingBottom)
            }
            // Truncates to whole spans with a minimum of 1. For example, 1080 px of space over 301
            // px columns gives 3.58, so 3 spans; space narrower than one column still gives 1.
            mSpanCount = 1.0F.coerceAtLeast(totalSpace / mColumnWidth).toInt()
            this.spanCount = mSpanCount
            mColumnWidthChanged = false
            mWidthChanged = false
        }
        super.onLayoutChildren(recycler, state)
    }
}
