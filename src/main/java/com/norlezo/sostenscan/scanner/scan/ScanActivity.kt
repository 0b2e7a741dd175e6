package com.norlezo.sostenscan.scanner.scan

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.norlezo.sostenscan.scanner.R
import com.norlezo.sostenscan.scanner.crop.CropActivity
import com.norlezo.sostenscan.scanner.processor.SourceManager
import com.norlezo.sostenscan.scanner.processor.findPaperCorners
import com.norlezo.sostenscan.scanner.processor.mIsCheck

/**
 * Takes a picture with the device's camera, finds the paper in it and opens CropActivity on it; the crop's result
 * (IMAGE, BANK, SERIE, CUIT) goes back to whoever started the scan. "ISCHECK" marks the paper as a cheque.
 */
class ScanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        if (intent.hasExtra("ISCHECK")) {
            mIsCheck = intent.getBooleanExtra("ISCHECK", false)
        }
        findViewById<Button>(R.id.btnShut).setOnClickListener { takePicture() }
        if (savedInstanceState == null) {
            takePicture()
        }
    }

    private fun takePicture() {
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAMERA) {
            val picture = data?.extras?.get("data") as? Bitmap
            if (resultCode != RESULT_OK || picture == null) return
            val corners = findPaperCorners(picture)
            SourceManager.pic = picture
            SourceManager.corners = corners
            val crop = Intent(this, CropActivity::class.java)
            crop.putExtra("ISDETECTED", corners != null)
            crop.putExtra("ISFROMCAMERA", true)
            startActivityForResult(crop, REQUEST_CROP)
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    companion object {
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_CROP = 2
    }
}
