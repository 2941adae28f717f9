/*
 * Loads contacts through ContactEx into one list that both the adapter and the Done button read. A
 * tap on a row flips isSelected on the contact object itself, so the selection lives in the model,
 * not in the views. onCreate either loads at once or requests READ_CONTACTS;
 * onRequestPermissionsResult then loads on a grant or closes the screen on a denial. Done filters
 * the flagged contacts into a new ArrayList for the result.
 */
package com.zendara.selfcares.contactPicker

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.contactPicker.model.MyContacts
import com.zendara.selfcares.contactPicker.util.ContactEx

/**
 * Lists the phone's contacts, one row per number, to tick any number of them. Done returns the
 * ticked ones under EXTRA_SELECTED_CONTACTS; Back returns nothing. Needs READ_CONTACTS, asked for
 * here when missing.
 */
class ContactPickerActivity : AppCompatActivity() {

    /**
     * Read by the adapter and the Done handler; loadContacts clears and refills it.
     */
    private val contacts = ArrayList<MyContacts>()
    private val adapter = ContactAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_picker)
        findViewById<RecyclerView>(R.id.contact_recycler).apply {
            layoutManager = LinearLayoutManager(this@ContactPickerActivity)
            adapter = this@ContactPickerActivity.adapter
        }
        findViewById<AppCompatButton>(R.id.done_btn).setOnClickListener {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(
                EXTRA_SELECTED_CONTACTS, ArrayList(contacts.filter { it.isSelected })))
            finish()
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            loadContacts()
        else
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), RC_READ_CONTACTS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != RC_READ_CONTACTS) return
        // firstOrNull covers an empty grantResults, which the platform returns when the request is
        // interrupted; that case counts as a denial and closes the screen.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) loadContacts()
        else {
            App.showToast("The App will need permissions to proceed!")
            finish()
        }
    }

    private fun loadContacts() {
        ContactEx().getAllContacts(this) {
            // Clearing first keeps a second load from doubling the rows.
            contacts.clear()
            contacts.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    private inner class ContactAdapter : RecyclerView.Adapter<ContactAdapter.Holder>() {
        inner class Holder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView)

        override fun getItemCount() = contacts.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val contact = contacts[position]
            holder.text.text = "${contact.contactName}\n${contact.contactNumber}"
            // Set on every bind because rows are recycled; without it, a reused row would show the
            // previous contact's tick.
            holder.text.isChecked = contact.isSelected
            // The listener captures this row's contact and is replaced on each rebind, so a
            // recycled row only toggles the contact it now shows.
            holder.text.setOnClickListener { _: View ->
                contact.isSelected = !contact.isSelected
                holder.text.isChecked = contact.isSelected
            }
        }
    }
}
