/*
 * Shows a captured document image, lets the user crop or enhance it, and reads a bank name, a CUIT
 * and an eight-digit series number from the accepted image by OCR. The button handlers only
 * forward to CropPresenter; the presenter reads the views through the ICropView.Proxy getters at
 * the end and calls back into setResult(Bitmap) with the final image. setResult runs text
 * recognition, applies three independent regex passes to the joined text, saves the image to
 * MediaStore, and returns everything to the calling activity. The bank lookup depends on
 * mCodeBanksMap being filled by buildCodeBanks in prepare before any result arrives.
 */
package com.norlezo.sostenscan.scanner.crop

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextRecognizer
import com.norlezo.sostenscan.scanner.R
import com.norlezo.sostenscan.scanner.base.BaseActivity
import com.norlezo.sostenscan.scanner.processor.mIsCheck
import com.norlezo.sostenscan.scanner.scan.ScanActivity
import com.norlezo.sostenscan.scanner.view.PaperRectangle
import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

class CropActivity : BaseActivity(), ICropView.Proxy {

    /**
     * Set by initPresenter, so it must run before prepare or any click; otherwise this lateinit
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: CropPresenter
    /**
     * Maps a five-character bank code to a display name; starts empty and is refilled by
     * buildCodeBanks.
     */
    private var mCodeBanksMap = HashMap<String, String>()

    override fun prepare() {
        // Cropping swaps btnCrop for btnAccept, so accepting is only offered after a crop has been
        // requested.
        findViewById<Button>(R.id.btnCrop).setOnClickListener {
            mPresenter.crop()
            findViewById<Button>(R.id.btnCrop).visibility = View.GONE
            findViewById<Button>(R.id.btnAccept).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.enhance).setOnClickListener {
            mPresenter.enhance()
        }
        findViewById<ImageButton>(R.id.proceed).setOnClickListener {
            mPresenter.send()
        }
        findViewById<Button>(R.id.btnAccept).setOnClickListener {
            mPresenter.send()
        }
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // Cancel starts a fresh ScanActivity and finishes this one, so nothing is returned to
            // the caller.
            startActivity(Intent(applicationContext, ScanActivity::class.java))
            finish()
        }

        buildCodeBanks()

        // An automatic crop happens only when the caller flagged a detected document and the
        // shared mIsCheck flag is false. The buttons then end in the same state as after a manual
        // crop.
        if (intent.getBooleanExtra("ISDETECTED", false) && !mIsCheck) {
            mPresenter.crop()
            cropButton.visibility = View.GONE
            acceptButton.visibility = View.VISIBLE
        }
    }


    override fun provideContentViewId(): Int = R.layout.activity_crop

    override fun initPresenter() {
        mPresenter = CropPresenter(this, this)
    }

    /**
     * Saves the bitmap to the device gallery under the title IMAGE_ followed by the current time
     * in milliseconds, and parses the path string returned by insertImage into a Uri.
     */
    fun imageUri(inContext: Context, inImage: Bitmap): Uri
    {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "IMAGE_" + System.currentTimeMillis(), null)
        return Uri.parse(path)
    }

    /**
     * Called with the final image. OCR is run on a rotated copy, while the unrotated original is
     * what gets saved and returned.
     */
    override fun setResult(image: Bitmap) {

        val matrix = Matrix()
        // A negative angle in postRotate turns the copy 90 degrees counterclockwise before text
        // recognition.
        matrix.postRotate(-90f)
        val rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)

        val textRecognizer = TextRecognizer.Builder(applicationContext).build()
        val imageFrame = Frame.Builder()
            .setBitmap(rotatedBitmap)                 // your image bitmap
            .build()

        val textBlocks = textRecognizer.detect(imageFrame)
        // The recognizer is released right after the single detect call, because it is not reused.
        textRecognizer.release()
        var extractedText = ""
        var CUIT = ""
        var serie = ""
        var bank = ""

        try{
            // Block texts are concatenated with no separator, so the last word of one block runs
            // straight into the first word of the next.
            for (i in 0 until textBlocks.size()) {
                val tBlock = textBlocks.get(textBlocks.keyAt(i))
                val text = tBlock.getValue()
                extractedText += text
            }
            Log.e("ERROR", "OCR Detected Text: $extractedText")

            try {
                // Looks for a digit followed by a hyphen and treats the three characters ending at
                // that digit as a bank code. For example, in "BANCO 017-" the match "7-" gives
                // "017", which becomes the key "00017".
                val p = Pattern.compile("[0-9]-")
                val m = p.matcher(extractedText)
                while (m.find()) {
                    Log.e("Start index: ", m.start().toString())
                    Log.e(" End index: ", m.end().toString())
                    Log.e(" Found: ", m.group())

                    // A match that starts before index 2 would make start - 2 negative, so it is
                    // skipped.
                    if (m.start() < 2) continue
                    // Código de banco: los tres caracteres que terminan en el dígito previo al guion
                    val bankCode = extractedText.substring(m.start() - 2, m.end() - 1)
                        .replace("\n", "").replace("\r", "")
                        .replace(" ", "")

                    // The code must parse as a number and, after the "00" prefix, exist in the
                    // map. The first hit stops the loop, and bank stays empty if nothing matches.
                    if (bankCode.isNotEmpty() &&  isNumeric(bankCode)) {
                        val validBank = isValidBank("00$bankCode")
                        if (validBank != null) {
                            bank = validBank
                            break
                        }
                    }
                }
            }catch(e:Exception){
                bank = ""
            }

            try {
                // The greedy .* stays on one line and takes the last space in that line that is
                // followed by 11 letters, digits or underscores. Hyphenated numbers therefore only
                // match if eleven such characters appear together.
                val r = Pattern.compile("CUI.* [a-zA-Z_0-9]{11}")
                val m2 = r.matcher(extractedText)

                if (m2.find()) {
                    Log.e("Start index: ", m2.start().toString())
                    Log.e(" End index: ", m2.end().toString())
                    Log.e(" Found: ", m2.group())

                    // Letters that OCR often confuses with digits are mapped to them. For example,
                    // "CUIT 3O712345678" becomes "CUIT30712345678", and the digit filter then
                    // leaves "30712345678".
                    val cuit =  extractedText.substring(m2.start(), m2.end())
                        .uppercase()
                        .replace("\n", "").replace("\r", "")
                        .replace(" ", "")
                        .replace("B", "6")
                        .replace("?", "7")
                        .replace("D", "0")
                        .replace("O", "0")
                        .replace("S", "5")
                        .replace("E", "3")
                        .replace("L", "6")
                        .replace("&", "6")

                    var cuitFiltrado = cuit

                    // 🔸 Si empieza con "6" y tiene más de 11 caracteres, eliminar el "6"
                    if (cuitFiltrado.startsWith("6") && cuitFiltrado.length > 11) {
                        cuitFiltrado = cuitFiltrado.substring(1)
                    }

                    // 🔸 Filtrar solo dígitos
                    cuitFiltrado = cuitFiltrado.filter { it.isDigit() }

                    // 🔸 Si después del filtrado empieza con "6" y sigue teniendo más de 11, elimino un dígito más
                    if (cuitFiltrado.startsWith("6") && cuitFiltrado.length > 11) {
                        cuitFiltrado = cuitFiltrado.substring(1)
                    }

                    // Fewer than 11 digits leaves CUIT empty. Otherwise only the last 11 digits
                    // are kept.
                    if (cuitFiltrado.length < 11 || cuitFiltrado.isEmpty() || !isNumeric(cuitFiltrado)) {
                        CUIT = ""
                    } else {
                        CUIT = cuitFiltrado.takeLast(11)
                    }
                } else {
                    CUIT = ""
                }
            }catch(e:Exception){
                CUIT = ""
            }


            try {
                // Takes the first run of eight consecutive digits anywhere in the text. That run
                // can be the beginning of a longer number, for example the first eight digits of
                // the CUIT.
                val r1 = Pattern.compile("[0-9]{8}")
                val m1 = r1.matcher(extractedText)
                while (m1.find()) {
                    Log.e("Start index: ", m1.start().toString())
                    Log.e(" End index: ", m1.end().toString())
                    Log.e(" Found: ", m1.group())

                    serie = extractedText.substring(m1.start(), m1.end())
                        .replace("\n", "").replace("\r", "")
                        .replace(" ", "")


                    // The whitespace removal cannot change a match of [0-9]{8}, so the loop always
                    // breaks on the first match.
                    if (serie.isNotEmpty() && isNumeric(serie)) {
                        break
                    }
                }
            }catch(e:Exception){
                serie = ""
            }



        }catch(e:Exception){
            serie = ""
            bank = ""
        }

        val intent = Intent()
        // Each field is an empty string when it was not found, so the caller can test for
        // emptiness rather than for a missing extra.
        intent.putExtra("IMAGE", imageUri(applicationContext, image))
        intent.putExtra("BANK", bank)
        intent.putExtra("SERIE", serie)
        intent.putExtra("CUIT", CUIT)
        setResult(RESULT_OK, intent)



        finish()
    }

    fun isNumeric(str: String): Boolean {
        return try {
            str.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * Returns the bank name for the code, or null when the code is not in the map.
     */
    private fun isValidBank(bank: String): String? {
        return mCodeBanksMap[bank]
    }

    /**
     * Replaces the map with a new one each time it runs, so repeated calls never leave stale
     * entries.
     */
    private fun buildCodeBanks() {
        mCodeBanksMap = HashMap()
        mCodeBanksMap["00007"] = "GALICIA"
        mCodeBanksMap["00011"] = "NACION"
        mCodeBanksMap["00014"] = "PROVINCIA"
        mCodeBanksMap["00015"] = "BANK OF CHINA"
        mCodeBanksMap["00016"] = "CITIBANK"
        mCodeBanksMap["00017"] = "BBVA"
        mCodeBanksMap["00018"] = "MUFG"
        mCodeBanksMap["00020"] = "CORDOBA"
        mCodeBanksMap["00027"] = "SUPERVIELLE"
        mCodeBanksMap["00029"] = "CIUDAD"
        mCodeBanksMap["00034"] = "PATAGONIA"
        mCodeBanksMap["00044"] = "HIPOTECARIO"
        mCodeBanksMap["00045"] = "SAN JUAN"
        mCodeBanksMap["00060"] = "TUCUMAN"
        mCodeBanksMap["00065"] = "ROSARIO"
        mCodeBanksMap["00072"] = "SANTANDER"
        mCodeBanksMap["00083"] = "CHUBUT"
        mCodeBanksMap["00086"] = "SANTA CRUZ"
        mCodeBanksMap["00093"] = "LA PAMPA"
        mCodeBanksMap["00094"] = "CORRIENTES"
        mCodeBanksMap["00097"] = "NEUQUÉN"
        mCodeBanksMap["00143"] = "BRUBANK"
        mCodeBanksMap["00147"] = "INTERFINANZAS"
        mCodeBanksMap["00150"] = "HSBC"
        mCodeBanksMap["00165"] = "JPMORGAN"
        mCodeBanksMap["00191"] = "CREDICOOP"
        mCodeBanksMap["00198"] = "VALORES"
        mCodeBanksMap["00247"] = "ROELA"
        mCodeBanksMap["00254"] = "MARIVA"
        mCodeBanksMap["00259"] = "ITAU"
        mCodeBanksMap["00262"] = "BANK OF AMERICA"
        mCodeBanksMap["00266"] = "BNP"
        mCodeBanksMap["00268"] = "TIERRA DEL FUEGO"
        mCodeBanksMap["00269"] = "URUGUAY"
        mCodeBanksMap["00277"] = "SAENZ"
        mCodeBanksMap["00281"] = "MERIDIAN"
        mCodeBanksMap["00285"] = "MACRO"
        mCodeBanksMap["00299"] = "COMAFI"
        mCodeBanksMap["00300"] = "INVERSION"
        mCodeBanksMap["00301"] = "PIANO"
        mCodeBanksMap["00305"] = "JULIO SOCIEDAD ANONIMA"
        mCodeBanksMap["00309"] = "RIOJA SOCIEDAD ANONIMA UNIPERSONAL"
        mCodeBanksMap["00310"] = "DEL SOL"
        mCodeBanksMap["00311"] = "DEL CHACO"
        mCodeBanksMap["00312"] = "VOII"
        mCodeBanksMap["00315"] = "FORMOSA"
        mCodeBanksMap["00319"] = "CMF"
        mCodeBanksMap["00321"] = "SANTIAGO DEL ESTERO"
        mCodeBanksMap["00322"] = "INDUSTRIAL"
        mCodeBanksMap["00330"] = "SANTA FE"
        mCodeBanksMap["00331"] = "CETELEM"
        mCodeBanksMap["00332"] = "SERVICIOS FINANCIEROS"
        mCodeBanksMap["00336"] = "BRADESCO"
        mCodeBanksMap["00338"] = "SERVICIOS Y TRANSACCIONES"
        mCodeBanksMap["00339"] = "RCI BANQUE"
        mCodeBanksMap["00340"] = "BACS"
        mCodeBanksMap["00341"] = "MASVENTAS"
        mCodeBanksMap["00384"] = "WILOBANK"
        mCodeBanksMap["00386"] = "ENTRE RÍOS"
        mCodeBanksMap["00389"] = "COLUMBIA"
        mCodeBanksMap["00426"] = "BICA"
        mCodeBanksMap["00431"] = "COINAG"
        mCodeBanksMap["00432"] = "BANCO DE COMERCIO"
        mCodeBanksMap["44059"] = "FORD CREDIT"
        mCodeBanksMap["44077"] = "COMPAÑIA FINANCIERA ARGENTINA"
        mCodeBanksMap["44088"] = "VOLKSWAGEN"
        mCodeBanksMap["44090"] = "CORDIAL"
        mCodeBanksMap["44092"] = "FCA"
        mCodeBanksMap["44093"] = "GPAT"
        mCodeBanksMap["44094"] = "BENZ"
        mCodeBanksMap["44095"] = "ROMBO"
        mCodeBanksMap["44096"] = "JOHN DEERE"
        mCodeBanksMap["44098"] = "PSA FINANCE"
        mCodeBanksMap["44099"] = "TOYOTA"
        mCodeBanksMap["44100"] = "FINANDINO"
        mCodeBanksMap["45056"] = "MONTEMAR"
        mCodeBanksMap["45072"] = "TRANSATLANTICA"
        mCodeBanksMap["65203"] = "CAJA DE CREDITO"
    }

    /**
     * Each of these Proxy getters calls findViewById again on every access instead of caching the
     * view.
     */
    override val acceptButton: Button
        get() = findViewById(R.id.btnAccept)
    override val cancelButton: Button
        get() = findViewById(R.id.btnCancel)
    override val cropButton: Button
        get() = findViewById(R.id.btnCrop)
    /**
     * Set by the launching activity; the extra defaults to false when it is absent.
     */
    override val isFromCamera: Boolean
        get() = intent.getBooleanExtra("ISFROMCAMERA", false)
    override val paper: ImageView
        get() = findViewById(R.id.paper)
    override val paperRect: PaperRectangle
        get() = findViewById(R.id.paper_rect)
    override val croppedPaper: ImageView
        get() = findViewById(R.id.picture_cropped)
}
