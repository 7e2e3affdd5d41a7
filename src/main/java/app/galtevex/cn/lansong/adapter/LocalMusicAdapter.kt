/*
 * Shows a list of local music entries in a RecyclerView, one row per entry with its title and
 * artist, and passes row taps to an optional listener. The adapter renders the very list it was
 * given, so appending to it or changing the list returned by getMusicEntityList changes what is
 * shown.
 */
package app.galtevex.cn.lansong.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.galtevex.cn.R
import app.galtevex.cn.lansong.entity.LansongLocalMusicEntity

class LocalMusicAdapter(var mList: ArrayList<LansongLocalMusicEntity>) : RecyclerView.Adapter<LocalMusicAdapter.Holder>() {

    var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Appends to the held list without calling any notify method, so new rows appear only after
     * the caller notifies the RecyclerView.
     */
    fun addMusicEntityList(mList: ArrayList<LansongLocalMusicEntity>) {
        this.mList.addAll(mList)
    }

    /**
     * Returns the same list instance the adapter renders, not a copy.
     */
    fun getMusicEntityList(): ArrayList<LansongLocalMusicEntity> {
        return mList
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(mList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lansong_item_music_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val sMusicNameTv: TextView = itemView.findViewById(R.id.sMusicNameTv)
        private val sMusicArtistTv: TextView = itemView.findViewById(R.id.sMusicArtistTv)


        fun bind(entity: LansongLocalMusicEntity) {
            sMusicNameTv.text = entity.title
            sMusicArtistTv.text = entity.artist
            // The listener is read when the row is tapped, not when it is bound, so a listener set
            // after binding still receives the tap, and a tap with no listener does nothing.
            itemView.setOnClickListener { itemClickListener?.onItemClick(entity) }
        }

    }


    interface OnItemClickListener {
        fun onItemClick(data: LansongLocalMusicEntity)
    }
}
