package com.pelmelio.mvp.request

class QuickLoginRequest(val redirect: String = "dashboard")
