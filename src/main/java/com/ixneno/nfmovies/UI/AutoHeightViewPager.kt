/*
 * ViewPager whose height follows its tallest child. Each child is first measured with unbounded
 * height, and then the pager measures itself with that maximum as an exact height.
 */
package com.ixneno.nfmovies.UI

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.max

class AutoHeightViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxChildHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // UNSPECIFIED lets each child report its natural height instead of one limited by the
            // parent's height spec.
            child.measure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            maxChildHeight = max(maxChildHeight, child.measuredHeight)
        }

        // EXACTLY replaces the incoming height spec, so with no children the pager's height
        // becomes 0.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxChildHeight, View.MeasureSpec.EXACTLY))
    }
}
