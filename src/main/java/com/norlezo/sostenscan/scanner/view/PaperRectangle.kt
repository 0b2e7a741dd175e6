package com.norlezo.sostenscan.scanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Drawn over the picture: the paper's four corners (top-left, top-right, bottom-right, bottom-left) joined by
 * lines. A finger moves the corner nearest to it. Corners are kept in the picture's own coordinates; the picture
 * is shown fitted and centred in a view of the same size as this one.
 */
class PaperRectangle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val linePaint = Paint().apply {
        color = Color.rgb(0, 170, 255)
        style = Paint.Style.STROKE
        strokeWidth = 6f
        isAntiAlias = true
    }
    private val cornerPaint = Paint().apply {
        color = Color.rgb(0, 170, 255)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private var corners = mutableListOf<PointF>()
    private var picWidth = 1
    private var picHeight = 1
    private var moving = -1

    /** Shows the given corners of a picture of the given size; without corners, a frame inset from its edges. */
    fun onCorners(found: List<PointF>?, width: Int, height: Int) {
        picWidth = maxOf(1, width)
        picHeight = maxOf(1, height)
        corners = (found ?: listOf(
            PointF(width * 0.1f, height * 0.1f), PointF(width * 0.9f, height * 0.1f),
            PointF(width * 0.9f, height * 0.9f), PointF(width * 0.1f, height * 0.9f)
        )).map { PointF(it.x, it.y) }.toMutableList()
        invalidate()
    }

    /** The corners as they stand now, in the picture's coordinates. */
    fun getCorners(): List<PointF> = corners.map { PointF(it.x, it.y) }

    private fun scale() = minOf(width / picWidth.toFloat(), height / picHeight.toFloat())
    private fun offsetX() = (width - picWidth * scale()) / 2
    private fun offsetY() = (height - picHeight * scale()) / 2

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (corners.size != 4) return
        val s = scale()
        val path = Path()
        corners.forEachIndexed { i, p ->
            val x = offsetX() + p.x * s
            val y = offsetY() + p.y * s
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            canvas.drawCircle(x, y, 20f, cornerPaint)
        }
        path.close()
        canvas.drawPath(path, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (corners.size != 4) return false
        val s = scale()
        val x = ((event.x - offsetX()) / s).coerceIn(0f, picWidth.toFloat())
        val y = ((event.y - offsetY()) / s).coerceIn(0f, picHeight.toFloat())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> moving = corners.indices.minByOrNull { Math.hypot((corners[it].x - x).toDouble(), (corners[it].y - y).toDouble()) } ?: -1
            MotionEvent.ACTION_MOVE -> if (moving >= 0) {
                corners[moving] = PointF(x, y)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> moving = -1
        }
        return true
    }
}
