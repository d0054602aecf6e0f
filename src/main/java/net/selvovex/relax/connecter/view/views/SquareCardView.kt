/*
 * Makes a CardView square by passing the width spec as both width and height specs, so its height
 * is measured under the same constraint as its width and the parent's height spec is ignored.
 */
package net.selvovex.relax.connecter.view.views

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

class SquareCardView : CardView {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
