/*
 * Adapter for the home nav rows: each item_home_nav row shows only the link's name.
 */
package com.pelmelio.ui.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelmelio.R
import com.pelmelio.mvp.response.ControlBean

class HomeNavAdapter : BaseQuickAdapter<ControlBean.HomeNavBean.NavBean, BaseViewHolder>(R.layout.item_home_nav) {
    override fun convert(holder: BaseViewHolder, item: ControlBean.HomeNavBean.NavBean) {
        holder.setText(R.id.tv_name, item.name)
    }
}
