/*
 * A ConstraintLayout-based button that inflates a layout holding a progress bar, a status label
 * and a subtitle, then restyles them by status code. Callers first register a map from status
 * codes to ProgressStatusBean styles with setProgressStatusList. setButtonStatus then looks up the
 * code and applies the style's text colors, background and progress drawable together. It
 * remembers the code only when a style was found. Progress, label text and subtitle are set
 * independently of the status.
 */
package com.galtator.appmarket.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galtator.appmarket.R
import com.galtator.appmarket.util.gone
import com.galtator.appmarket.util.visible

open class ProgressButton : ConstraintLayout {

    private lateinit var pbCurrentProgress: ProgressBar
    private lateinit var tvProgressStatus: TextView
    private lateinit var tvSubtitle: TextView

    /**
     * Each of the three constructors runs the same inflate-then-bind steps, attaching the layout
     * to this view. The lateinit fields can be used only after this, and the layout must contain
     * all three ids.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress_button, this, true)
        pbCurrentProgress = findViewById(R.id.current_progress)
        tvProgressStatus = findViewById(R.id.progress_status)
        tvSubtitle = findViewById(R.id.progress_subtitle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress_button, this, true)
        pbCurrentProgress = findViewById(R.id.current_progress)
        tvProgressStatus = findViewById(R.id.progress_status)
        tvSubtitle = findViewById(R.id.progress_subtitle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress_button, this, true)
        pbCurrentProgress = findViewById(R.id.current_progress)
        tvProgressStatus = findViewById(R.id.progress_status)
        tvSubtitle = findViewById(R.id.progress_subtitle)
    }

    open fun setProgress(progress: Float, animate: Boolean = false, isDownload: Boolean? = true) {
        // The float is truncated toward zero, so 42.9 becomes 42. animate is passed straight to
        // ProgressBar.setProgress(int, boolean).
        pbCurrentProgress.setProgress(progress.toInt(), animate)
    }

    fun setProgressVisibility(visibility: Int) {
        pbCurrentProgress.setVisibility(visibility)
    }

    private var mProgressBackground: Drawable? = null

    private var mProgressDrawable: Drawable? = null

    private var mCurrentProgress = 0F

    fun setButtonStatus(status: Int) {
        // If no map was registered or the status has no entry, bean is null and nothing changes,
        // including currentStatus.
        val bean = mCurrentProgressStatusBean?.get(status)
        if (bean != null) {
            tvProgressStatus.setTextColor(bean.textColor)
            tvSubtitle.setTextColor(bean.subtitleTextColor)
            setBackground(bean.background)
            pbCurrentProgress.setProgressDrawable(bean.progressDrawable)
            mCurrentStatus = status
        }
    }

    private var mCurrentStatus = 0
    private var mCurrentProgressStatusBean: MutableMap<Int, ProgressStatusBean>? = null

    /**
     * Reads 0 until setButtonStatus succeeds with a registered status.
     */
    val currentStatus get() = mCurrentStatus

    fun setProgressStatusList(progressStateList: MutableMap<Int, ProgressStatusBean>) {
        // The map is kept by reference, so later edits by the caller change what setButtonStatus
        // finds.
        mCurrentProgressStatusBean = progressStateList
    }

    fun setSubtitle(subtitle: CharSequence?) {
        // Both null and an empty string hide the subtitle; a non-empty value shows it and replaces
        // its text.
        if (subtitle.isNullOrEmpty()) {
            tvSubtitle.gone()
        } else {
            tvSubtitle.visible()
            tvSubtitle.text = subtitle
        }
    }

    fun setText(text: CharSequence?) {
        tvProgressStatus.text = text
    }

    private var mTitle: CharSequence? = null

    private var mSubtitle: CharSequence? = null

    /**
     * One visual style per status. Both color state lists are required, while either drawable may
     * be null and is passed on as is.
     */
    class ProgressStatusBean(
        val textColor: ColorStateList,
        val subtitleTextColor: ColorStateList,
        val background: Drawable?,
        val progressDrawable: Drawable?,
    )
}
