/*
 * Generic RecyclerView adapter base that maps each position's item to a view type, inflates the
 * layout registered for that type and lets subclasses build and fill the holders. Layouts must be
 * registered with putLayoutId before rows are created. onCreateViewHolder then links the holder
 * back to the adapter and wires whole-row and child-view clicks. onBindViewHolder stores the item
 * on the holder before calling bindData. Clicks look up the holder's current adapter position at
 * tap time and reach the adapter's listeners, or do nothing when the row has no position.
 */
package com.dalvatra.voyage.adapter

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemAdapter<DataType, ViewHolder : BaseItemAdapter.BaseViewHolder<DataType>>(
  var dataList: List<DataType>
) : RecyclerView.Adapter<ViewHolder>() {

  /**
   * Maps each view type to its layout resource and is filled only by putLayoutId.
   */
  private val layoutIds = mutableMapOf<Int, Int>()
  var itemClickListener: OnItemClickListener? = null
  var itemChildClickListener: OnItemChildClickListener? = null

  override fun getItemCount(): Int {
    return dataList.count()
  }

  override fun getItemViewType(position: Int): Int {
    return getViewType(position, dataList[position])
  }

  fun putLayoutId(viewType: Int, @LayoutRes layoutId: Int) {
    layoutIds[viewType] = layoutId
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    // The parent's context carries the screen's theme into the rows.
    val inflater = LayoutInflater.from(parent.context)
    // Throws if no layout was registered for this view type, so every type that getViewType can
    // return needs a putLayoutId call first.
    val layoutId = layoutIds[viewType]!!
    val view = inflater.inflate(layoutId, parent, false)
    val holder = createViewHolder(view, viewType)
    // Set before the click wiring so that child-view clicks can later reach this adapter's
    // itemChildClickListener through the holder.
    holder.adapter = this
    if (isClickEnabled()) {
      bindItemClick(holder)
    }
    // An empty id array skips child-view click wiring entirely.
    getClickViewIds().takeIf {
      it.isNotEmpty()
    }?.let {
      holder.bindClickViews(*it)
    }
    holder.onViewCreated()
    return holder
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    // Stored first so that requireData, here and inside bindData, returns the item for this
    // position.
    holder.data = dataList[position]
    holder.bindData(holder.requireData())
  }

  private fun bindItemClick(holder: ViewHolder) {
    holder.itemView.setOnClickListener {
      dispatchItemClick(holder, this@BaseItemAdapter, it)
    }
  }

  abstract fun getViewType(position: Int, data: DataType): Int

  abstract fun createViewHolder(view: View, viewType: Int): ViewHolder

  open fun getClickViewIds(): IntArray {
    return intArrayOf()
  }

  open fun isClickEnabled(): Boolean {
    return true
  }

  interface OnItemClickListener {
    fun onItemClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int)
  }

  interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int)
  }

  companion object {

    private fun dispatchItemClick(
      holder: BaseViewHolder<*>,
      adapter: BaseItemAdapter<*, *>,
      view: View
    ) {
      // Read on each click rather than captured when the holder is created, because a recycled
      // holder shows different positions. NO_POSITION covers rows that are being removed or not
      // yet laid out.
      val position = holder.adapterPosition
      if (position == RecyclerView.NO_POSITION) {
        return
      }
      adapter.itemClickListener?.onItemClick(adapter, view, position)
    }

  }

  abstract class BaseViewHolder<DataType>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var data: DataType? = null
    var adapter: BaseItemAdapter<*, *>? = null
    private val views = SparseArray<View>()

    fun requireData(): DataType {
      return data!!
    }

    fun bindClickViews(@IdRes vararg viewsId: Int) {
      viewsId.forEach {
        findView(it)?.setOnClickListener {
          ClickViewProxy.onItemChildClick(this, it)
        }
      }
    }

    private fun findView(viewId: Int): View? {
      // Caches each view it finds by id, but ids that are not found are not cached and are
      // searched again on the next call.
      return views[viewId] ?: itemView.findViewById<View>(viewId)?.also {
        views.put(viewId, it)
      }
    }

    open fun onViewCreated() {
    }

    abstract fun bindData(data: DataType)

    private object ClickViewProxy {

      fun onItemChildClick(holder: BaseViewHolder<*>, view: View) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) {
          return
        }
        holder.adapter?.itemChildClickListener?.onItemChildClick(holder.adapter!!, view, position)
      }

    }

  }

}
