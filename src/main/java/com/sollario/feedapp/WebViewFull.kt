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
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.sollario.feedapp.gallery.GalleryActivity
import com.sollario.feedapp.models.WebViewData
import com.sollario.feedapp.models.WebViewPage
import com.sollario.feedapp.pageBrowser.PageBrowserFragment
import com.sollario.feedapp.utils.Utils

import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import kotlin.math.pow
import kotlin.math.roundToInt

import org.json.JSONObject

class WebViewFull : AppCompatActivity() {
    private lateinit var myPagerAdapter: MyPagerAdapter
    lateinit var webViewData: WebViewData

    /**
     * Bookmark state of the current page. The `isBookmarked` reply on each page change sets it,
     * and the bookmark button flips it.
     */
    var isSaved = false

    /**
     * Page most recently handled by `updateCurrentSelectedPage`, starting at `startIndex`;
     * metering compares new positions against it.
     */
    private var index = 0
    /**
     * Tracks whether the text-size panel is expanded, so `toggleTextSizePanel` knows which way to
     * animate.
     */
    private var isTextSizePanelOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set orientation for tablet.
        if (isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        setContentView(R.layout.activity_web_view_full)
        val data = ExtendedDataHolder.getInstance()
        // With no "data" extra, none of the setup runs and the activity shows only its bare
        // layout.
        if (data.hasExtra("data")) {
            val dataExtra = data.getExtra("data") as HashMap<String, String>
            dataExtra["webViewData"]?.let{
                // The stored string is re-serialised through `JSONObject` before Gson maps it onto
                // `WebViewData`.
                val json = JSONObject(it).toString()
                webViewData = Gson().fromJson(json, WebViewData::class.java)}
            index = webViewData.webViewProperties.startIndex
            // The pager is set up first because the later steps read `myPagerAdapter`, for example
            // its `count` in `updatePageControl`.
            setupViewPager()
            setupToolbar()
            setupSeekbar()
            setupPageBrowser()
            // Here the position equals `index`, so this first call refreshes the UI and bookmark
            // state without counting metering again.
            updateCurrentSelectedPage(webViewData.webViewProperties.startIndex)
        }
    }

    /**
     Helper function to setup Toolbar
     * */
    private fun setupToolbar(){
        val bgColor = webViewData.webViewProperties.toolbarColor
        val btnColor = webViewData.webViewProperties.toolbarIconColor
        // Icons and the toolbar background are tinted only when both colours are configured;
        // colours are hex strings without '#', such as "1A2B3C".
        if (bgColor != null && btnColor != null) {
            setDrawableTint(btnColor, findViewById<ImageView>(R.id.back))
            setDrawableTint(btnColor, findViewById<ImageView>(R.id.share))
            setDrawableTint(btnColor, findViewById<ImageView>(R.id.bookmark))
            setDrawableTint(btnColor, findViewById<ImageView>(R.id.textsize))
            setBackgroundDrawableColor(findViewById<Toolbar>(R.id.toolbar2), R.drawable.toolbar, bgColor)
        }
        setSupportActionBar(findViewById(R.id.toolbar2))
        val actionBar = supportActionBar
        if (actionBar != null) {
            // A configured colour is already on the toolbar; the plain drawable would replace it.
            if (TextUtils.isEmpty(bgColor) || btnColor == null) actionBar.setBackgroundDrawable(getDrawableCompat(R.drawable.toolbar))
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.title = ""
        }
        val imgBack = findViewById<ImageView>(R.id.back)
        imgBack.setImageDrawable(getDrawableCompat(R.drawable.back_arrow))
        imgBack.setOnClickListener {
            finish()
        }
    }

    /**
     Helper function to setup Actions Items[TextSize,Share,Bookmark]
     * */
    private fun updateItemActions(position: Int){
        // Runs on every page selection and sets new click listeners each time, so each button acts
        // on the page at `position`.
        val bgColor = webViewData.webViewProperties.toolbarColor
        val btnColor = webViewData.webViewProperties.toolbarIconColor
        val actions = webViewData.webViewPages[position].actions
        if (actions.contains("textSize")) {
            val imgTextSize = findViewById<ImageView>(R.id.textsize)
            imgTextSize.visibility = View.VISIBLE
            imgTextSize.contentDescription = "Open Text Size Picker"
            imgTextSize.setImageDrawable(getDrawableCompat(R.drawable.textsize))
            imgTextSize.setOnClickListener {
                toggleTextSizePanel()
            }
        } else {
            val imgTextSize = findViewById<ImageView>(R.id.textsize)
            imgTextSize.visibility = View.GONE
        }
        if (actions.contains("share")) {
            val imgShare = findViewById<ImageView>(R.id.share)
            imgShare.visibility = View.VISIBLE
            imgShare.setImageDrawable(getDrawableCompat(R.drawable.share))
            imgShare.setOnClickListener{
                ArticleSDKLauncher.channel?.invokeMethod("shareArticle", position.toString())
            }
        } else {
            val imgShare = findViewById<ImageView>(R.id.share)
            imgShare.visibility = View.GONE
        }

        // The save button inside the text-size panel toggles it, which closes the panel when it is
        // open.
        findViewById<TextView>(R.id.btnsave).setOnClickListener{ toggleTextSizePanel() }
        if (actions.contains("bookmark")) {
            val imgSave = findViewById<ImageView>( R.id.bookmark)
            imgSave.visibility = View.VISIBLE
            imgSave.contentDescription = if (isSaved) "Remove Bookmark Button" else "Add Bookmark Button"
            // Flutter gets "removeArticle" or "saveArticle" with the page position, and the
            // description then names the opposite action for the next tap.
            imgSave.setOnClickListener {
                val img: Int
                val method: String
                val description: String
                if (isSaved) {
                    img = R.drawable.bookmarkinactive
                    method = "removeArticle"
                    description = "Add Bookmark Button"
                } else {
                    img = R.drawable.bookmarkactive
                    method = "saveArticle"
                    description = "Remove Bookmark Button"
                }
                ArticleSDKLauncher.channel?.invokeMethod(method, position.toString())
                // The icon is swapped only when toolbar colours are set; otherwise only the
                // description and `isSaved` change here.
                if (bgColor != null && btnColor != null) {
                    imgSave.setImageDrawable(getDrawableCompat(img))
                    setDrawableTint(btnColor, findViewById(R.id.bookmark))
                }
                imgSave.contentDescription = description
                isSaved = !isSaved
            }
        } else {
            val imgSave = findViewById<ImageView>( R.id.bookmark)
            imgSave.visibility = View.GONE
        }
    }

    /**
     * Treats a device as a tablet when its physical diagonal is at least 7 inches. For example,
     * 1200 px at 200 xdpi gives 6 in and 1600 px at 200 ydpi gives 8 in, so sqrt(36 + 64) = 10 and
     * the result is true.
     */
    private fun isTablet(): Boolean {
        val dm = applicationContext.resources.displayMetrics
        val screenWidth = dm.widthPixels / dm.xdpi
        val screenHeight = dm.heightPixels / dm.ydpi
        return Math.sqrt((screenWidth.toDouble().pow(2.0) + screenHeight.toDouble().pow(2.0))) >= 7
    }

    private fun setupViewPager() {
        myPagerAdapter = MyPagerAdapter()
        myPagerAdapter.setWebViewPages(webViewData.webViewPages)
        // The adapter receives every display and metering setting before it is attached to the
        // pager.
        myPagerAdapter.setLoginState(webViewData.webViewProperties.loginState)
        myPagerAdapter.setFontsData(webViewData.webViewProperties.fontsData)
        myPagerAdapter.setMaxMeteringPages(webViewData.webViewProperties.meteringMaxCount)
        myPagerAdapter.setStartMeteringCount(webViewData.webViewProperties.meteringStartCount)
        myPagerAdapter.setTextSizeMultipler(webViewData.webViewProperties.textSizeMultiplier)

        myPagerAdapter.setHandlerInterface(object : UrlHandler {
            override fun loadUrl(url: String, index: Int) {
                // URLs on the account host over https get the user's token as a "token" query
                // parameter. All other URLs pass through unchanged.
                val url = if (isAccountUrl(url))
                    Uri.parse(url).buildUpon().appendQueryParameter("token", webViewData.webViewProperties.userToken).build().toString()
                else
                    url

                if (url.startsWith("app://")) {
                    val path = url.replace("app://", "")
                    if (path == "login") {
                        ArticleSDKLauncher.channel?.invokeMethod("showLogin", true)
                        finish()
                    } else if (path == "gallery") {
                        // Open the gallery of the page
                        this@WebViewFull.webViewData.webViewPages[index].let {
                            this@WebViewFull.launchGallery(it)
                        }
                    }
                } else {
                    // The activity starts from the application context, so
                    // `FLAG_ACTIVITY_NEW_TASK` is needed.
                    ContextCompat.startActivity(applicationContext,
                        Intent(this@WebViewFull.applicationContext, webview::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            putExtra("url", url)
                        },null
                    )
                }
            }
        })

        findViewById<ViewPager>(R.id.viewpager).adapter = myPagerAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                updateCurrentSelectedPage(position)
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The start page is counted for metering here, once; `updateCurrentSelectedPage` skips it
        // because the position equals `index`.
        checkMetering(index)
        myPagerAdapter.setStartIndex(index)
        findViewById<ViewPager>(R.id.viewpager).currentItem = index
        updateItemActions(index)
        myPagerAdapter.notifyDataSetChanged()

    }

    private fun setupSeekbar() {
        val multiplier = webViewData.webViewProperties.textSizeMultiplier.toDouble()
        // Maps the multiplier to seekbar steps of 0.25, starting at 0.25. A multiplier of 1.0
        // gives (1.0 − 0.25) / 0.25 = 3, and `onProgressChanged` maps step 3 back to 3 × 0.25 +
        // 0.25 = 1.0. A value of 0.6 truncates to step 1, which is 0.5.
        val startProgress = (multiplier - 0.25) / 0.25
        findViewById<CustomSeekBar>(R.id.seekBar).progress = startProgress.toInt()
        // The listener is attached after the initial progress is set, so setting the start value
        // does not call `updateTextSize`.
        findViewById<CustomSeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    updateTextSize(((progress * 0.25) + 0.25).toFloat(), progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
    }

    /**
     * Stores the new multiplier on the adapter, then runs the page script `multiplyFontSize` in
     * each WebView held in `containers` and logs its result.
     */
    private fun updateTextSize(textSize: Float, step: Int) {
        myPagerAdapter.setTextSizeMultipler(textSize)
        val size = myPagerAdapter.containers.size()
        for (i in 0 until size) {
            try {
                myPagerAdapter.containers.get(myPagerAdapter.containers.keyAt(i))
                    .evaluateJavascript("multiplyFontSize(" + textSize + ")", ValueCallback<String> { result -> Log.d(
                        "TEXTSIZE",
                        "" + result
                    ) })
            } catch (e: Exception) {

            }
        }
        // Flutter receives the seekbar step (0, 1, 2…), not the float multiplier.
        ArticleSDKLauncher.channel?.invokeMethod("updateFontSize", step)
    }

    /**
     Helper function to setup BottomBar
     * */
    private fun setupPageBrowser() {
        if (webViewData.webViewProperties.hasPageBrowser) {
            findViewById<View>(R.id.page_control).visibility = View.VISIBLE

            findViewById<View>(R.id.page_control).findViewById<TextView>(R.id.bottombar_text)
                .setOnClickListener {
                    prepareAndShowPageBrowser(this.webViewData.webViewPages)
                }
            findViewById<View>(R.id.page_control)
                .findViewById<AppCompatTextView>(R.id.next_button)
                .setOnClickListener { setViewPagerIndex(findViewById<ViewPager>(R.id.viewpager).currentItem + 1) }
            findViewById<View>(R.id.page_control)
                .findViewById<AppCompatTextView>(R.id.previous_button)
                .setOnClickListener { setViewPagerIndex(findViewById<ViewPager>(R.id.viewpager).currentItem - 1) }

            val bgColor = webViewData.webViewProperties.toolbarColor
            val btnColor = webViewData.webViewProperties.toolbarIconColor
            if (bgColor != null && btnColor != null) {
                // `Color.parseColor` throws `IllegalArgumentException` if the configured string is
                // not a valid hex colour.
                val iconColor = Color.parseColor("#$btnColor")
                setTextViewColor(
                    findViewById<View>(R.id.page_control).findViewById(R.id.bottombar_text),
                    iconColor
                )
                setTextViewColor(
                    findViewById<View>(R.id.page_control).findViewById(R.id.next_button),
                    iconColor
                )
                setTextViewColor(
                    findViewById<View>(R.id.page_control).findViewById(R.id.previous_button),
                    iconColor
                )
                setBackgroundDrawableColor(
                    findViewById(R.id.page_control),
                    R.drawable.bottombar,
                    bgColor
                )
            }
            updatePageControl()
        } else {
            // Without the page bar, the pager's bottom margin is removed so it fills the space the
            // bar would use.
            val layoutParams = findViewById<ViewPager>(R.id.viewpager).layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin=0
        }
    }

    private fun updatePageControl() {
        if (!webViewData.webViewProperties.hasPageBrowser) return

        // For example, at item 0 of 5 the bar reads "Page 1 of 5", previous is hidden and next is
        // shown. `INVISIBLE` keeps the buttons' space, so the label does not shift.
        val showNext = findViewById<ViewPager>(R.id.viewpager).currentItem < myPagerAdapter.count - 1
        val showPrevious = findViewById<ViewPager>(R.id.viewpager).currentItem > 0

        findViewById<View>(R.id.page_control).findViewById<TextView>(R.id.bottombar_text).text =
            "Page ${findViewById<ViewPager>(R.id.viewpager).currentItem + 1} of ${myPagerAdapter.count}"

        val visibilityNext = if (showNext) View.VISIBLE else View.INVISIBLE
        val visibilityPrevious= if (showPrevious) View.VISIBLE else View.INVISIBLE

        findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.next_button).visibility = visibilityNext
        findViewById<View>(R.id.page_control).findViewById<AppCompatTextView>(R.id.previous_button).visibility = visibilityPrevious
    }

    /**
     * Groups pages into picker sections by `section`, with sections in first-appearance order
     * because `mutableMapOf` keeps insertion order. Each entry keeps the page's position in the
     * whole list, so pages A(news), B(sport), C(news) give news [0, 2] and sport [1], and picking
     * C moves the pager to 2.
     */
    private fun prepareAndShowPageBrowser(webViewPages: ArrayList<WebViewPage>) {
        if (!webViewData.webViewProperties.hasPageBrowser) return

        val sections = mutableMapOf<String, ArrayList<PageBrowserFragment.PagePickerData?>>()
        var index = 0
        for (page in webViewPages) {
            val sectionName = page.section
            if (sections[sectionName] == null)
                sections[sectionName] = arrayListOf()

            // When the cover image is not valid and the gallery has items, the first gallery image
            // stands in as the cover.
            val coverImage = if (!Utils.isStringValid(page.coverImage) && page.gallery != null && page.gallery.size > 0)
                page.gallery[0].image
            else
                page.coverImage
            sections[sectionName]?.add(PageBrowserFragment.PagePickerData(index, coverImage, page.title, page.subtitle))
            index++
        }

        val sectionList = sections.keys.map {
            PageBrowserFragment.PagePickerSection(it, sections[it])
        }

        showPageBrowser(sectionList)
    }

    private fun showPageBrowser(pages: List<PageBrowserFragment.PagePickerSection?>) {
        val pickerDialog =
            PageBrowserFragment.getInstance(
                "Page Browser",
                pages,
                0,
                object : PageBrowserFragment.PageBrowserCallback {
                    // A picked entry moves the pager to its stored index; a null entry is ignored.
                    override fun onItemClicked(index: Int, data: PageBrowserFragment.PagePickerData?) {
                        data?.let {
                            setViewPagerIndex(it.index)
                        }
                    }
                })
        pickerDialog.show(supportFragmentManager, "PAGEBROWSER")
    }

    /**
     * Runs the per-page work for every selected position, in this order. Metering is checked
     * before `index` is overwritten, because the comparison needs the previous page.
     */
    private fun updateCurrentSelectedPage(position: Int) {
        val arguments = HashMap<String, Int>()
        arguments["index"] = position
        updatePageControl()
        updateItemActions(position)
        // The start page was counted in setupViewPager, so only a change of page counts here.
        if (position != index) checkMetering(position)
        ArticleSDKLauncher.channel?.invokeMethod("pageIndex", arguments)
        index = position
        ArticleSDKLauncher.channel?.invokeMethod("logEvent", index.toString())

        // The bookmark lookup is asynchronous. A Boolean reply updates `isSaved` and the icon,
        // while a non-Boolean reply, an error or an unimplemented method leaves the state
        // unchanged.
        ArticleSDKLauncher.channel?.invokeMethod(
            "isBookmarked",
            index.toString(),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    if (result is Boolean) {
                        this@WebViewFull.isSaved = result
                        if (isSaved) {
                            findViewById<ImageView>(R.id.bookmark)
                                .setImageDrawable(getDrawableCompat(R.drawable.bookmarkactive))
                        } else {
                            findViewById<ImageView>(R.id.bookmark)
                                .setImageDrawable(getDrawableCompat(R.drawable.bookmarkinactive))
                        }
                    }
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            })
    }

    private fun setViewPagerIndex(index: Int) {
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index, true)
    }

    private fun isAccountUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return "https".equals(uri.scheme, ignoreCase = true) &&
            "account.newsroom.example".equals(uri.host, ignoreCase = true)
    }

    /**
     * Animates the panel height between 0 and 250 dp over 400 ms. At density 2.0, `slideY` is 500
     * px, so opening animates 0→500 and closing 500→0.
     */
    private fun toggleTextSizePanel() {
        val metrics = resources.displayMetrics
        val slideY = (250 * metrics.density).roundToInt()
        // The description names the next action: "Close" while the panel is open and "Open" while
        // it is closed.
        findViewById<ImageView>(R.id.textsize).contentDescription = "Open Text Size Picker"
        var startHeight = slideY
        var endHeight = 0
        if (!isTextSizePanelOpen) {
            findViewById<ImageView>(R.id.textsize).contentDescription = "Close Text Size Picker"
            startHeight = 0
            endHeight = slideY
        }
        val animator = ValueAnimator.ofInt(startHeight, endHeight)
        animator.duration = 400
        animator.addUpdateListener { valueAnimator ->
            val layoutParams = findViewById<LinearLayout>(R.id.view_textsize).layoutParams
            layoutParams.height = valueAnimator.animatedValue as Int
            findViewById<LinearLayout>(R.id.view_textsize).requestLayout()
        }
        animator.start()
        // The flag flips as soon as the animation starts, so a tap during the animation reverses
        // the direction of the next one.
        isTextSizePanelOpen = !isTextSizePanelOpen
    }

    private fun launchGallery(webViewPage: WebViewPage) {
        val intent = Intent(applicationContext, GalleryActivity::class.java)
        // The page's gallery list goes to `GalleryActivity` as the serializable extra
        // "galleryItems".
        intent.putExtra("galleryItems", webViewPage.gallery as Serializable)
        startActivity(intent)
    }

    /**
     * Helper function to set tinted background drawable of a view
     * */
    private fun setBackgroundDrawableColor(view: View?, drawable: Int, color: String?) {
        // An empty or null colour leaves the view's current background unchanged.
        if (TextUtils.isEmpty(color)) {
            return
        }
        // The drawable is wrapped before tinting so the tint applies to this instance; `!!` throws
        // if the resource cannot be loaded.
        val wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(applicationContext, drawable)!!)
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#$color"))
        view?.background = wrappedDrawable
    }

    /**
     * Helper function to set TINT of ImageView Buttons
     * */
    fun setDrawableTint(color: String, view: ImageView) {
        // An empty colour leaves the existing tint as it is.
        if (TextUtils.isEmpty(color)) {
            return
        }
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(Color.parseColor("#$color")))
    }

    /**
     * Helper function to make AppCompatResources to Drawable
     * */
    fun getDrawableCompat(drawable: Int): Drawable {
        // Loads vector and compat drawables through AppCompat, and throws if the resource resolves
        // to null.
        return AppCompatResources.getDrawable(applicationContext, drawable)!!
    }

    /**
     * Helper function to set TINT of TextView icons and Text
     * */
    private fun setTextViewColor(textView: TextView, color: Int) {
        // `SRC_IN` keeps each compound drawable's shape and alpha but replaces its colour, so the
        // arrows match the text.
        textView.setTextColor(color)
        for (drawable in textView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Does nothing until the adapter exists. For a logged-out reader on a "metered" page, it
     * raises the adapter's count by one and tells Flutter through "incrementMetering".
     */
    private fun checkMetering(index: Int) {
        if (::myPagerAdapter.isInitialized) {
            if (myPagerAdapter.loginState == "loggedout" && myPagerAdapter.webViewPages[index].accessLevel == "metered") {
                myPagerAdapter.startMeteringCount += 1
                ArticleSDKLauncher.channel?.invokeMethod("incrementMetering", true)
            }
        }
    }

}
