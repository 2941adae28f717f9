package com.zendara.selfcares.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.Balance
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class InternetBalanceAdapter :
    RecyclerView.Adapter<InternetBalanceAdapter.MyInternetBalanceHolder>() {

    var itemList: ArrayList<Balance.Data.Result.Internet> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class MyInternetBalanceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dataBalance: AppCompatTextView = itemView.findViewById(R.id.balance_internet)
        val validity: AppCompatTextView = itemView.findViewById(R.id.validity_balance)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyInternetBalanceHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return MyInternetBalanceHolder(inflater.inflate(R.layout.internet_balance_item, parent, false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: MyInternetBalanceHolder, position: Int) {
       val data = itemList[position]
        // Both texts are set only when an amount is present; otherwise they are cleared, as a
        // recycled row may still hold another item's.
        if (data.amountDouble != null) {
            val bytes = data.amountDouble
            val kilobyte = 1024.0
            val megabyte = kilobyte * 1024

            // The amount is in bytes and shown in units of 1024 * 1024 with two decimals. For
            // example, 5,242,880 gives "5.00 Mb". The decimal separator follows the default
            // locale.
            holder.dataBalance.text =
                String.format("%.2f", bytes!! / megabyte) + " Mb"
            // A null or empty expiry shows a fixed zero-day text instead of parsing.
            holder.validity.text = if (data.expireDate?.isNotEmpty() == true) {
                getDayDifference(data.expireDate)
            } else {
                "Validity 0 Days"
            }
        } else {
            holder.dataBalance.text = ""
            holder.validity.text = ""
        }
    }

    /**
     * Expects "dd-MM-yyyy HH:mm" and returns whole days from now; a date in another format is
     * returned as given. The conversion truncates toward zero, so 36 hours ahead gives "1 days" and
     * a past date gives a negative count.
     */
    private fun getDayDifference(dateString: String?): String {
        val currentDate = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")
        var date1: Date? = null
        try {
            date1 = dateFormat.parse(dateString)
        } catch (e: Exception) {
            Log.d("DateUtils", "Date conversion failed")
        }
        val difference = (date1 ?: return dateString.orEmpty()).time - currentDate.time
        val differenceDays = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)
        return "$differenceDays days"
    }


}
