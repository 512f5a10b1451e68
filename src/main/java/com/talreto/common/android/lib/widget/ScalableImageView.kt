/*
 * Places a drawable with a matrix chosen by a ScalableType, recomputed after every layout and on
 * setScalableType. updateImageMatrix measures the padded content area and the drawable's intrinsic
 * size. ImageMatrixCalculator turns those two sizes and the type into a Matrix. The types give
 * four behaviours: no transform, unscaled alignment, scale-to-cover with alignment, and a fit mode
 * that scales down only images too large for the frame. The scale always keeps the aspect ratio.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.talreto.common.android.lib.R
import kotlin.math.max
import kotlin.math.min

/**
 * A {@link android.widget.ImageView} subclass implements image scale and translation through the image matrix.
 */
class ScalableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Defines  scalable types of image
     */
    enum class ScalableType {
        NONE,

        LEFT_TOP,
        LEFT_CENTER,
        LEFT_BOTTOM,
        CENTER_TOP,
        CENTER_BOTTOM,
        RIGHT_TOP,
        RIGHT_CENTER,
        RIGHT_BOTTOM,

        LEFT_TOP_CROP,
        LEFT_CENTER_CROP,
        LEFT_BOTTOM_CROP,
        CENTER_TOP_CROP,
        CENTER_BOTTOM_CROP,
        RIGHT_TOP_CROP,
        RIGHT_CENTER_CROP,
        RIGHT_BOTTOM_CROP,

        START_INSIDE,
        END_INSIDE,
    }


    enum class Alignment {
        LEFT_TOP,
        LEFT_CENTER,
        LEFT_BOTTOM,
        CENTER_TOP,
        CENTER,
        CENTER_BOTTOM,
        RIGHT_TOP,
        RIGHT_CENTER,
        RIGHT_BOTTOM
    }


    /**
     * Read by every matrix computation; set from XML in init or through setScalableType.
     */
    private var scalableType = ScalableType.NONE


    init {
        if (attrs != null) {
            val arr = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0)
            arr?.let {
                // The XML value is used as an ordinal into ScalableType, so it must follow the
                // enum's declaration order.
                val index = arr.getInt(
                    R.styleable.scaleStyle_scalableType,
                    ScalableType.NONE.ordinal
                )
                arr.recycle()
                scalableType = ScalableType.values()[index]
                // The view switches to MATRIX only when attributes are present. Without them the
                // type stays NONE until setScalableType is called.
                scaleType = ImageView.ScaleType.MATRIX
            }
        }
    }


    private fun updateImageMatrix() {
        // Drawables without an intrinsic size report values such as -1, and views not yet laid out
        // have zero size. Both cases leave the current matrix as it is, which also keeps the
        // calculator's divisions well defined.
        val drawable = drawable ?: return
        val iWidth = drawable.intrinsicWidth
        val iHeight = drawable.intrinsicHeight
        if (iWidth <= 0 || iHeight <= 0) return


        // Padding is removed so alignment refers to the content box. A 120-wide view with 10
        // padding on each side gives a frame 100 wide.
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        if (viewWidth <= 0 || viewHeight <= 0) return


        val frame = Size(viewWidth, viewHeight)

        val content = Size(iWidth, iHeight)

        val matrix = ImageMatrixCalculator(frame, content).createMatrix(scalableType)
        // A null matrix only comes from a null type and leaves the view unchanged.
        matrix?.let { setImageMatrix(it) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs after every layout so the matrix follows size changes.
        updateImageMatrix()
    }

    /**
     * change scalable type
     *
     * @param scalableType image scalable type
     */
    fun setScalableType(scalableType: ScalableType) {
        // MATRIX is set first because ImageView applies an image matrix only in that scale type.
        scaleType = ImageView.ScaleType.MATRIX
        this.scalableType = scalableType
        updateImageMatrix()
    }

    class Size(private val width: Int, private val height: Int) {

        fun getWidth(): Int {
            return width
        }
        fun getHeight(): Int {
            return height
        }
    }

    /**
     * use to convert ScalableType variable to matrix
     */
    class ImageMatrixCalculator(private val viewSize: Size, private val imageSize: Size) {


        /**
         * Both sizes are assumed positive, as updateImageMatrix guarantees, because the crop and
         * fit scales divide by the image size.
         */
        fun createMatrix(type: ScalableType?): Matrix? {
            when (type) {
                ScalableType.NONE -> return createIdentityMatrix()
                ScalableType.LEFT_TOP -> return createAlignedMatrix(Alignment.LEFT_TOP)
                ScalableType.LEFT_CENTER -> return createAlignedMatrix(Alignment.LEFT_CENTER)
                ScalableType.LEFT_BOTTOM -> return createAlignedMatrix(Alignment.LEFT_BOTTOM)
                ScalableType.CENTER_TOP -> return createAlignedMatrix(Alignment.CENTER_TOP)
                ScalableType.CENTER_BOTTOM -> return createAlignedMatrix(Alignment.CENTER_BOTTOM)
                ScalableType.RIGHT_TOP -> return createAlignedMatrix(Alignment.RIGHT_TOP)
                ScalableType.RIGHT_CENTER -> return createAlignedMatrix(Alignment.RIGHT_CENTER)
                ScalableType.RIGHT_BOTTOM -> return createAlignedMatrix(Alignment.RIGHT_BOTTOM)

                ScalableType.LEFT_TOP_CROP -> return createCropMatrix(Alignment.LEFT_TOP)
                ScalableType.LEFT_CENTER_CROP -> return createCropMatrix(Alignment.LEFT_CENTER)
                ScalableType.LEFT_BOTTOM_CROP -> return createCropMatrix(Alignment.LEFT_BOTTOM)
                ScalableType.CENTER_TOP_CROP -> return createCropMatrix(Alignment.CENTER_TOP)
                ScalableType.CENTER_BOTTOM_CROP -> return createCropMatrix(Alignment.CENTER_BOTTOM)
                ScalableType.RIGHT_TOP_CROP -> return createCropMatrix(Alignment.RIGHT_TOP)
                ScalableType.RIGHT_CENTER_CROP -> return createCropMatrix(Alignment.RIGHT_CENTER)
                ScalableType.RIGHT_BOTTOM_CROP -> return createCropMatrix(Alignment.RIGHT_BOTTOM)

                ScalableType.START_INSIDE -> return createAutoTopLeft()
                ScalableType.END_INSIDE -> return createAutoBottomRight()
                null -> return null
            }
        }

        private fun createIdentityMatrix(): Matrix {
            val matrix = Matrix()
            // Scaling by 1 keeps the identity, so the image sits unscaled at the top-left.
            matrix.postScale(1f, 1f)
            return matrix
        }

        private fun createAlignedMatrix(alignment: Alignment): Matrix {
            val matrix = Matrix()
            // Aligned types never scale. Only a translation from applyAlignmentTranslation is
            // added.
            matrix.postScale(1f, 1f)
            applyAlignmentTranslation(matrix, alignment)
            return matrix
        }


        private fun createCropMatrix(alignment: Alignment): Matrix {

            val matrix = Matrix()
            // The larger scale makes the image cover the frame. For a 100x100 frame and a 200x100
            // image, the scales are 0.5 and 1, so 1 is used.
            val scale = max(computeHorizontalCropScale(), computeVerticalCropScale())
            matrix.postScale(scale, scale)
            // Exactly one axis overflows, and only that axis is shifted. If the width-fill scale
            // won, the height overflows. In the example the image width overflows, so a horizontal
            // shift is applied. Equal scales mean zero overflow, so the vertical shift is 0.
            if (computeHorizontalCropScale() == scale) {
                applyVerticalCropTranslation(matrix, scale, alignment)
            } else {
                applyHorizontalCropTranslation(matrix, scale, alignment)
            }

            return matrix
        }

        /**
         * 宽度撑满时的缩放比例
         */
        private fun  computeHorizontalCropScale() : Float {
            // Scale at which the image width equals the frame width.
            return viewSize.getWidth().toFloat() / imageSize.getWidth()
        }

        /**
         * 高度撑满时的缩放比例
         */
        private fun  computeVerticalCropScale() : Float {
            return viewSize.getHeight().toFloat() / imageSize.getHeight()
        }

        private fun createAutoTopLeft(): Matrix {
            return when {
                // An image that fits on both axes keeps its natural size at the top-left. A larger
                // one is scaled down by createFitTopLeft.
                imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight() ->
                    createAlignedMatrix(Alignment.LEFT_TOP)
                else -> createFitTopLeft()
            }
        }

        private fun createFitTopLeft(): Matrix {
            return createFitMatrix(Alignment.LEFT_TOP)
        }

        private fun createAutoBottomRight(): Matrix {
            return when {
                // Same test as createAutoTopLeft, but the image is anchored at the bottom-right.
                imageSize.getWidth() <= viewSize.getWidth() && imageSize.getHeight() <= viewSize.getHeight() ->
                    createAlignedMatrix(Alignment.RIGHT_BOTTOM)
                else -> createFitBottomRight()
            }
        }

        private fun createFitBottomRight(): Matrix {
            return createFitMatrix(Alignment.RIGHT_BOTTOM)
        }

        private fun createFitMatrix(alignment: Alignment): Matrix {
            val matrix = Matrix()
            // heightToWidthRatio holds the width-fill scale and widthToHeightRatio the height-fill
            // scale.
            val heightToWidthRatio = computeHorizontalCropScale()

            val widthToHeightRatio = computeVerticalCropScale()
            // The smaller scale fits the whole image. Here the crop translations get a negative
            // overflow and move the image into the free space. For a 100x200 frame and a 200x100
            // image, the scale is 0.5, so the image is 100x50. For bottom alignment deltaY is
            // 50-200=-150, which moves the image down by 150.
            val scale = min(heightToWidthRatio, widthToHeightRatio)
            matrix.postScale(scale, scale)
            if (heightToWidthRatio == scale) {
                applyVerticalCropTranslation(matrix, scale, alignment)
            } else {
                applyHorizontalCropTranslation(matrix, scale, alignment)
            }
            return matrix
        }

        private fun applyHorizontalCropTranslation(
            matrix: Matrix,
            scale: Float,
            alignment: Alignment
        ) {
            // deltaX is the scaled width beyond the frame. CENTER removes half of it and RIGHT all
            // of it. In the crop example that is 50 and 100. Left alignments leave the image at x
            // 0.
            val deltaX: Float
            when (alignment) {
                Alignment.LEFT_TOP, Alignment.LEFT_CENTER, Alignment.LEFT_BOTTOM -> return
                Alignment.CENTER_TOP, Alignment.CENTER, Alignment.CENTER_BOTTOM -> deltaX =
                    (scale * imageSize.getWidth() - viewSize.getWidth()) / 2
                Alignment.RIGHT_TOP, Alignment.RIGHT_CENTER, Alignment.RIGHT_BOTTOM -> deltaX =
                    scale * imageSize.getWidth() - viewSize.getWidth()
            }
            matrix.postTranslate(-deltaX, 0.toFloat())
        }

        private fun applyVerticalCropTranslation(
            matrix: Matrix,
            scale: Float,
            alignment: Alignment
        ) {
            // Vertical counterpart of the horizontal shift. Top alignments return without
            // translating.
            val deltaY: Float
            when (alignment) {
                Alignment.LEFT_TOP, Alignment.CENTER_TOP, Alignment.RIGHT_TOP -> return
                Alignment.LEFT_CENTER, Alignment.CENTER, Alignment.RIGHT_CENTER -> deltaY =
                    (scale * imageSize.getHeight() - viewSize.getHeight()) / 2
                Alignment.LEFT_BOTTOM, Alignment.CENTER_BOTTOM, Alignment.RIGHT_BOTTOM -> deltaY =
                    scale * imageSize.getHeight() - viewSize.getHeight()
            }
            matrix.postTranslate(0.toFloat(), -deltaY)
        }

        private fun applyAlignmentTranslation(matrix: Matrix, alignment: Alignment) {
            // Offsets use the unscaled image size. For a 200x100 image in a 100x100 frame, CENTER
            // gives deltaX 50 and deltaY 0. A smaller image gives negative deltas, which push it
            // right or down. Division by a float keeps half-pixel offsets.
            var deltaX: Float
            var deltaY: Float
            when (alignment) {
                Alignment.LEFT_TOP -> {
                    deltaX = 0.toFloat()
                    deltaY = 0.toFloat()
                }
                Alignment.LEFT_CENTER -> {
                    deltaX = 0.toFloat()
                    deltaY = (imageSize.getHeight() - viewSize.getHeight()) / 2.toFloat()
                }
                Alignment.LEFT_BOTTOM -> {
                    deltaX = 0.toFloat()
                    deltaY = (imageSize.getHeight() - viewSize.getHeight()).toFloat()
                }
                Alignment.CENTER_TOP -> {
                    deltaX = (imageSize.getWidth() - viewSize.getWidth()) / 2.toFloat()
                    deltaY = 0.toFloat()
                }
                Alignment.CENTER -> {
                    deltaX = (imageSize.getWidth() - viewSize.getWidth()) / 2.toFloat()
                    deltaY = (imageSize.getHeight() - viewSize.getHeight()) / 2.toFloat()
                }
                Alignment.CENTER_BOTTOM -> {
                    deltaX = (imageSize.getWidth() - viewSize.getWidth()) / 2.toFloat()
                    deltaY = (imageSize.getHeight() - viewSize.getHeight()).toFloat()
                }
                Alignment.RIGHT_TOP -> {
                    deltaX = (imageSize.getWidth() - viewSize.getWidth()).toFloat()
                    deltaY = 0.toFloat()
                }
                Alignment.RIGHT_CENTER -> {
                    deltaX = (imageSize.getWidth() - viewSize.getWidth()).toFloat()
                    deltaY = (imageSize.getHeight() - viewSize.getHeight()) / 2.toFloat()
                }
                Alignment.RIGHT_BOTTOM -> {
                    deltaX = (imageSize.getWidth() - viewSize.getWidth()).toFloat()
                    deltaY = (imageSize.getHeight() - viewSize.getHeight()).toFloat()
                }
            }
            matrix.postTranslate(-deltaX, -deltaY)
        }
    }
}
