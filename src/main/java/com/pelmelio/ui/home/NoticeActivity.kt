/*
 * Lists every notice title from the stored control data, hidden ones included, and opens a
 * HomeNoticeDialog for the tapped one; with no control data, the list is empty.
 */
package com.pelmelio.ui.home

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.pelmelio.helper.ConfigHelper

class NoticeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ConfigHelper.instance.controlData?.noticeList.orEmpty()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, list.map { it.title })
            setOnItemClickListener { _, _, position, _ -> HomeNoticeDialog(context, list[position]).show() }
        })
    }
}
