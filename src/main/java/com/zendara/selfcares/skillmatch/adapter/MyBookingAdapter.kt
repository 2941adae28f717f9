/*
 * Shows a user's bookings in a RecyclerView, one row per MyBooking, and reports taps back through
 * the listener. bookingList is replaced as a whole through its setter, which redraws every row.
 * onBindViewHolder then fills a recycled MyHolder from the booking at that position: it reshapes
 * the phone number and date and picks the action button from the status. A tap on the button or on
 * the view-more link calls the same listener, which tells the two apart by which of its two
 * booking arguments is non-null.
 */
package com.zendara.selfcares.skillmatch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.skillmatch.Utils.AppConstant
import com.zendara.selfcares.skillmatch.Utils.convertApiToBookingDisplay
import com.zendara.selfcares.skillmatch.model.MyBooking

class MyBookingAdapter(var context: Context, val listener: (booking: MyBooking?,moreBooking :MyBooking?, position: Int) -> Unit) :
    RecyclerView.Adapter<MyBookingAdapter.MyHolder>() {
    /**
     * Only assigning a new list notifies the adapter; adding to or removing from the current list
     * in place does not refresh any rows.
     */
    var bookingList: ArrayList<MyBooking> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_booking_list_item, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return bookingList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val currentBooking = bookingList[position]
        holder.tvServiceName.text = "${currentBooking.workerFirstName} ${currentBooking.workerLastName}"
        holder.tvServiceType.text = currentBooking.occupation
        holder.ratingbar.rating = currentBooking.averageRating ?: 0.0f

        // Every "+252" in the number becomes "0", so "+252XXXX" is shown as "0XXXX"; numbers
        // without it, and null, are shown as they are.
        if (currentBooking.msisdn?.contains("+252") == true) {
            holder.tvContact.text = currentBooking.msisdn?.replace("+252","0")
        } else
            holder.tvContact.text = currentBooking.msisdn

        // The display string is split on spaces and needs at least three parts: parts A B C are
        // shown as "A at B C". Fewer parts throw inside the try, and the text view keeps whatever
        // it showed before.
        try {
            val dateTime = currentBooking.bookingDate?.convertApiToBookingDisplay()
            val datePart = dateTime?.split(" ")?.get(0)
            val timePart = "${dateTime?.split(" ")?.get(1)} ${dateTime?.split(" ")?.get(2)}"
            holder.tvDateTime.text = "$datePart at $timePart"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.tvStatus.text = currentBooking.status
        holder.tvComment.text = currentBooking.comment

        // lineCount is only known after the TextView has been laid out with the new text, so the
        // check waits for a posted run; three or more lines reveal the view-more link.
        holder.tvComment.post {
            if (holder.tvComment.lineCount >= 3) {
                holder.tvViewMore.visibility = View.VISIBLE
            } else {
                holder.tvViewMore.visibility = View.GONE
            }
        }

        // Statuses other than these three match no branch, so the button keeps the visibility and
        // label from the holder's last binding. A completed booking offers feedback only while
        // hasFeedback is not true.
        when (currentBooking.status) {
            AppConstant.STATUS_PENDING -> {
                holder.bChangeStatus.visibility = View.VISIBLE
                holder.bChangeStatus.text = context.getString(R.string.lbl_change_status)
            }

            AppConstant.STATUS_COMPLETED -> {
                if (currentBooking.hasFeedback == true) {
                    holder.bChangeStatus.visibility = View.GONE
                } else {
                    holder.bChangeStatus.visibility = View.VISIBLE
                    holder.bChangeStatus.text = context.getString(R.string.lbl_add_feedback)
                }
            }

            AppConstant.STATUS_CANCEL -> {
                holder.bChangeStatus.visibility = View.VISIBLE
                holder.bChangeStatus.text = context.getString(R.string.lbl_change_status)
            }
        }

        // A button tap passes the booking first and null second; the view-more link below does the
        // reverse. Both read bookingList at the position captured when the row was bound.
        holder.bChangeStatus.setOnClickListener {
            listener(bookingList[position], null, position)
        }

        holder.tvViewMore.setOnClickListener {
            listener(null,bookingList[position],position)
        }
    }


    /**
     * Looks up each child view once when the holder is created, so binding only assigns values.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvServiceName = itemView.findViewById<TextView>(R.id.tvServiceName)
        val tvServiceType = itemView.findViewById<TextView>(R.id.tvServiceType)
        val ratingbar: RatingBar = itemView.findViewById<RatingBar>(R.id.rating_bar)
        val tvContact = itemView.findViewById<TextView>(R.id.tvContactNumber)

        val tvDateTime = itemView.findViewById<TextView>(R.id.tvDateTime)
        val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
        val tvComment = itemView.findViewById<TextView>(R.id.tvComment)
        val bChangeStatus = itemView.findViewById<Button>(R.id.bChangeStatus)
        val tvViewMore = itemView.findViewById<TextView>(R.id.tvViewMore)
    }
}
