package com.norlezo.sostenscan.scanner.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.view.View
import com.norlezo.sostenscan.scanner.processor.SourceManager

/**
 * Crops the paper out of the scanned picture along the four corners of the screen's PaperRectangle, straightening
 * its perspective, can make the result easier to read, and hands it to the screen.
 */
class CropPresenter(val context: Context, val iCropView: ICropView.Proxy) {

    private val picture: Bitmap? = SourceManager.pic
    private var cropped: Bitmap? = null
    private var enhanced: Bitmap? = null

    init {
        iCropView.paper.setImageBitmap(picture)
        iCropView.paperRect.onCorners(SourceManager.corners, picture?.width ?: 0, picture?.height ?: 0)
    }

    fun crop() {
        val pic = picture ?: return
        val c = iCropView.paperRect.getCorners()
        val width = ((distance(c[0], c[1]) + distance(c[3], c[2])) / 2).coerceAtLeast(1f)
        val height = ((distance(c[0], c[3]) + distance(c[1], c[2])) / 2).coerceAtLeast(1f)
        val matrix = Matrix()
        matrix.setPolyToPoly(
            floatArrayOf(c[0].x, c[0].y, c[1].x, c[1].y, c[2].x, c[2].y, c[3].x, c[3].y), 0,
            floatArrayOf(0f, 0f, width, 0f, width, height, 0f, height), 0, 4
        )
        val out = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(pic, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        cropped = out
        enhanced = null
        show(out)
    }

    /** Grey levels with their contrast raised, on the cropped paper. */
    fun enhance() {
        val base = cropped ?: return
        val contrast = 1.6f
        val shift = (1 - contrast) * 128
        val colors = ColorMatrix().apply { setSaturation(0f) }
        colors.postConcat(ColorMatrix(floatArrayOf(
            contrast, 0f, 0f, 0f, shift,
            0f, contrast, 0f, 0f, shift,
            0f, 0f, contrast, 0f, shift,
            0f, 0f, 0f, 1f, 0f)))
        val out = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(base, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(colors) })
        enhanced = out
        show(out)
    }

    fun send() {
        if (cropped == null) crop()
        val result = enhanced ?: cropped ?: return
        iCropView.setResult(result)
    }

    private fun show(image: Bitmap) {
        iCropView.paper.visibility = View.GONE
        iCropView.paperRect.visibility = View.GONE
        iCropView.croppedPaper.setImageBitmap(image)
        iCropView.croppedPaper.visibility = View.VISIBLE
    }

    private fun distance(a: PointF, b: PointF) = Math.hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble()).toFloat()
}
