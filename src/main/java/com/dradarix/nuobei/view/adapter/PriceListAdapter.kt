/*
 * Binds each plan into a row and reports the selected one to the listener while binding. Row
 * clicks go to ActionClickListener mode 5 along with this adapter and the clicked holder.
 */
package com.dradarix.nuobei.view.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.ActionClickListener
import com.dradarix.nuobei.databinding.ItemPriceBinding
import com.dradarix.nuobei.model.PriceContent
import listeners.PriceSelectListener

/** The VIP plans; a tapped row becomes selectedPosition, which the listener is told of. */
class PriceListAdapter(val items: MutableList<PriceContent>, val listener: PriceSelectListener) :
    RecyclerView.Adapter<PriceListAdapter.ListViewHolder>() {
    /**
     * Starts at 0, so the first plan is selected and reported when its row is first bound.
     */
    var selectedPosition = 0

    class ListViewHolder(val binding: ItemPriceBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val holder = ListViewHolder(ItemPriceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        /**
         * Set once per holder, since tvMoney always shows the original price struck through, while
         * tvRealMoney shows the price to pay.
         */
        holder.binding.tvMoney.paintFlags = holder.binding.tvMoney.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.itemView.setOnClickListener(ActionClickListener(5, this, holder))
        return holder
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvName.text = item.name
        holder.binding.tvRealMoney.text = "¥${item.realMoney}"
        holder.binding.tvMoney.text = "¥${item.money}"
        holder.itemView.isSelected = position == selectedPosition
        // The listener hears of the selection each time the selected row is bound, including
        // rebinds after scrolling or a refresh.
        if (position == selectedPosition) listener.onSelected(item)
    }
}
