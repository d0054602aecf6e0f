/*
 * Measures as a square by reusing the width spec for the height, and records the last background
 * color, background resource and image resource passed to its setters so callers can read them
 * back. Each value stays 0 until its setter is first called and is not cleared when another setter
 * changes the drawable.
 */
package net.selvovex.relax.connecter.view.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class SquareImageView : AppCompatImageView {

    var backgroundColor = 0
        private set
    var imageResId = 0
        private set
    var backgroundImage = 0
        private set

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        this.backgroundColor = color
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        this.backgroundImage = resid
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        this.imageResId = resId
    }
}
