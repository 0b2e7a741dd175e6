package com.norlezo.sostenscan.scanner.processor

import android.graphics.Bitmap
import android.graphics.PointF

/** Set from the scan's "ISCHECK" extra: a cheque is never cropped without the user. */
var mIsCheck: Boolean = false

/** The picture being scanned and the paper's corners found in it, handed from the scan to the crop screen. */
object SourceManager {
    var pic: Bitmap? = null
    var corners: List<PointF>? = null
}

/**
 * Finds the four corners of a sheet of paper that stands out lighter than its background: the picture is read on
 * a coarse grid, split into light and dark at the mean of the darkest and lightest tenth of its grey levels, and
 * the light points furthest to each corner are taken as top-left, top-right, bottom-right and bottom-left.
 * Returns null when no light shape covering between a tenth and nineteen twentieths of the picture is found.
 */
fun findPaperCorners(picture: Bitmap): List<PointF>? {
    val step = maxOf(1, maxOf(picture.width, picture.height) / 200)
    val cols = picture.width / step
    val rows = picture.height / step
    if (cols < 2 || rows < 2) return null
    val grey = IntArray(cols * rows)
    for (r in 0 until rows) for (c in 0 until cols) {
        val p = picture.getPixel(c * step, r * step)
        grey[r * cols + c] = ((p shr 16 and 0xff) * 30 + (p shr 8 and 0xff) * 59 + (p and 0xff) * 11) / 100
    }
    val sorted = grey.sortedArray()
    val threshold = (sorted[sorted.size / 10] + sorted[sorted.size * 9 / 10]) / 2
    if (sorted[sorted.size * 9 / 10] - sorted[sorted.size / 10] < 32) return null
    var light = 0
    val best = arrayOfNulls<PointF>(4)
    val score = FloatArray(4) { Float.NEGATIVE_INFINITY }
    for (r in 0 until rows) for (c in 0 until cols) {
        if (grey[r * cols + c] <= threshold) continue
        light++
        val x = (c * step).toFloat()
        val y = (r * step).toFloat()
        val scores = floatArrayOf(-x - y, x - y, x + y, y - x)
        for (i in 0 until 4) if (scores[i] > score[i]) {
            score[i] = scores[i]
            best[i] = PointF(x, y)
        }
    }
    val share = light.toFloat() / grey.size
    if (share < 0.1f || share > 0.95f) return null
    return best.map { it!! }
}
