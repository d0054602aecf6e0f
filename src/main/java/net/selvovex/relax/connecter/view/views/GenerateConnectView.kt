/*
 * An image view that records its image, background color and background resource as they are set,
 * so its type can be worked out from the image later. getCurrentType looks up imageResId in
 * imageToTypeMap and returns 0 if it is unmapped. toEntity builds an entity from that type's
 * images, with the same type as the correct one.
 */
package net.selvovex.relax.connecter.view.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class GenerateConnectView : AppCompatImageView, IConnectView {
    /**
     * Updated only through setImageResource; images set by other setters leave it unchanged.
     */
    var imageResId: Int = 0
        private set
    var backgroundColor: Int = 0
        private set
    var backgroundImage: Int = 0
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        backgroundColor = color
    }

    override fun getCurrentType(): Int {
        return ConnectEntity.imageToTypeMap[imageResId] ?: 0
    }

    override fun toEntity(): ConnectEntity? {
        val imagesForType = ConnectEntity.getImagesForType(getCurrentType())
        return ConnectEntity(imagesForType, getCurrentType())
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        backgroundImage = resid
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        imageResId = resId
    }
}
