/*
 * Stand-in for the account server (the panel), which can't be had here: over HTTP on this machine it
 * serves control data, one account's info, check-in and subscription, node icons and one-time login links.
 */
package panel

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class Panel(port: Int) {
    var showNav = true
    private var planId: Int? = null
    private var expiredAt = 0L
    private var checkedIn = false
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            val base = "http://${exchange.requestHeaders.getFirst("Host")}/"
            val path = exchange.requestURI.path
            var code = 200
            val body = when {
                path == "/control" -> """{"crispId":"site-1","checkinBtnText":"签到领套餐","checkinPlanId":$CHECKIN_PLAN,
                    |"checkinPlanExpire":$CHECKIN_MINUTES,"homeNav":{"show":$showNav,"title":"常用","list":[{"name":"用户中心",
                    |"link":"$base"},{"name":"测速","link":"https://speed.example/","needConnected":true},{"name":"帮助",
                    |"link":"https://help.example/"}]},"noticeList":[{"show":true,"title":"欢迎","content":"欢迎使用"},
                    |{"show":true,"title":"维护","content":"今晚维护"},{"show":false,"title":"旧闻","content":"已过期"}]}""".trimMargin()
                path == "/user/info" -> """{"plan_id":$planId,"expired_at":$expiredAt,"is_checkin":$checkedIn}"""
                path == "/user/checkin" && checkedIn -> "今日已签到".also { code = 400 }
                path == "/user/checkin" -> {
                    planId = CHECKIN_PLAN
                    expiredAt = System.currentTimeMillis() / 1000 + CHECKIN_MINUTES * 60
                    checkedIn = true
                    """{"name":"签到套餐","transfer_enable":10737418240}"""
                }
                path == "/user/sub" -> "节点选择\n香港 01\n日本 02\n美国 03"
                path == "/user/quickLoginUrl" -> "${base}login?token=${UUID.randomUUID()}"
                path.startsWith("/icon/") -> """<svg xmlns="http://www.w3.org/2000/svg" width="24" height="24">
                    |<circle cx="12" cy="12" r="12" fill="#${"%06x".format(path.hashCode() and 0xffffff)}"/></svg>""".trimMargin()
                else -> "not found".also { code = 404 }
            }.toByteArray()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private companion object {
        const val CHECKIN_PLAN = 1
        const val CHECKIN_MINUTES = 60
    }
}
