/*
 * Shows a set of article pages one at a time in a WebContentView, with a toolbar of per-page
 * actions, a bottom bar for paging and a sliding text-size panel. The page data arrives as a JSON
 * string in the shared ExtendedDataHolder and is parsed with Gson into webViewData, after which
 * onCreate wires up the web view, toolbar, text-size panel and bottom bar, in that order. Every
 * page change, whether from the next and previous buttons, the page browser or the start index,
 * goes through onCurrentSelectedIndexChanged. That method updates currentSelectedIndex, refreshes
 * the bottom bar and action buttons, applies metering and loads the page. Page index, sharing,
 * bookmarks, font size, login and metering are reported to Flutter through
 * ArticleSDKLauncher.channel, and the same channel is asked whether the current page is
 * bookmarked.
 */
package com.sollario.feedapp

import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat

import com.google.gson.Gson
import com.sollario.feedapp.gallery.GalleryActivity
import com.sollario.feedapp.models.WebViewData
import com.sollario.feedapp.models.WebViewPage
import com.sollario.feedapp.pageBrowser.PageBrowserFragment
import com.sollario.feedapp.pageBrowser.PageBrowserFragment.PageBrowserCallback
import com.sollario.feedapp.pageBrowser.PageBrowserFragment.PagePickerData
import com.sollario.feedapp.pageBrowser.PageBrowserFragment.PagePickerSection
import com.sollario.feedapp.utils.Utils

import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import org.json.JSONObject

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class WebViewFullSimple : AppCompatActivity() {
    /**
     * Must be assigned before any setup method runs; onCreate assigns it only when the holder's
     * map carries a webViewData string.
     */
    lateinit var webViewData: WebViewData
    /**
     * Zero-based position in webViewPages; it is changed only by onCurrentSelectedIndexChanged and
     * read by the bottom bar and the paging buttons.
     */
    var currentSelectedIndex = 0
    /**
     * Bookmark state of the page on screen. A bookmark tap flips it locally, and each isBookmarked
     * reply from the channel overwrites it.
     */
    var isCurrentItemSaved = false
    /**
     * Decides which way the next slide call animates. It is flipped as soon as the animation
     * starts, not when it ends.
     */
    var isTextSizePanelOpen = false

    /**
     * Grows or shrinks the panel's height between 0 and 250 dp over 400 ms. For example, at
     * density 2.0 it animates between 0 and 500 px.
     */
    fun slide(v: View) {
        val density = resources.displayMetrics.density
        if (!isTextSizePanelOpen) {
            val va = ValueAnimator.ofInt(0, (250 * density).roundToInt())
            va.duration = 400
            va.addUpdateListener { animation ->
                v.layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            va.start()
            isTextSizePanelOpen = true
        } else {
            val va = ValueAnimator.ofInt((250 * density).roundToInt(), 0)
            va.duration = 400
            va.addUpdateListener { animation ->
                v.layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            va.start()
            isTextSizePanelOpen = false
        }
    }

    // A screen diagonal of at least 7 inches counts as a tablet
    private val isTablet: Boolean
        get() {
            // Width and height in pixels are divided by the physical dpi to get inches. For
            // example, 1080/420 ≈ 2.57 and 1920/420 ≈ 4.57 give a diagonal of ≈ 5.24, so the
            // device is not treated as a tablet.
            val dm = applicationContext.resources.displayMetrics
            val x = dm.widthPixels / dm.xdpi
            val y = dm.heightPixels / dm.ydpi
            val diagonalInches = sqrt(x.toDouble().pow(2.0) + y.toDouble().pow(2.0))
            return diagonalInches >= 7
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only tablets follow the sensor; on other devices the orientation configured elsewhere is
        // left unchanged.
        if (isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        setContentView(R.layout.activity_web_view_full_simple)

        val extendedDataHolder = ExtendedDataHolder.getInstance()
        // Without a "data" extra, no setup runs and only the bare layout is shown.
        if (extendedDataHolder.hasExtra("data")) {
            val map = extendedDataHolder.getExtra("data") as HashMap<*, *>
            val webViewJSON = map["webViewData"] as String?
            if (webViewJSON != null) {
                // The string is parsed into a JSONObject and back before Gson reads it, so
                // malformed JSON fails here with a JSONException.
                webViewData = Gson().fromJson(JSONObject(webViewJSON).toString(), WebViewData::class.java)
            }

            // The views are wired up before the first page change. setupPageBrowser already draws
            // the bottom bar for index 0, and the call below then redraws it for the real start
            // index.
            setupWebView()
            setupToolbar()
            setupTextSizeDialog()
            setupPageBrowser()

            // The start page goes through the same path as any other page change, so it also sends
            // pageIndex, queries isBookmarked and counts metering.
            onCurrentSelectedIndexChanged(webViewData.webViewProperties.startIndex)
        }
    }

    private fun setupToolbar() {
        // Colours are hex strings without a leading '#'; the helpers add it, so "FF0000" is parsed
        // as "#FF0000".
        val backgroundColor = webViewData.webViewProperties.toolbarColor
        val iconColor = webViewData.webViewProperties.toolbarIconColor

        if (backgroundColor != null) {
            val toolbar2: Toolbar = findViewById(R.id.toolbar2)
            setBackgroundDrawableColor(toolbar2, R.drawable.toolbar, backgroundColor)
        }

        if (iconColor != null) {
            // Tinting goes through setDrawableTint, which does nothing for a null or empty colour.
            setDrawableTint(iconColor, findViewById(R.id.back))
            setDrawableTint(iconColor, findViewById(R.id.share))
            setDrawableTint(iconColor, findViewById(R.id.bookmark))
            setDrawableTint(iconColor, findViewById(R.id.textsize))
        }

        setSupportActionBar(findViewById(R.id.toolbar2))
        supportActionBar?.apply {
            // A configured colour is already on the toolbar; the plain drawable would replace it.
            if (TextUtils.isEmpty(backgroundColor)) setBackgroundDrawable(getDrawableCompat(R.drawable.toolbar))
            setDisplayShowHomeEnabled(false)
            title = ""
        }

        // The back arrow simply closes this activity.
        findViewById<ImageView>(R.id.back).apply {
            setImageDrawable(getDrawableCompat(R.drawable.back_arrow))
            setOnClickListener { finish() }
        }
    }

    /**
     * Runs on every page change and reattaches the click listeners, so share and bookmark send the
     * index of the page that was current when it last ran. Each of textSize, share and bookmark is
     * shown only if the page's actions list names it, and hidden with GONE otherwise.
     */
    private fun updateItemActions(index: Int) {
        val backgroundColor = webViewData.webViewProperties.toolbarColor
        val iconColor = webViewData.webViewProperties.toolbarIconColor
        val actions: ArrayList<String> = webViewData.webViewPages[index].actions
        if (actions.contains("textSize")) {
            findViewById<ImageView>(R.id.textsize).apply {
                visibility = View.VISIBLE
                setImageDrawable(getDrawableCompat(R.drawable.textsize))
                setOnClickListener {
                    slide(this@WebViewFullSimple.findViewById<LinearLayout>(R.id.view_textsize))
                }
            }
        } else {
            findViewById<ImageView>(R.id.textsize).visibility = View.GONE
        }

        if (actions.contains("share")) {
            findViewById<ImageView>(R.id.share).apply {
                visibility = View.VISIBLE
                setImageDrawable(getDrawableCompat(R.drawable.share))
                setOnClickListener {
                    // The page index is sent as a string, not as an int.
                    ArticleSDKLauncher.channel?.invokeMethod("shareArticle", index.toString())
                }
            }
        } else {
            findViewById<ImageView>(R.id.share).visibility = View.GONE
        }

        findViewById<TextView>(R.id.btnsave).setOnClickListener {
            slide(findViewById<LinearLayout>(R.id.view_textsize))
        }

        if (actions.contains("bookmark")) {
            // The bookmark icon's image is not set here; it comes from the isBookmarked reply or
            // from a tap.
            findViewById<ImageView>(R.id.bookmark).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // The state is flipped and drawn at once, before Flutter is told, without
                    // waiting for any result.
                    isCurrentItemSaved = !isCurrentItemSaved
                    setImageDrawable(getDrawableCompat(
                            if (isCurrentItemSaved) R.drawable.bookmarkactive else R.drawable.bookmarkinactive))
                    setDrawableTint(iconColor, this)
                    ArticleSDKLauncher.channel?.invokeMethod("bookmarkArticle", index.toString())
                }
            }
        } else {
            findViewById<ImageView>(R.id.bookmark).visibility = View.GONE
        }
    }

    private fun setupWebView() {
        // The handler receives links opened from the page content, together with the index of the
        // page they came from.
        findViewById<WebContentView>(R.id.webView).initialise(webViewData.webViewProperties, object : UrlHandler {
            override fun loadUrl(url: String, index: Int) {
                var fixedUrl = url
                val parsedUrl = Uri.parse(url)
                // Secure links to the configured portal host get the user token appended as a
                // "token" query parameter, even if one is already present.
                if (parsedUrl.scheme.equals("https", ignoreCase = true) &&
                        parsedUrl.host.equals("my.portal.example", ignoreCase = true)) {
                    fixedUrl = parsedUrl.buildUpon().appendQueryParameter("token", webViewData.webViewProperties.userToken).build().toString()
                }
                if (fixedUrl.startsWith("app://")) {
                    fixedUrl = fixedUrl.replace("app://", "")
                    if (fixedUrl == "login") {
                        ArticleSDKLauncher.channel?.invokeMethod("showLogin", true)
                        finish()
                    } else if (fixedUrl == "gallery") {
                        launchGallery(webViewData.webViewPages[index])
                    }
                } else {
                    val intent = Intent(applicationContext, webview::class.java)
                    // The activity is started from the application context rather than an
                    // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("url", fixedUrl)
                    ContextCompat.startActivity(applicationContext, intent, null)
                }
            }
        })
    }

    private fun setupPageBrowser() {
        // The bottom bar is always shown, but tapping its text opens the page browser only when
        // hasPageBrowser is set.
        findViewById<View>(R.id.page_control).visibility = View.VISIBLE
        if (webViewData.webViewProperties.hasPageBrowser) {
            findViewById<View>(R.id.page_control).findViewById<TextView>(R.id.bottombar_text).setOnClickListener {
                prepareAndShowPageBrowser(webViewData.webViewPages)
            }
        }

        // The buttons step by one and do no bounds checking; they stay in range only because
        // updatePageControl hides them at the ends.
        findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.next_button).setOnClickListener {
            onCurrentSelectedIndexChanged(currentSelectedIndex + 1)
        }

        findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.previous_button).setOnClickListener {
            onCurrentSelectedIndexChanged(currentSelectedIndex - 1)
        }

        val backgroundColor = webViewData.webViewProperties.toolbarColor
        val iconColor = webViewData.webViewProperties.toolbarIconColor
        // Bottom-bar colours are applied only when both the background and icon colours are
        // configured.
        if (backgroundColor != null && iconColor != null) {
            val iconColorInt = Color.parseColor("#$iconColor")
            setTextViewColor(findViewById<View>(R.id.page_control).findViewById(R.id.bottombar_text), iconColorInt)
            setTextViewColor(findViewById<View>(R.id.page_control).findViewById(R.id.next_button), iconColorInt)
            setTextViewColor(findViewById<View>(R.id.page_control).findViewById(R.id.previous_button), iconColorInt)
            setBackgroundDrawableColor(findViewById(R.id.page_control), R.drawable.bottombar, backgroundColor)
        }

        updatePageControl()
    }

    private fun prepareAndShowPageBrowser(webViewPages: ArrayList<WebViewPage>) {
        if (!webViewData.webViewProperties.hasPageBrowser) return

        // A LinkedHashMap groups pages by section in order of first appearance, and a null section
        // is a valid key. For example, pages in sections A, B, A give A:[0,2] and B:[1].
        val sections: MutableMap<String?, ArrayList<PagePickerData>> = LinkedHashMap()
        var count = 0
        for (page in webViewPages) {
            val sectionTitle = page.section
            if (!sections.containsKey(sectionTitle)) {
                sections[sectionTitle] = ArrayList()
            }

            // Fall back to the first gallery image when the page has no cover image
            var imageUrl = page.coverImage
            if (!Utils.isStringValid(imageUrl) && page.gallery != null && page.gallery.size > 0) {
                imageUrl = page.gallery[0].image
            }
            if (sections[sectionTitle] != null) {
                sections[sectionTitle]!!.add(PagePickerData(count, imageUrl, page.title, page.subtitle))
            }
            // count is the page's position in webViewPages, so the index stored in PagePickerData
            // can be passed straight to onCurrentSelectedIndexChanged.
            count++
        }

        val sectionList: MutableList<PagePickerSection> = ArrayList(sections.keys.size)
        for (key in sections.keys) {
            sectionList.add(PagePickerSection(key, sections[key]))
        }
        showPageBrowser(sectionList)
    }

    private fun updatePageControl() {
        // With 5 pages and index 4, the next button is hidden and the text reads "Page 5 of 5".
        val showNextButton = currentSelectedIndex < webViewData.webViewPages.size - 1
        val showPreviousButton = currentSelectedIndex > 0
        // INVISIBLE rather than GONE keeps the buttons' space, so the centred text does not shift.
        val nextButtonVisibility = if (showNextButton) View.VISIBLE else View.INVISIBLE
        val previousButtonVisibility = if (showPreviousButton) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.page_control).findViewById<TextView>(R.id.bottombar_text).text =
                "Page " + (currentSelectedIndex + 1) + " of " + webViewData.webViewPages.size
        findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.next_button).visibility = nextButtonVisibility
        findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.previous_button).visibility = previousButtonVisibility
    }

    private fun setupTextSizeDialog() {
        // Seek bar steps map to text size multipliers in 0.25 increments starting at 0.25
        val textSizeMult = webViewData.webViewProperties.textSizeMultiplier.toDouble()
        // toInt truncates, so a multiplier of 1.0 gives (1.0 - 0.25) / 0.25 = step 3, and 1.1 also
        // lands on step 3 because 3.4 truncates to 3.
        val seekbarValue = ((textSizeMult - 0.25) / 0.25).toInt()
        // Progress is set before the change listener is attached below, so the initial value does
        // not call updateTextSize or send updateFontSize over the channel.
        findViewById<CustomSeekBar>(R.id.seekBar).progress = seekbarValue

        findViewById<TextView>(R.id.btnsave).setOnClickListener {
            slide(findViewById<LinearLayout>(R.id.view_textsize))
        }

        findViewById<CustomSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so any later change to the progress also updates the view
            // and notifies Flutter.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Inverse of the mapping above: each step adds 0.25 to 0.25, so step 0 is 0.25,
                // step 3 is 1.0 and step 7 is 2.0.
                updateTextSize((0.25 + progress * 0.25).toFloat(), progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun updateTextSize(textSize: Float, step: Int) {
        findViewById<WebContentView>(R.id.webView).setTextSize(textSize)
        // Flutter receives the seek bar step, not the multiplier.
        ArticleSDKLauncher.channel?.invokeMethod("updateFontSize", step)
    }

    private fun onCurrentSelectedIndexChanged(index: Int) {
        currentSelectedIndex = index
        // pageIndex is sent as a map holding "index", whereas isBookmarked receives the bare int.
        val arguments: MutableMap<String, Any> = HashMap()
        arguments["index"] = index

        ArticleSDKLauncher.channel?.invokeMethod("pageIndex", arguments)

        // The reply arrives asynchronously; on an error or when the method is not implemented, the
        // previous bookmark state and icon stay as they were.
        ArticleSDKLauncher.channel?.invokeMethod("isBookmarked", index, object : MethodChannel.Result {
            override fun success(result: Any?) {
                if (result is Boolean) {
                    isCurrentItemSaved = result
                    if (isCurrentItemSaved) {
                        findViewById<ImageView>(R.id.bookmark).setImageDrawable(getDrawableCompat(R.drawable.bookmarkactive))
                    } else {
                        findViewById<ImageView>(R.id.bookmark).setImageDrawable(getDrawableCompat(R.drawable.bookmarkinactive))
                    }
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })

        // These steps read the currentSelectedIndex set above, and the page content is loaded
        // last.
        updatePageControl()
        checkMetering(index)
        updateItemActions(index)
        findViewById<WebContentView>(R.id.webView).update(index, webViewData.webViewPages[index])
    }

    private fun showPageBrowser(pages: List<PagePickerSection>) {
        // A browser item without data is ignored; otherwise it jumps to that page through the
        // usual page-change path.
        PageBrowserFragment.getInstance("Page Browser", pages, 0,
                object : PageBrowserCallback {
                    override fun onItemClicked(index: Int, data: PagePickerData?) {
                        if (data != null) {
                            onCurrentSelectedIndexChanged(data.index)
                        }
                    }
                })
                .show(supportFragmentManager, "PAGEBROWSER")
    }

    private fun launchGallery(webViewPage: WebViewPage) {
        val galleryIntent = Intent(applicationContext, GalleryActivity::class.java)
        // The page's gallery list is passed as a Serializable extra for GalleryActivity to read
        // under "galleryItems".
        galleryIntent.putExtra("galleryItems", webViewPage.gallery as Serializable?)
        startActivity(galleryIntent)
    }

    /**
     * A null or empty colour leaves the view untouched. Otherwise "#" is prepended, and
     * Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    fun setDrawableTint(color: String?, view: ImageView) {
        if (TextUtils.isEmpty(color)) {
            return
        }
        val parsedColor = Color.parseColor("#$color")
        // The tint is set on the ImageView itself, not on its drawable.
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(parsedColor))
    }

    fun getDrawableCompat(drawable: Int): Drawable {
        // The non-null assertion throws if the resource cannot be resolved.
        return AppCompatResources.getDrawable(applicationContext, drawable)!!
    }

    private fun setTextViewColor(textView: TextView, color: Int) {
        textView.setTextColor(color)
        // compoundDrawables always has four slots (start, top, end, bottom), and empty slots are
        // null. SRC_IN keeps each icon's shape but paints it in the text colour.
        for (drawable in textView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    private fun setBackgroundDrawableColor(view: View, drawable: Int, color: String) {
        if (TextUtils.isEmpty(color)) {
            return
        }

        var newDrawable = AppCompatResources.getDrawable(applicationContext, drawable)
        // The drawable is wrapped so DrawableCompat can tint it on every supported API level
        // before it becomes the background.
        newDrawable = DrawableCompat.wrap(newDrawable!!)
        DrawableCompat.setTint(newDrawable, Color.parseColor("#$color"))
        view.background = newDrawable
    }

    fun checkMetering(index: Int) {
        // Only a logged-out user viewing a metered page is counted. It runs on every page change,
        // so returning to a metered page counts again.
        if (webViewData.webViewProperties.loginState == "loggedout") {
            if (webViewData.webViewPages[index].accessLevel == "metered") {
                findViewById<WebContentView>(R.id.webView).startMeteringCount++
                ArticleSDKLauncher.channel?.invokeMethod("incrementMetering", true)
            }
        }
    }
}
