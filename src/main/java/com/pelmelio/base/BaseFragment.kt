/*
 * Base for presenter-backed fragments: a subclass names its layout, which onCreateView inflates;
 * once the view exists, onViewCreated builds a fresh presenter and only then calls initView, so
 * initView may use mPresenter.
 */
package com.pelmelio.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment<P> : Fragment() {
    val mActivity get() = activity
    var mPresenter: P? = null

    abstract fun createPresenter(): P
    abstract fun initView()
    abstract fun initLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(initLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        initView()
    }
}
