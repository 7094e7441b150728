/*
 * Renders RingAdapter, RingListAdapter, SmileListAdapter, TagAdapter and ColumnAdapter in a real
 * RecyclerView on a FragmentActivity. It checks each row's bound text, images and visibility, and
 * what a click triggers: a listener callback or a WebPageActivity launch. show() lays the list out
 * at a fixed size, so view holders exist before row() looks them up.
 */
package com.quarolor.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.camera.ui.feedback.WebPageActivity
import com.common.entity.RingList
import com.common.entity.SmileBean
import com.common.entity.TagList
import com.jj.camera.aesthetics.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {
    /**
     * One activity per test instance. Each show() replaces its content view, and launched intents
     * queue up on it.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Measuring and laying out at 1080 by 1920 makes the RecyclerView bind rows without a real
     * frame, which is what lets findViewHolderForAdapterPosition return holders.
     */
    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /**
     * The !! throws if the position has no bound holder, so tests read only rows that were laid
     * out.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Five rings cover each ranking case: three top ranks, a plain fourth and a fifth marked as
     * playing.
     */
    private fun rings() = listOf(
        RingList.Data("r1", "一", "a1"), RingList.Data("r2", "二", "a2"), RingList.Data("r3", "三", "a3"),
        RingList.Data("r4", "四", "a4"), RingList.Data("r5", "五", "a5", isPlaying = true))

    @Test
    fun ringRowsShowRanksAndOpenTheirPage() {
        val adapter = RingAdapter()
        val picked = mutableListOf<String>()
        adapter.listener = object : RingAdapter.OnRingSelectListener {
            override fun onRingSelected(data: RingList.Data) { picked.add(data.id) }
        }
        adapter.setList(rings())
        val list = show(adapter)
        assertEquals("一", list.row(0).findViewById<TextView>(R.id.tv_item_ring_title).text.toString())
        assertEquals("a1", list.row(0).findViewById<TextView>(R.id.tv_item_ring_aword).text.toString())
        // Positions 0 to 2 show a rank image in this order and hide the rank text.
        val ranks = listOf(R.mipmap.yp01, R.mipmap.yp022, R.mipmap.yp03)
        for (i in 0..2) {
            val image = list.row(i).findViewById<ImageView>(R.id.iv_item_ring_ranking)
            assertEquals(ranks[i], shadowOf(image.drawable).createdFromResId)
            assertEquals(View.GONE, list.row(i).findViewById<View>(R.id.tv_item_ring_ranking).visibility)
        }
        // From position 3 on, the rank is one-based text and the rank image is hidden.
        assertEquals("4", list.row(3).findViewById<TextView>(R.id.tv_item_ring_ranking).text.toString())
        assertEquals(View.GONE, list.row(3).findViewById<View>(R.id.iv_item_ring_ranking).visibility)
        // The playing row shows the play icon in the rank image instead of a rank.
        assertEquals(R.mipmap.icon_bof,
            shadowOf(list.row(4).findViewById<ImageView>(R.id.iv_item_ring_ranking).drawable).createdFromResId)

        // The listen control opens a WebPageActivity whose url ends with this ring's id, r4 for
        // row 3.
        list.row(3).findViewById<View>(R.id.tv_item_ring_listen).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, page.component!!.className)
        assertEquals(true, page.getStringExtra("url")!!.endsWith("wno=r4"))
        // The down control reports the ring through the listener instead of launching anything.
        list.row(1).findViewById<View>(R.id.tv_item_ring_down).performClick()
        assertEquals(listOf("r2"), picked)
    }

    @Test
    fun ringListRowsShowNumbersAndThePlayingIcon() {
        val adapter = RingListAdapter()
        val played = mutableListOf<String>()
        adapter.setList(rings())
        val list = show(adapter)
        // This adapter uses the list module's own R ids, not the app's.
        assertEquals("二", list.row(1).findViewById<TextView>(com.quarolor.list.R.id.tv_name).text.toString())
        assertEquals("a2", list.row(1).findViewById<TextView>(com.quarolor.list.R.id.tv_desc).text.toString())
        // The index is one-based, so position 1 shows 2.
        assertEquals("2", list.row(1).findViewById<TextView>(com.quarolor.list.R.id.tv_idx).text.toString())
        // The playing ring hides its index and shows the adapet_ring_play drawable.
        assertEquals(View.GONE, list.row(4).findViewById<View>(com.quarolor.list.R.id.tv_idx).visibility)
        assertEquals(com.quarolor.list.R.drawable.adapet_ring_play,
            shadowOf(list.row(4).findViewById<ImageView>(com.quarolor.list.R.id.iv_play).drawable).createdFromResId)

        // Without a listener the play control does nothing.
        list.row(0).findViewById<View>(com.quarolor.list.R.id.tv_play).performClick()
        // The listener is set after the rows were bound, yet the next tap reaches it, so a click
        // reads the listener when it happens.
        adapter.listener = object : RingListAdapter.ItemPlayListener {
            override fun onPlay(data: RingList.Data) { played.add(data.id) }
        }
        list.row(0).findViewById<View>(com.quarolor.list.R.id.tv_play).performClick()
        assertEquals(listOf("r1"), played)
        // tv_personal opens a web page whose url ends with the tapped ring's id, r3 for row 2.
        list.row(2).findViewById<View>(com.quarolor.list.R.id.tv_personal).performClick()
        assertEquals(true, shadowOf(activity).nextStartedActivity.getStringExtra("url")!!.endsWith("wno=r3"))
    }

    @Test
    fun smileRowsAreNumberedFromOne() {
        // Its constructor is protected and the class final, so only reflection reaches it.
        val adapter = SmileListAdapter::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        adapter.setList(listOf(SmileBean("早上好"), SmileBean("晚安")))
        val list = show(adapter)
        // The index text is the position plus one followed by the ideographic comma, so row 1
        // reads 2、.
        assertEquals("2、", list.row(1).findViewById<TextView>(R.id.tv_smile_index).text.toString())
        assertEquals("晚安", list.row(1).findViewById<TextView>(R.id.tv_smile).text.toString())
    }

    @Test
    fun tagsTellTheirRemovalAndTheSelectedColumnRepeatsItsName() {
        val tags = TagAdapter()
        val removed = mutableListOf<String>()
        tags.listener = object : TagAdapter.OnTagSelectListener {
            override fun onTagSelected(data: String) { removed.add(data) }
        }
        tags.setList(listOf("风景", "人像"))
        val tagList = show(tags)
        assertEquals("人像", tagList.row(1).findViewById<TextView>(R.id.tv_id_tag_name).text.toString())
        // The remove control reports the tag's text, not its position.
        tagList.row(1).findViewById<View>(R.id.iv_id_tag_remove).performClick()
        assertEquals(listOf("人像"), removed)

        val columns = ColumnAdapter()
        columns.setList(listOf(TagList.Data.Col("推荐", isSelected = true), TagList.Data.Col("热门")))
        val columnList = show(columns)
        // A selected column repeats its name in the bottom text, and an unselected one leaves it
        // empty.
        assertEquals("推荐", columnList.row(0).findViewById<TextView>(R.id.view_id_col_bottom).text.toString())
        assertEquals("", columnList.row(1).findViewById<TextView>(R.id.view_id_col_bottom).text.toString())
        assertEquals("热门", columnList.row(1).findViewById<TextView>(R.id.tv_id_col_name).text.toString())
        // No tag or column row launched an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
