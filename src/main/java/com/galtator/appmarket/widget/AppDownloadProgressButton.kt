/*
 * Turns the generic ProgressButton into a download-and-install button whose colours, drawables,
 * progress visibility and label follow a DownloadStatus. Each constructor registers a style table,
 * keyed by DownloadStatus ordinal, and then selects UNDOWNLOAD. Callers move the button between
 * states with setStatus, which picks the style entry, shows or hides the progress and sets the
 * label. They report progress with setProgress, which caps the value at 99, writes a percentage
 * label and re-applies the current style key. In DOWNLOADING and EXTRACTING, setStatus leaves the
 * label untouched, so the text there comes from setProgress.
 */
package com.galtator.appmarket.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet

import androidx.core.content.res.ResourcesCompat

import com.galtator.appmarket.R
import com.galtator.appmarket.util.DownloadStatus

import kotlin.math.min

/**
 * The three constructors follow the usual View constructor set and each builds the same style
 * table, so a change to one state's look has to be repeated in all three to keep buttons created
 * in code and from XML alike.
 */
class AppDownloadProgressButton : ProgressButton {
    constructor(context: Context) : super(context) {
        // Seven states get entries. UNDOWNLOAD and PENDING use white colours with
        // shape_download_btn_bg. DOWNLOADING and PAUSE use the theme colour with null in the third
        // slot. FINISH, INSTALLING and INSTALLED use white with download_shape_round_47b2f8. Every
        // entry shares the download_layer_list_progress drawable in the last slot. Keys are enum
        // ordinals, the same key setStatus passes to setButtonStatus, so both sides stay in step
        // if the enum is reordered.
        setProgressStatusList(
            mutableMapOf(
                DownloadStatus.UNDOWNLOAD.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_download_btn_bg, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.PENDING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_download_btn_bg, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.DOWNLOADING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.PAUSE.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.FINISH.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.INSTALLING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.INSTALLED.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                )
            )
        )
        // Runs after setProgressStatusList so that the UNDOWNLOAD entry is already registered when
        // setStatus looks it up; the button therefore starts with its progress hidden and the
        // download label shown.
        setStatus(DownloadStatus.UNDOWNLOAD)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Same table as the one-argument constructor. ResourcesCompat.getDrawable is called again
        // for every entry, so each state of each button gets its own Drawable objects rather than
        // one instance shared between them.
        setProgressStatusList(
            mutableMapOf(
                DownloadStatus.UNDOWNLOAD.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_download_btn_bg, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.PENDING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_download_btn_bg, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.DOWNLOADING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.PAUSE.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.FINISH.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.INSTALLING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.INSTALLED.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                )
            )
        )
        // As in the first constructor, the initial status is applied only after the table exists,
        // since setStatus depends on the entry for UNDOWNLOAD being present.
        setStatus(DownloadStatus.UNDOWNLOAD)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Third copy of the table. defStyleAttr is only forwarded to the base class and has no
        // effect on these hard-coded colours and drawables.
        setProgressStatusList(
            mutableMapOf(
                DownloadStatus.UNDOWNLOAD.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_download_btn_bg, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.PENDING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_download_btn_bg, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.DOWNLOADING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.PAUSE.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    ColorStateList.valueOf(getResources().getColor(R.color.theme_color, context.theme)),
                    null,
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.FINISH.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.INSTALLING.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                ),
                DownloadStatus.INSTALLED.ordinal to ProgressStatusBean(
                    ColorStateList.valueOf(Color.WHITE),
                    ColorStateList.valueOf(Color.WHITE),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_shape_round_47b2f8, context.theme),
                    ResourcesCompat.getDrawable(resources, R.drawable.download_layer_list_progress, context.theme),
                )
            )
        )
        // Leaves a freshly styled button in the UNDOWNLOAD state, with progress hidden and the
        // download label.
        setStatus(DownloadStatus.UNDOWNLOAD)
    }

    /**
     * isDownload only chooses the label prefix. True gives the downloading text, while false and
     * null both fall through to the extracting text.
     */
    override fun setProgress(progress: Float, animate: Boolean, isDownload: Boolean?) {
        // Only an upper bound is applied, so the value reaching the base class never exceeds 99,
        // while negative values pass through unchanged. For example, 100.0 becomes 99.0 and 37.5
        // stays 37.5.
        super.setProgress(min(progress, 99f), animate, isDownload)
        // The label is the localized prefix, a colon, the whole percent truncated by toInt and
        // capped at 99, then a percent sign. For example, 42.7 gives "…:42%" and 150.0 gives
        // "…:99%". It is rewritten on every call whatever the current status is, so a late
        // progress update replaces a label set by setStatus.
        setText(
            resources.getString(
                if (isDownload == true)
                    R.string.downloading
                else R.string.extracting
            ) + ":" + min(progress.toInt(), 99) + "%"
        )
        // Passes currentStatus, held by the base class, back to setButtonStatus so the style entry
        // stays the one already chosen; a progress update never switches state on its own.
        setButtonStatus(currentStatus)
    }

    /**
     * Call this to change state; for states that show a percentage, call setProgress afterwards to
     * fill in the label.
     */
    fun setStatus(status: DownloadStatus) {
        // The style entry is selected by ordinal, matching the keys the constructors registered.
        setButtonStatus(status.ordinal)
        // Every listed branch except DOWNLOADING and EXTRACTING sets a label. Any other
        // DownloadStatus value falls to the empty else, which changes only the style key and
        // leaves visibility and text as they were.
        when(status) {
            DownloadStatus.UNDOWNLOAD -> {
                // Progress is hidden in the idle state, so the button shows only the download
                // label.
                setProgressVisibility(GONE)
                setText(resources.getString(R.string.download))
            }

            // Pending keeps the progress hidden, because no percentage is reported yet.
            DownloadStatus.PENDING -> {
                setProgressVisibility(GONE)
                setText(resources.getString(R.string.pending))
            }

            // Both statuses share one branch: progress becomes visible, and no text is set, so the
            // previous label stays until setProgress writes the percentage.
            DownloadStatus.DOWNLOADING , DownloadStatus.EXTRACTING -> {
                setProgressVisibility(VISIBLE)
            }

            // Unlike the other non-progress states, PAUSE keeps the progress visible so the
            // partial amount remains on screen, and it replaces the percentage with the pause
            // label.
            DownloadStatus.PAUSE -> {
                setProgressVisibility(VISIBLE)
                setText(resources.getString(R.string.pause))
            }

            // Progress is hidden again and the label switches to install.
            DownloadStatus.FINISH -> {
                setProgressVisibility(GONE)
                setText(resources.getString(R.string.install))
            }

            // The installing state keeps the progress hidden and shows the installing label.
            DownloadStatus.INSTALLING -> {
                setProgressVisibility(GONE)
                setText(resources.getString(R.string.installing))
            }

            // The final listed state hides progress and shows the open_app label.
            DownloadStatus.INSTALLED -> {
                setProgressVisibility(GONE)
                setText(resources.getString(R.string.open_app))
            }

            else -> {}
        }
    }
}
