/*
 * Empty body for user/quickLoginUrl; because it is not null, that call becomes a POST.
 */
package com.pelmelio.mvp.request

class QuickLoginRequest
