/*
 * Gson model of user/info; the field names match the server's JSON keys.
 */
package com.pelmelio.mvp.response

class InfoBean(val plan_id: Int?, val expired_at: Long?, val is_checkin: Boolean?)
