/*
 * Checks BaseItemAdapter as a library caller would use it. NameAdapter maps its only view type to
 * a two-line platform layout, and NameHolder writes each name into the first line. The test lays
 * out a RecyclerView in an activity, then checks the rows and where clicks go. A click on a row
 * reaches itemClickListener, while a click on a view listed by getClickViewIds reaches only
 * itemChildClickListener.
 */
package com.dalvatra.voyage.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseItemAdapterTest {

    private class NameHolder(view: View) : BaseItemAdapter.BaseViewHolder<String>(view) {
        override fun bindData(data: String) {
            itemView.findViewById<TextView>(android.R.id.text1)!!.text = data
        }
    }

    /** A library caller's adapter: one row type, whose second line is a click view. */
    private class NameAdapter(names: List<String>) : BaseItemAdapter<String, NameHolder>(names) {
        init {
            // simple_list_item_2 holds both text1 and text2, the ids that NameHolder and
            // getClickViewIds use.
            putLayoutId(0, android.R.layout.simple_list_item_2)
        }

        override fun getViewType(position: Int, data: String) = 0

        override fun createViewHolder(view: View, viewType: Int) = NameHolder(view)

        override fun getClickViewIds() = intArrayOf(android.R.id.text2)
    }

    @Test
    fun showsOneRowPerItemAndReportsClickedPositions() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = NameAdapter(listOf("Ann", "Bo", "Cy"))
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        // Idling the main looper lets the layout pass run, so all three rows exist as children.
        shadowOf(Looper.getMainLooper()).idle()

        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Ann", "Bo", "Cy"), rows.map { it.findViewById<TextView>(android.R.id.text1)!!.text.toString() })
        // Rows are inflated in the screen's context, so they take its theme.
        assertSame(activity, rows[0].context)

        val clicks = mutableListOf<String>()
        adapter.itemClickListener = object : BaseItemAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int) {
                clicks += "row $position"
            }
        }
        adapter.itemChildClickListener = object : BaseItemAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int) {
                clicks += "text2 $position"
            }
        }
        rows[1].performClick()
        // This gives only "text2 2": a click on a child click view does not also count as a row
        // click.
        rows[2].findViewById<View>(android.R.id.text2)!!.performClick()
        assertEquals(listOf("row 1", "text2 2"), clicks)
    }
}
