/*
 * Robolectric tests of the home screen against a local Panel server on base_url's port. JUnit
 * builds a fresh instance, and so a fresh panel, for each test, and stopPanel frees the port
 * afterwards. Each test launches MainActivity, then taps views and checks texts, dialogs, toasts
 * and started activities; replies arrive on other threads, so until idles the main looper between
 * polls.
 */
package com.pelmelio

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import coil.request.SuccessResult
import coil.result
import com.github.kr328.clash.service.ClashService
import com.gyf.immersionbar.ktx.statusBarHeight
import com.pelmelio.mvp.response.InfoBean
import com.pelmelio.ui.home.*
import com.pelmelio.ui.node.NodeActivity
import im.crisp.client.Crisp
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import panel.Panel

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val baseUrl = app.getString(R.string.base_url)
    private val panel = Panel(Uri.parse(baseUrl).port)
    private lateinit var main: ActivityController<MainActivity>
    /**
     * HomeFragment is the only fragment, added by MainActivity once the control call ends.
     */
    private val home get() = main.get().supportFragmentManager.fragments[0] as HomeFragment

    private fun <T : View> view(id: Int) = home.requireView().findViewById<T>(id)
    private fun text(vararg ids: Int) = ids.map { view<TextView>(it).text.toString() }
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun started() = shadowOf(main.get()).nextStartedActivity
    /**
     * Starts the activity from the next started intent, consuming that intent, and returns the
     * ListView set as its content.
     */
    private fun list(activity: Class<out android.app.Activity>) =
        (Robolectric.buildActivity(activity, started()).setup().get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView)

    /**
     * Polls up to 500 times with 10 ms sleeps, so about 5 s plus looper work, then fails the test.
     */
    private fun until(done: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(10)
        }
        fail()
    }

    private fun open() {
        // setup runs create, start and resume; the fragment appears only after the control request
        // finishes.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        until { main.get().supportFragmentManager.fragments.isNotEmpty() }
        // Robolectric leaves the window's visibility GONE, which keeps the chronometer from ticking.
        main.get().window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
    }

    private fun tap(id: Int) = view<View>(id).performClick()

    private fun tapNav(position: Int) =
        view<RecyclerView>(R.id.nav_rv).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @After
    fun stopPanel() = panel.stop()

    @Test
    fun start() {
        panel.showNav = false
        open()
        fun texts(v: View): List<Any> = if (v is ViewGroup) v.children.filter { it.isShown }.flatMap(::texts).toList()
        else listOfNotNull((v as? TextView)?.text)
        println("Home shows: " + texts(home.requireView()).joinToString(" | "))
        assertEquals(listOf("点击连接", "未连接", "00:00"), text(R.id.tv_connect, R.id.tv_state, R.id.chronometer))
        // Checks that the scrolling picture has an image, that the nav block is hidden because
        // showNav is false, and that the status bar spacer is as tall as the status bar.
        assertEquals(listOf(true, false, home.statusBarHeight), listOf(view<ImageView>(R.id.psv).drawable != null, shown(R.id.sl_nav), view<View>(R.id.status_bar_view).layoutParams.height))
    }

    @Test
    fun connectAndDisconnect() {
        open()
        tap(R.id.sl_connect)
        // The tap asks to start ClashService; building and creating the service from that intent
        // sends the started broadcast that marks the proxy as running.
        val service = Robolectric.buildService(ClashService::class.java, shadowOf(app).nextStartedService).create()
        // Two seconds of main-looper time let the chronometer reach 00:02 and the picture scroll.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("点击断开", "已连接", "00:02"), text(R.id.tv_connect, R.id.tv_state, R.id.chronometer))
        assert(view<View>(R.id.psv).scrollX > 0)
        tap(R.id.sl_connect)
        assertEquals(ClashService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("点击连接", "未连接", "00:00"), text(R.id.tv_connect, R.id.tv_state, R.id.chronometer))
        assertEquals(0, view<View>(R.id.psv).scrollX)
    }

    @Test
    fun subscriptionFillsNodeRowAndMode() {
        open()
        until { view<ImageView>(R.id.iv_node).result is SuccessResult }
        // With the default Rule mode and no node chosen, the row shows the group's first node and
        // 智能模式.
        assertEquals(listOf("香港 01", "智能模式"), text(R.id.tv_node_name, R.id.tv_mode))
    }

    @Test
    fun modeSwitch() {
        open()
        until { shown(R.id.tv_mode) }
        // Picking item 1 twice shows 全局模式 each time, yet only one toast appears, and it carries
        // 仅本次有效.
        repeat(2) {
            tap(R.id.tv_mode)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
            assertEquals(listOf("全局模式"), text(R.id.tv_mode))
            assertEquals(1, ShadowToast.shownToastCount())
        }
        assertEquals("仅本次有效", toast())
    }

    @Test
    fun nodeChoiceShowsOnReturn() {
        open()
        until { shown(R.id.ll_node) }
        tap(R.id.ll_node)
        list(NodeActivity::class.java).performItemClick(null, 2, 0)
        // Pausing and resuming makes the home screen reread the engine's selected node.
        main.pause().resume()
        assertEquals(listOf("美国 03"), text(R.id.tv_node_name))
    }

    @Test
    fun startupNoticesShowOneAfterAnother() {
        open()
        assertEquals("欢迎使用", dialogText())
        ShadowDialog.getLatestDialog().dismiss()
        until { dialogText() == "今晚维护" }
        ShadowDialog.getLatestDialog().dismiss()
        ShadowLooper.idleMainLooper()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noticesPage() {
        open()
        tap(R.id.iv_notice)
        val list = list(NoticeActivity::class.java)
        // The notices page lists all three titles, including the hidden one, whose dialog still
        // opens.
        assertEquals(listOf("欢迎", "维护", "旧闻"), (0..2).map { list.adapter.getItem(it) })
        list.performItemClick(null, 2, 0)
        assertEquals("已过期", dialogText())
    }

    @Test
    fun navLinks() {
        open()
        assertEquals(listOf("常用"), text(R.id.nav_title))
        tapNav(0)
        // Tapping the first link opens a one-time login URL from the server, so the test waits for
        // the started activity.
        until { shadowOf(main.get()).peekNextStartedActivity() != null }
        assert(started().dataString!!.startsWith(baseUrl + "login?token="))
        tapNav(1)
        assertEquals("请连接后再试", toast())
        tapNav(2)
        assertEquals("https://help.example/", started().dataString)
    }

    @Test
    fun checkinGrantsPlanThenRefusesAgain() {
        open()
        until { shown(R.id.ll_checkin) }
        assertEquals(listOf("签到领套餐"), text(R.id.tv_checkin))
        tap(R.id.ll_checkin)
        // The tap posts user/checkin, and the dialog that follows shows the granted plan, with its
        // 10737418240 bytes shown as 10.00GB and its 60 minutes.
        until { ShadowDialog.getLatestDialog()?.isShowing == true && dialogText().contains("签到套餐") }
        assert(dialogText().contains("10.00GB，60分钟"))
        // button1 is the positive button; after it is pressed, the row hides because the account
        // now reads as checked in.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        until { !shown(R.id.ll_checkin) }
        // The panel now answers check-in with status 400 and 今日已签到, which comes back as a toast.
        tap(R.id.ll_checkin)
        until { toast() == "今日已签到" }
    }

    @Test
    fun checkinRowRule() {
        open()
        val now = System.currentTimeMillis() / 1000
        // The row shows when there is no plan or check-in plan 1 has expired. It hides for an
        // active plan 1, for any other plan, or for a user who has already checked in.
        for ((bean, visible) in listOf(
            InfoBean(null, null, false) to true,
            InfoBean(1, now - 60, false) to true,
            InfoBean(1, now + 60, false) to false,
            InfoBean(2, now - 60, false) to false,
            InfoBean(null, null, true) to false
        )) {
            home.onInfo(bean)
            assertEquals(visible, shown(R.id.ll_checkin))
        }
    }

    @Test
    fun supportChatConfigured() {
        // Cleared first, so the check proves that startup configured the chat with crispId from
        // the control reply.
        Crisp.websiteId = null
        open()
        assertEquals("site-1", Crisp.websiteId)
    }
}
