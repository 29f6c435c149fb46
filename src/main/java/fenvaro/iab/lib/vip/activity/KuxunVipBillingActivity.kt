/*
 * Shows a VIP purchase screen. onCreate builds the title, background and feature rows from intent
 * extras, then updateOffers collects offer states from a VipStore and switches between the
 * loading, error and loaded views. Collection runs on a background dispatcher. Each new state
 * cancels and awaits the previous main-thread job before a new job applies it, so only one job
 * touches the views at a time. populateOffers fills offerItems and selectOffer sets selectedIndex;
 * launchBilling then reads both. The header's translation follows scrolling and barrier layout
 * changes. vipApi is created in onCreate and released in onDestroy.
 */
package fenvaro.iab.lib.vip.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Barrier
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import iabbase.R as IabR
import vipbilling.R
import app.vip.billing.VipStore
import offers.SubscriptionOfferItem as SubscriptionOffer
import states.ErrorState
import states.LoadedState
import states.LoadingState
import states.OfferState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * VIP 订阅页。
 *
 * 通过 intent 传入的设置项：
 * title(string) 标题，未传时使用应用名
 * background(drawable) 背景图
 * features(int[]) 功能列表，图标与文字资源 id 交替排列
 * debug(boolean)
 */
class KuxunVipBillingActivity : AppCompatActivity() {

    /**
     * Collects extras into one Intent aimed at clazz, which defaults to this activity. A subclass
     * can be passed to launch it with the same extras.
     */
    class Builder(
        private val context: Context,
        clazz: Class<out KuxunVipBillingActivity?> = KuxunVipBillingActivity::class.java,
    ) {

        private val intent: Intent = Intent(context, clazz)


        /**
         * Returns the builder's own Intent object, so extras set later through the builder also
         * show up on it.
         */
        val launchIntent: Intent
            get() = intent


        /**
         * Takes a drawable resource id. onCreate treats 0 as unset and keeps the layout's own
         * image.
         */
        fun setBackground(background: Int): Builder {
            intent.putExtra("background", background)
            return this
        }


        fun start() {
            context.startActivity(intent)
        }

    }

    /**
     * Kotlin's simpleName is nullable, hence the nullable tag.
     */
    private val logTag: String? get() = KuxunVipBillingActivity::class.simpleName

    /**
     * Reads selectedIndex when the coroutine runs. Before offers load, or when selectedIndex is
     * -1, getOrNull yields null and no purchase starts.
     */
    private fun launchBilling() {
        lifecycleScope.launch {
            val currentOffer = offerItems.getOrNull(selectedIndex)?.offer ?: return@launch
            vipApi.purchase(this@KuxunVipBillingActivity, currentOffer)
        }
    }

    /**
     * Holds the main-thread job applying the latest offer state; updateOffers replaces it on every
     * emission.
     */
    private var updateJob: Job? = null

    /**
     * Set from the "debug" extra in onCreate and passed to every OfferViewHolder built in
     * populateOffers.
     */
    private var debugMode = false
    private lateinit var vipApi: VipStore

    /**
     * Edge-to-edge drawing puts content under the system bars, so the root is padded by their
     * insets. Returning CONSUMED stops children from padding a second time.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(
            systemBarsInsets.left,
            systemBarsInsets.top,
            systemBarsInsets.right,
            systemBarsInsets.bottom
        )
        return WindowInsetsCompat.CONSUMED
    }

    @Suppress("UNUSED_PARAMETER")
    private fun finishOnClick(view: View) {
        finish()
    }


    /**
     * Ignores the scroll arguments; updateTranslation reads scrollY from nestedScrollView itself.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onScrollChanged(
        headImageContainer: View,
        nestedScrollView: NestedScrollView,
        barrier: Barrier,
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        updateTranslation(headImageContainer, nestedScrollView, barrier)
    }


    /**
     * The barrier's bottom can move when content above it changes size, even without scrolling, so
     * the header offset is recomputed here as well.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onBarrierLayoutChanged(
        headImageContainer: View,
        nestedScrollView: NestedScrollView,
        barrier: Barrier,
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        updateTranslation(headImageContainer, nestedScrollView, barrier)
    }


    @Suppress("UNUSED_PARAMETER")
    private fun onLaunchClick(view: View) {
        launchBilling()
    }


    /**
     * Runs on the main thread. Each showToast cancels the one before it, so the result message
     * replaces the "restoring" message once refreshPurchases returns.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onRestoreClick(view: View) {
        lifecycleScope.launch {
            showToast(IabR.string.billing_restoring)
            vipApi.refreshPurchases()
            if (vipApi.billingHelper.isVipNow()) {
                showToast(R.string.restore_succeeded)
            } else {
                showToast(R.string.restore_failed)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun showInfoDialog(view: View) {
        AlertDialog.Builder(this)
            .setTitle(R.string.vip_info_title)
            .setMessage(R.string.vip_info_message)
            .show()
    }

    // 头图跟随滚动位置上移
    private fun updateTranslation(
        headImageContainer: View,
        nestedScrollView: NestedScrollView,
        barrier: Barrier
    ) {
        // Moves the header up by one pixel for every scrolled pixel. Example: top 100, barrier
        // bottom 400, scrollY 0 gives translationY 500; scrollY 150 gives 350.
        headImageContainer.translationY =
            (nestedScrollView.top + barrier.bottom - nestedScrollView.scrollY).toFloat()
    }

    /**
     * An index of -1 or one out of range leaves every holder unselected and hides the note. The
     * note shows only when the selected offer is a SubscriptionOffer.
     */
    private fun selectOffer(index: Int) {
        selectedIndex = index
        offerItems.forEachIndexed { i: Int, offerViewHolder: OfferViewHolder ->
            offerViewHolder.updateSelection(index == i)
        }

        findViewById<View>(R.id.subscriptionNote).visibility = if (offerItems.getOrNull(index)?.offer !is SubscriptionOffer) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Collection starts only after refreshPurchases returns. It runs in lifecycleScope, so it
     * stops when the activity is destroyed.
     */
    private fun updateOffers(){
        lifecycleScope.launch(Dispatchers.Default) {
            vipApi.refreshPurchases()
            vipApi.storeFlow.collect { offerState ->
                updateJob?.cancelAndJoin()
                // View updates must happen on the main thread, hence Dispatchers.Main.
                updateJob = this@KuxunVipBillingActivity.lifecycleScope.launch(Dispatchers.Main) {
                    applyOfferState(offerState)
                }
            }
        }
    }

    /**
     * Every state first shows only the loading view. Final visibility is set only after binding
     * finishes and the job is still active, so a superseded job leaves the loading view instead of
     * half-bound content.
     */
    private suspend fun applyOfferState(offerState: OfferState){
        val offersContent = findViewById<View>(R.id.offersContent)
        val bottomContainer = findViewById<View>(R.id.bottomContainer)
        val loadingView = findViewById<View>(R.id.loadingView)
        val errorView = findViewById<View>(R.id.errorView)

        offersContent.visibility = View.GONE
        bottomContainer.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        errorView.visibility = View.GONE

        when (offerState) {
            LoadingState -> {}
            is ErrorState -> {
                bindErrorView(offerState)

                // Throws CancellationException if a newer state has cancelled this job, skipping
                // the visibility switch below.
                coroutineContext.ensureActive()

                offersContent.visibility = View.GONE
                bottomContainer.visibility = View.GONE
                loadingView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
            }
            is LoadedState -> {
                // May suspend while rows are inflated on a background thread; the ensureActive
                // check below catches a cancellation that happened meanwhile.
                populateOffers(offerState)

                coroutineContext.ensureActive()

                offersContent.visibility = View.VISIBLE
                bottomContainer.visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                errorView.visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilt on every LoadedState; holder i matches offers[i] and the i-th row of offersList.
     */
    private var offerItems: List<OfferViewHolder> = emptyList()
    /**
     * -1 means no offer is selected.
     */
    private var selectedIndex = -1

    /**
     * Reuses existing rows so that the child count ends up equal to the offer count. Extra rows
     * are removed from the end, and missing ones are inflated off the main thread and then
     * appended.
     */
    private suspend fun populateOffers(loadedState: LoadedState) {
        val offersContent = findViewById<View>(R.id.offersContent)
        val offerScrollView = findViewById<KuxunVipBillingScrollView>(R.id.offerScrollView)
        val offers = loadedState.getOffers()
        val offersList = offersContent.findViewById<LinearLayout>(R.id.offersList)
        if (offersList.childCount > offers.size) {
            // Example: 5 rows and 3 offers removes the rows at indices 3 and 4.
            offersList.removeViewsInLayout(offers.size, offersList.childCount - offers.size)
        } else if (offersList.childCount < offers.size) {
            // 在后台线程中加载缺少的条目视图
            val addList = withContext(Dispatchers.Default) {
                // Rows are inflated with no parent on a background thread. Their layout params
                // come from addView below: the width fills the parent, and height is the scroll
                // view's item height.
                List(offers.size - offersList.childCount) { layoutInflater.inflate(R.layout.vip_offer_item, null) }
            }
            // Runs back on the main thread after withContext returns, so adding the views happens
            // there.
            addList.forEach { view ->
                offersList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, offerScrollView.offerItemHeight)
            }
        }
        val offerViews = offersList.children
        // Listeners are rebound on every load so a click index matches the current list. toList
        // forces the lazy mapping to run now and keeps a fixed snapshot.
        this.offerItems = offerViews.mapIndexed { index, view ->
            view.setOnClickListener { onOfferItemClick(index, it) }
            OfferViewHolder(view, offers[index], debugMode)
        }.toList()
        offerScrollView.offerItemCount = offers.size
        // Picks the first offer marked default, otherwise the highest priority; ties go to the
        // earliest. Example: priorities 1, 3, 2 with no default select index 1. With no offers,
        // indexOf(null) gives -1 and nothing is selected.
        val defaultOffer = offers.firstOrNull { it.isDefault() }
            ?: offers.maxByOrNull { it.getPriority() }
        selectOffer(offers.indexOf(defaultOffer))

        val descriptionText = offersContent.findViewById<TextView>(R.id.descriptionText)
        val text = loadedState.getDescription(this)
        // The description shows only when getDescription returns text.
        if (text != null) {
            descriptionText.text = text
            descriptionText.visibility = View.VISIBLE
        } else {
            descriptionText.visibility = View.GONE
        }

        val countDownView = offersContent.findViewById<KuxunVipBillingCountDownView>(R.id.countDownView)
        val endTime = loadedState.getEndTimeMillis()
        val remainingTime = endTime?.minus(System.currentTimeMillis())
        // Needs description text and an end time still in the future. Example: end 1,000,000 and
        // now 970,000 gives 30,000 ms. In every other case the countdown is stopped so that one
        // from an earlier state does not keep running.
        if (text != null && remainingTime != null && remainingTime > 0) {
            countDownView.startCountDown(remainingTime)
            countDownView.visibility = View.VISIBLE
        } else {
            countDownView.stopCountDown()
            countDownView.visibility = View.GONE
        }
    }

    /**
     * The listener is rebound for each error state so a click uses that state's retry action. The
     * button and its divider are shown or hidden together.
     */
    private fun bindErrorView(errorState: ErrorState){
        val errorView = findViewById<View>(R.id.errorView)
        val retryButton = errorView.findViewById<TextView>(R.id.retryButton)
        val retryDivider = errorView.findViewById<View>(R.id.retryDivider)
        retryButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        retryButton.setOnClickListener { onErrorActionClick(errorState,it) }
        if (errorState.getRetryAction() != null) {
            retryButton.visibility = View.VISIBLE
            retryDivider.visibility = View.VISIBLE
        } else {
            retryButton.visibility = View.GONE
            retryDivider.visibility = View.GONE
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onErrorActionClick(errorState: ErrorState, view:View){
        errorState.getRetryAction()?.also {
            vipApi.openSubscriptionSettings(this,it)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOfferItemClick(index:Int, view: View){
        selectOffer(index)
    }

    /**
     * Cancelling the previous toast keeps quick messages from queueing behind each other.
     */
    fun showToast(@StringRes textId: Int) {
        toast?.cancel()
        toast = Toast.makeText(this, textId, Toast.LENGTH_LONG)
        toast?.show()
    }

    private var toast: Toast? = null

    /**
     * Order matters: vipApi must exist before any handler can fire, setContentView must come
     * before the findViewById calls, and updateOffers runs last, once the views and listeners are
     * in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vipApi = VipStore(this)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT),
        )
        // Light status bar icons and dark navigation bar icons over the transparent bars.
        WindowCompat.getInsetsController(window, window.decorView).also {
            it.isAppearanceLightStatusBars = false
            it.isAppearanceLightNavigationBars = true
        }
        setContentView(R.layout.activity_vip_billing)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView)) { v: View, insets: WindowInsetsCompat -> applyWindowInsets(v, insets) }
        intent?.also {
            it.getBooleanExtra("debug",false).also { booleanValue->
                debugMode= booleanValue
            }
            val closeButton = findViewById<View>(R.id.closeButton)
            closeButton?.setOnClickListener { finishOnClick(it) }
            val titleTextView = findViewById<View>(R.id.titleView) as? TextView
            if (titleTextView != null) {
                // Uses the "title" extra, otherwise the app label loaded on a background thread;
                // the text is set back on the main thread.
                lifecycleScope.launch {
                    val title = it.getStringExtra("title") ?: withContext(Dispatchers.Default) {
                        applicationInfo.loadLabel(packageManager)
                    }
                    titleTextView.text = title
                }
            } else {
                Log.d(logTag, "onCreate:默认title方案已被替换")
            }
            val backgroundImage = findViewById<View>(R.id.backgroundImage) as? ImageView
            if (backgroundImage != null) {
                // A missing extra reads as 0, which keeps the layout's default image.
                val background = it.getIntExtra("background", 0)
                if (background != 0) {
                    backgroundImage.setImageResource(background)
                }
            } else {
                Log.d(logTag, "onCreate:R.layout._kuxun_iab_vip_background已被替换")
            }
            val featuresContainer = findViewById<View>(R.id.featuresContainer) as? ViewGroup
            if (featuresContainer != null) {
                // Entries alternate drawable id and string id. Pairs are counted as size / 2, so a
                // trailing odd entry is ignored: 5 entries give 2 rows. An empty list adds only
                // the header.
                val vipFeatures = it.getIntegerArrayListExtra("features") ?: listOf(
                    R.drawable.vip_feature_icon_1, R.string.vip_feature_text_1, R.drawable.vip_feature_icon_2, R.string.vip_feature_text_2
                )
                layoutInflater.inflate(R.layout.vip_features_header, featuresContainer, false).apply {
                    featuresContainer.addView(this)
                }
                for (i in 0 until vipFeatures.size / 2) {
                    layoutInflater.inflate(R.layout.vip_feature_row, featuresContainer, false).apply {
                        featuresContainer.addView(this)
                        // These lookups run inside apply on the inflated row, so they find that
                        // row's views and not the activity's.
                        val featureIcon = findViewById<ImageView>(R.id.featureIcon)
                        val featureText = findViewById<TextView>(R.id.featureText)
                        featureIcon.setImageResource(vipFeatures[i * 2])
                        featureText.setText(vipFeatures[i * 2 + 1])
                    }
                }
            } else {
                Log.d(logTag, "onCreate:默认feature方案已被替换")
            }
            }
        val headerView = findViewById<View>(R.id.headerView)
        // Cast without a null check, so the layout must contain a Barrier and a NestedScrollView
        // with these ids.
        val barrier = findViewById<View>(R.id.barrier) as Barrier
        val nestedScrollView = findViewById<View>(R.id.nestedScroll) as NestedScrollView
        nestedScrollView.setOnScrollChangeListener { scrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onScrollChanged(
                headerView, nestedScrollView, barrier, scrollView, scrollX, scrollY, oldScrollX, oldScrollY
            )
        }
        barrier.addOnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            onBarrierLayoutChanged(
                headerView,
                nestedScrollView,
                barrier,
                v,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom
            )

        }
        findViewById<View>(R.id.launchButton).setOnClickListener { onLaunchClick(it) }
        val restoreButton = findViewById<TextView>(R.id.restoreButton)
        restoreButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        restoreButton.setOnClickListener { onRestoreClick(it) }
        val infoButton = findViewById<TextView>(R.id.infoButton)
        infoButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        infoButton.setOnClickListener { showInfoDialog(it) }
        // Starts offer loading once every view and listener is set up.
        updateOffers()
        }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the store created in onCreate.
        vipApi.release()
    }
}
