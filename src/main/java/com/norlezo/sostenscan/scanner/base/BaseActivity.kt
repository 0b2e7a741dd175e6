package com.norlezo.sostenscan.scanner.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base screen of the scanner module: sets the layout that the screen provides, then builds its presenter, then
 * lets it prepare its views.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(provideContentViewId())
        initPresenter()
        prepare()
    }

    abstract fun prepare()

    abstract fun provideContentViewId(): Int

    abstract fun initPresenter()
}
