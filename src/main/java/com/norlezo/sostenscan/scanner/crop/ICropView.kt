package com.norlezo.sostenscan.scanner.crop

import android.graphics.Bitmap
import android.widget.Button
import android.widget.ImageView
import com.norlezo.sostenscan.scanner.view.PaperRectangle

interface ICropView {

    /** What the crop presenter needs from its screen. */
    interface Proxy {
        fun setResult(image: Bitmap)
        val acceptButton: Button
        val cancelButton: Button
        val cropButton: Button
        val isFromCamera: Boolean
        val paper: ImageView
        val paperRect: PaperRectangle
        val croppedPaper: ImageView
    }
}
