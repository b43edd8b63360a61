/*
 * Shows the home screen of a Clash-based VPN client: a connect button with a running timer and a
 * scrolling map, the current node and mode, a check-in button, notice dialogs and an optional row
 * of links. Initial state is drawn in initView and refreshed in onResume, and the fragment reacts
 * to Clash service broadcasts. It hands every network or core action to HomePresenter, which
 * answers through the HomeContract.View callbacks here. One chain runs clashInfo, then
 * onClashInfo, then clashMode, then onClashMode, which fills in the node row and mode label. The
 * connect-related views change only through changeConnectUi and those callbacks.
 */
package com.pelmelio.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.load
import coil.transform.CircleCropTransformation
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import com.gyf.immersionbar.ktx.statusBarHeight
import com.lihang.ShadowLayout
import com.pelmelio.R
import com.pelmelio.app.getAsColor
import com.pelmelio.app.dp
import com.pelmelio.app.matchTrafficUnlimited
import com.pelmelio.app.openBrowserUrl
import com.pelmelio.app.setMargin
import com.pelmelio.app.setParams
import com.pelmelio.app.toastSuccess
import com.pelmelio.app.toastWarning
import com.pelmelio.app.MyApp
import com.pelmelio.base.BaseFragment
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.mvp.contract.HomeContract
import com.pelmelio.mvp.presenter.HomePresenter
import com.pelmelio.mvp.request.QuickLoginRequest
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.mvp.response.InfoBean
import com.pelmelio.mvp.response.PlanBean
import com.pelmelio.remote.Remote
import com.pelmelio.ui.node.NodeActivity
import com.pelmelio.utils.DateUtils
import com.pelmelio.utils.DialogQueueUtils
import com.pelmelio.utils.icon
import com.pelmelio.utils.stopClashService
import com.pelmelio.view.MarqueeTextView
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyImageView
import com.pelmelio.view.MyTextView
import com.pelmelio.view.PictureScrollView
import com.pelmelio.view.TipsDialog
import im.crisp.client.Crisp

/**
 * Receives its own clicks through one OnClickListener; onClick tells the sources apart by
 * comparing the clicked view with views looked up from the layout.
 */
class HomeFragment : BaseFragment<HomePresenter>(), HomeContract.View, View.OnClickListener {
    /**
     * Tracks whether the chronometer is ticking, so repeated connected-state refreshes do not
     * reset the elapsed time to zero.
     */
    private var mChronometerStarted = false

    /**
     * Built on first use, so mActivity must be attached by then. The SVG decoder lets node icons
     * in SVG form load alongside bitmap formats.
     */
    private val mImageLoader: ImageLoader by lazy {
        ImageLoader.Builder(mActivity!!)
            .components { add(SvgDecoder.Factory()) }
            .build()
    }

    /**
     * Last mode reported by onClashMode; it stays null until the first report, which selectMode
     * treats like a non-Global mode.
     */
    private var mMode: TunnelState.Mode? = null
    private val clashRunning: Boolean
        get() = Remote.broadcasts.getClashRunning()
    val navAdapter = HomeNavAdapter()
    /**
     * Start, stop and recreate events only redraw the connect state. Profile load or change asks
     * the presenter for fresh proxy info, which flows back through onClashInfo.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intents.ACTION_CLASH_STARTED, Intents.ACTION_CLASH_STOPPED, Intents.ACTION_SERVICE_RECREATED -> {
                    changeConnectUi()
                }

                Intents.ACTION_PROFILE_LOADED, Intents.ACTION_PROFILE_CHANGED -> {
                    mPresenter?.clashInfo()
                }
            }
        }
    }

    /**
     * Switches every connect-related view between the connected and disconnected look, reading the
     * live running flag on each call. The connected branch does not make the mode label or the
     * node row visible; onClashInfo and onClashMode do that. The disconnected branch hides both.
     */
    private fun changeConnectUi() {
        if (clashRunning) {
            requireView().findViewById<ShadowLayout>(R.id.sl_connect_shadow).setLayoutBackground(getAsColor(com.pelmelio.VPNCloud.R.color.trans_1a047))
            requireView().findViewById<ShadowLayout>(R.id.sl_connect).setLayoutBackground(getAsColor(com.pelmelio.VPNCloud.R.color.blue_677))
            requireView().findViewById<MyImageView>(R.id.iv_connect).imageTintList = ColorStateList.valueOf(getAsColor(com.pelmelio.VPNCloud.R.color.white))
            requireView().findViewById<MyTextView>(R.id.tv_connect).setTextColor(getAsColor(com.pelmelio.VPNCloud.R.color.white))
            requireView().findViewById<MyTextView>(R.id.tv_connect).text = "点击断开"
            requireView().findViewById<MyTextView>(R.id.tv_state).setTextColor(getAsColor(com.pelmelio.VPNCloud.R.color.blue_677))
            requireView().findViewById<MyTextView>(R.id.tv_state).text = "已连接"
            // Only the first connected refresh sets the base to now. Later refreshes, for example
            // from onResume's clashInfo round trip, keep counting.
            if (!mChronometerStarted) {
                requireView().findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
                requireView().findViewById<Chronometer>(R.id.chronometer).start()
                mChronometerStarted = true
            }
            requireView().findViewById<PictureScrollView>(R.id.psv).startScroll()
        } else {
            requireView().findViewById<ShadowLayout>(R.id.sl_connect_shadow).setLayoutBackground(getAsColor(com.pelmelio.VPNCloud.R.color.trans_7aced))
            requireView().findViewById<ShadowLayout>(R.id.sl_connect).setLayoutBackground(getAsColor(com.pelmelio.VPNCloud.R.color.white))
            requireView().findViewById<MyImageView>(R.id.iv_connect).imageTintList = ColorStateList.valueOf(getAsColor(com.pelmelio.VPNCloud.R.color.blue_677))
            requireView().findViewById<MyTextView>(R.id.tv_connect).setTextColor(getAsColor(com.pelmelio.VPNCloud.R.color.black))
            requireView().findViewById<MyTextView>(R.id.tv_connect).text = "点击连接"
            requireView().findViewById<MyTextView>(R.id.tv_state).setTextColor(getAsColor(com.pelmelio.VPNCloud.R.color.black_90a))
            requireView().findViewById<MyTextView>(R.id.tv_state).text = "未连接"
            requireView().findViewById<MyTextView>(R.id.tv_mode).visibility = View.GONE
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_node).visibility = View.INVISIBLE
            if (mChronometerStarted) {
                // Resets the base as well as stopping, so the displayed value returns to zero
                // rather than freezing at the last elapsed time.
                requireView().findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
                requireView().findViewById<Chronometer>(R.id.chronometer).stop()
                mChronometerStarted = false
            }
            requireView().findViewById<PictureScrollView>(R.id.psv).stopScroll()
        }
    }

    /**
     * The availability request answers in availability(), which loads the subscription, and info()
     * answers in onInfo(), which decides whether the check-in button shows.
     */
    override fun initView() {
        mPresenter?.availability()
        mPresenter?.info()
        requireView().findViewById<View>(R.id.status_bar_view).setParams(height = statusBarHeight)
        requireView().findViewById<PictureScrollView>(R.id.psv).setImageId(com.pelmelio.VPNCloud.R.drawable.ic_service_map)
        requireView().findViewById<MyImageButton>(R.id.iv_notice).setOnClickListener(this)
        requireView().findViewById<MyTextView>(R.id.tv_mode).setOnClickListener(this)
        requireView().findViewById<ShadowLayout>(R.id.sl_connect).setOnClickListener(this)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_node).setOnClickListener(this)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_checkin).setOnClickListener(this)
        // Zeroes the chronometer display before the first changeConnectUi call decides whether it
        // should run.
        requireView().findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
        // The nav card starts hidden with zero margins; initNav shows it only when the control
        // data has a visible, non-empty list.
        showNav(false)
        ConfigHelper.instance.controlData?.let {
            it.crispId?.let {
                if (it.isNotEmpty()) {
                    Crisp.configure(MyApp.context, it)
                }
            }
            it.homeNav?.let { homeNav ->
                initNav(homeNav)
            }
            it.noticeList?.let { list ->
                if (list.isNotEmpty()) {
                    val dialogQueueUtils = DialogQueueUtils()
                    // Only notices flagged to show are queued, and DialogQueueUtils displays them
                    // in list order.
                    list.forEach { bean ->
                        if (bean.show == true) {
                            dialogQueueUtils.add(HomeNoticeDialog(mActivity!!, bean))
                        }
                    }
                    dialogQueueUtils.show()
                }
            }
            // The check-in label keeps its layout text unless the control data supplies a
            // non-empty replacement.
            if (it.checkinBtnText?.isNotEmpty() == true) {
                requireView().findViewById<MyTextView>(R.id.tv_checkin).text = it.checkinBtnText
            }
        }
        // Only senders holding RECEIVE_SELF_BROADCASTS can deliver to this receiver. It is
        // unregistered in onDestroyView, so the two calls stay paired per view.
        mActivity?.registerReceiver(
            receiver,
            IntentFilter().apply {
                addAction(Intents.ACTION_CLASH_STARTED)
                addAction(Intents.ACTION_CLASH_STOPPED)
                addAction(Intents.ACTION_PROFILE_LOADED)
                addAction(Intents.ACTION_PROFILE_CHANGED)
                addAction(Intents.ACTION_SERVICE_RECREATED)
            },
            Permissions.RECEIVE_SELF_BROADCASTS,
            null
        )
        // Runs last so the first drawn state matches whether Clash is already running when the
        // view is created.
        changeConnectUi()
    }

    /**
     * Does nothing unless show is true and the list has items. The title view keeps its layout
     * visibility when the title is null or empty.
     */
    private fun initNav(bean: ControlBean.HomeNavBean) {
        if (bean.show == true) {
            if (bean.list.isNullOrEmpty()) {
                return
            }
            showNav(true)
            bean.title?.let { title ->
                if (title.isNotEmpty()) {
                    requireView().findViewById<MyTextView>(R.id.nav_title).visibility = View.VISIBLE
                    requireView().findViewById<MyTextView>(R.id.nav_title).text = bean.title
                }
            }
            requireView().findViewById<RecyclerView>(R.id.nav_rv).layoutManager =
                LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.nav_rv).adapter = navAdapter

            navAdapter.addChildClickViewIds(com.pelmelio.VPNCloud.R.id.ll_item)
            navAdapter.setOnItemChildClickListener { _, view, position ->
                if (view.id == com.pelmelio.VPNCloud.R.id.ll_item) {
                    val item = navAdapter.getItem(position)
                    // The panel's own address opens through a one-time login link
                    if (item.link == ConfigHelper.instance.baseUrl) {
                        mPresenter?.quickLoginUrl(QuickLoginRequest())
                    } else {
                        // Links flagged as needing a connection are blocked with a warning while
                        // Clash is stopped. A null link falls back to the panel base URL.
                        if (item.needConnected == true) {
                            if (clashRunning.not()) {
                                "请连接后再试".toastWarning()
                                return@setOnItemChildClickListener
                            }
                        }
                        mActivity?.openBrowserUrl(
                            item.link ?: ConfigHelper.instance.baseUrl
                        )
                    }
                }
            }
            navAdapter.setList(bean.list)
        }
    }

    /**
     * The picker offers only two choices, so Direct and Script both open it on index 0. For
     * example, with mMode Direct, picking index 0 yields Rule, which differs from Direct, so
     * changeMode(Rule) is sent.
     */
    private fun selectMode() {
        val modeNames = arrayListOf("智能模式", "全局模式")
        val checkedIndex = if (mMode == TunnelState.Mode.Global) 1 else 0
        OptionPicker(mActivity!!).apply {
            setTitle("切换模式")
            setData(modeNames)
            setDefaultPosition(checkedIndex)
            setOnOptionPickedListener { position, _ ->
                val newMode =
                    if (position == 1) TunnelState.Mode.Global else TunnelState.Mode.Rule
                // Re-picking the current mode sends nothing. A real change goes through
                // changeMode, then onChangeMode, then clashMode, and ends in onClashMode, which
                // updates the label and mMode.
                if (mMode != newMode) {
                    if (newMode == TunnelState.Mode.Global) {
                        "仅本次有效".toastSuccess()
                    }
                    mPresenter?.changeMode(newMode)
                }
            }
        }.show()
    }

    /**
     * Margins follow visibility, so a hidden card leaves no gap. A shown card gets 16dp left and
     * right and 8dp on top.
     */
    private fun showNav(show: Boolean) {
        val view = requireView().findViewById<ShadowLayout>(R.id.sl_nav)
        if (show) {
            view.visibility = View.VISIBLE
            view.setMargin(16.dp, 8.dp, 16.dp, 0)
        } else {
            view.visibility = View.GONE
            view.setMargin(0, 0, 0, 0)
        }
    }

    override fun onClick(v: View) {
        // View.equals is identity, so each branch matches only the exact view instance found in
        // this fragment's layout.
        when (v) {
            requireView().findViewById<MyImageButton>(R.id.iv_notice) -> {
                mActivity?.let { activity ->
                    val bundle = bundleOf()
                    val intent = Intent(activity, NoticeActivity::class.java).putExtras(bundle)
                    activity.startActivity(intent)
                }
            }

            requireView().findViewById<ShadowLayout>(R.id.sl_connect) -> {
                // Stopping runs directly against the activity, while starting goes through the
                // presenter. Neither path touches the UI here; the resulting broadcast triggers
                // changeConnectUi.
                if (clashRunning) {
                    mActivity?.let { activity ->
                        stopClashService(activity)
                    }
                } else {
                    mPresenter?.startClash()
                }
            }

            requireView().findViewById<MyTextView>(R.id.tv_mode) -> {
                selectMode()
            }

            requireView().findViewById<LinearLayoutCompat>(R.id.ll_node) -> {
                mActivity?.let { activity ->
                    val bundle = bundleOf()
                    val intent = Intent(activity, NodeActivity::class.java).putExtras(bundle)
                    activity.startActivity(intent)
                }
            }

            requireView().findViewById<LinearLayoutCompat>(R.id.ll_checkin) -> {
                mPresenter?.checkinGetTimes()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<PictureScrollView>(R.id.psv).stopScroll()
        // Pairs with the registerReceiver call in initView.
        mActivity?.unregisterReceiver(receiver)
    }

    /**
     * Shows check-in only when the user has not checked in and either has no plan, or holds the
     * check-in plan and it has expired. A null is_checkin hides it, like true.
     */
    override fun onInfo(bean: InfoBean) {
        val checkinPlanId = ConfigHelper.instance.controlData?.checkinPlanId
        // expired_at is in seconds
        val isExpire = (bean.expired_at ?: 0L) * 1000 < DateUtils.currentTimeMillis()
        if (bean.is_checkin == false) {
            if (bean.plan_id == null) {
                requireView().findViewById<LinearLayoutCompat>(R.id.ll_checkin).visibility = View.VISIBLE
            } else {
                if (bean.plan_id == checkinPlanId && isExpire) {
                    requireView().findViewById<LinearLayoutCompat>(R.id.ll_checkin).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayoutCompat>(R.id.ll_checkin).visibility = View.GONE
                }
            }
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_checkin).visibility = View.GONE
        }
    }

    /**
     * Stops the map animation while the fragment is not visible; onResume restarts it only when
     * Clash is running.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<PictureScrollView>(R.id.psv).stopScroll()
    }

    override fun onResume() {
        super.onResume()
        if (clashRunning) {
            requireView().findViewById<PictureScrollView>(R.id.psv).startScroll()
        }
        // Each return to the screen refreshes the subscription, proxy info and user info; the
        // clashInfo reply also redraws the connect state.
        mPresenter?.checkSub()
        mPresenter?.clashInfo()
        mPresenter?.info()
    }

    override fun createPresenter(): HomePresenter = HomePresenter(this)
    /**
     * Passes the inverse of the availability result as getSub's flag.
     */
    override fun availability(available: Boolean) {
        mPresenter?.getSub(!available)
    }

    /**
     * Requests user info again so onInfo can re-evaluate the check-in button after the new plan.
     * The shown duration comes from control data in minutes, not from the returned plan.
     */
    override fun onCheckinGetTimes(bean: PlanBean) {
        mPresenter?.info()
        val expire: Int? = ConfigHelper.instance.controlData?.checkinPlanExpire
        val msg =
            "恭喜，签到成功！已获得${bean.name}套餐，套餐包含流量 ${bean.transfer_enable.matchTrafficUnlimited()}，${expire}分钟内有效，立即体验吧！"
        TipsDialog(mActivity!!).show {
            title("签到成功")
            content(msg)
            positive("好的") {
                mPresenter?.getSub(true)
            }
            hideNegative()
        }
    }

    override fun onChangeMode() {
        mPresenter?.clashMode()
    }

    /**
     * Reaching this callback makes the node row visible even before changeConnectUi has finished;
     * the node name drives both the text and the icon lookup. It then requests the mode so the
     * mode label follows.
     */
    override fun onClashInfo(group: ProxyGroup, now: String) {
        changeConnectUi()
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_node).visibility = View.VISIBLE
        requireView().findViewById<MarqueeTextView>(R.id.tv_node_name).text = now
        // Uses the SVG-capable loader, crops to a circle, and shows the same fallback drawable
        // while loading and on error.
        requireView().findViewById<MyImageView>(R.id.iv_node).load(now.icon(), mImageLoader) {
            crossfade(true)
            error(com.pelmelio.VPNCloud.R.drawable.ic_un)
            placeholder(com.pelmelio.VPNCloud.R.drawable.ic_un)
            transformations(CircleCropTransformation())
        }
        mPresenter?.clashMode()
    }

    /**
     * The when covers all four tunnel modes. The stored mode is what selectMode compares against
     * to skip no-op changes.
     */
    override fun onClashMode(mode: TunnelState.Mode) {
        mMode = mode
        requireView().findViewById<MyTextView>(R.id.tv_mode).visibility = View.VISIBLE
        requireView().findViewById<MyTextView>(R.id.tv_mode).text = when (mode) {
            TunnelState.Mode.Rule -> "智能模式"
            TunnelState.Mode.Global -> "全局模式"
            TunnelState.Mode.Direct -> "直连模式"
            TunnelState.Mode.Script -> "脚本模式"
        }
    }

    override fun initLayoutId() = com.pelmelio.VPNCloud.R.layout.fragment_home
    /**
     * Receives the one-time login address requested from the nav click on the panel link and opens
     * it in a browser.
     */
    override fun onQuickLoginUrl(url: String) {
        mActivity?.openBrowserUrl(url)
    }
}
