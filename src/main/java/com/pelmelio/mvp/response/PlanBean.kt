/*
 * Gson model of the check-in reply, keyed by the server's JSON names.
 */
package com.pelmelio.mvp.response

class PlanBean(val name: String?, val transfer_enable: Long?)
