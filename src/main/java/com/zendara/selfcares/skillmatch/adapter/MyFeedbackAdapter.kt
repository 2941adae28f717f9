/*
 * Lists the user's feedback entries in a RecyclerView, one row per Feedback, built the same way as
 * the booking list. A setter redraws all rows when the list is replaced, and each bind formats the
 * name, rating, phone and date. A deferred line count then decides whether the view-more link
 * appears. Only the view-more link reports back, passing the Feedback bound to that row and its
 * position.
 */
package com.zendara.selfcares.skillmatch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.skillmatch.Utils.convertApiToBookingDisplay
import com.zendara.selfcares.skillmatch.model.Feedback

class MyFeedbackAdapter(var context: Context, val listener: (feedback: Feedback, position: Int) -> Unit) :
    RecyclerView.Adapter<MyFeedbackAdapter.MyHolder>() {
    var feedbackList: ArrayList<Feedback> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_feedback_list_item, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return feedbackList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val currentFeedback = feedbackList[position]
        holder.tvServiceName.text = "${currentFeedback.workerFirstName} ${currentFeedback.workerLastName}"
        holder.tvServiceType.text = currentFeedback.occupation
        // rating is converted to Float for the bar; a null rating shows as zero stars.
        holder.ratingbar.rating = currentFeedback.rating?.toFloat() ?: 0.0f

        // Each "+252" becomes "0", so "+252XXXX" is shown as "0XXXX"; other numbers and null pass
        // through unchanged.
        if (currentFeedback.msisdn?.contains("+252") == true) {
            holder.tvContact.text = currentFeedback.msisdn?.replace("+252","0")
        } else
            holder.tvContact.text = currentFeedback.msisdn

        // Needs three space-separated parts from the converted date, shown as "A at B C"; fewer
        // parts throw, the exception is caught, and the earlier text stays in place.
        try {
            val dateTime = currentFeedback.bookingDate?.convertApiToBookingDisplay()
            val datePart = dateTime?.split(" ")?.get(0)
            val timePart = "${dateTime?.split(" ")?.get(1)} ${dateTime?.split(" ")?.get(2)}"
            holder.tvDateTime.text = "$datePart at $timePart"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.tvComment.text = currentFeedback.feedback

        // Waits for layout so that lineCount reflects this feedback text; three or more lines show
        // the link.
        holder.tvComment.post {
            if (holder.tvComment.lineCount >= 3) {
                holder.tvViewMore.visibility = View.VISIBLE
            } else {
                holder.tvViewMore.visibility = View.GONE
            }
        }

        holder.tvViewMore.setOnClickListener {
            listener(currentFeedback,position)
        }
    }

    /**
     * Child views are found once per holder and reused across bindings.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvServiceName = itemView.findViewById<TextView>(R.id.tvServiceName)
        val tvServiceType = itemView.findViewById<TextView>(R.id.tvServiceType)
        val ratingbar: RatingBar = itemView.findViewById<RatingBar>(R.id.rating_bar)
        val tvContact = itemView.findViewById<TextView>(R.id.tvContactNumber)

        val tvDateTime = itemView.findViewById<TextView>(R.id.tvDateTime)
        val tvComment = itemView.findViewById<TextView>(R.id.tvComment)
        val tvViewMore = itemView.findViewById<TextView>(R.id.tvViewMore)
    }
}
