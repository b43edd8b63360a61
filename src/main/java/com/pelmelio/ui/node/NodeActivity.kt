/*
 * Lists the nodes of the engine's proxy group; a tap selects that node in the engine and closes
 * the screen. With no group, the list is empty.
 */
package com.pelmelio.ui.node

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.github.kr328.clash.service.Engine

class NodeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val nodes = Engine.group(this)?.proxies.orEmpty()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, nodes)
            setOnItemClickListener { _, _, position, _ ->
                Engine.select(context, nodes[position])
                finish()
            }
        })
    }
}
