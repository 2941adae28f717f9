/*
 * Collects the price, title, description and negotiable flag for the third advert-creation step
 * and writes each edit straight into the advert held by a parent fragment that implements
 * DataHostable. After each edit, checkStateModel tells that parent whether this step is complete.
 * Fields are filled from the advert once, either in onActivityCreated or later through onInit.
 * Text watchers are attached only between onResume and onPause, so the setText calls made during
 * onActivityCreated do not feed back through them.
 */
package com.zalvania.mymarket.ui.create.stage

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.loader.content.Loader

import com.zalvania.mymarket.R
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.filter.DecimalDigitsInputFilter
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.create.model.EditableAdvert

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlinx.android.synthetic.main.frg_create_advert_stage_3.*

class CreateAdvertStage3Fragment : BaseMarketFragment(), CompoundButton.OnCheckedChangeListener {

    // Stays null when the parent fragment is not a DataHostable; every write and readiness report
    // then becomes a no-op.
    private var mDataHostable: DataHostable? = null
    private lateinit var mDecimalFormat: DecimalFormat
    // Set by initData, so onInit fills the fields only when onActivityCreated found no advert.
    private var mWasInit: Boolean = false

    private val mPriceTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // An empty field stores 0.0, which checkPrice treats as no price unless the advert is
            // a buy request.
            if (s?.isNotEmpty() == true) {
                mDataHostable?.advert?.price = s.toString().toDouble()
            } else {
                mDataHostable?.advert?.price = 0.0
            }
            checkStateModel()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private val mTitleTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mDataHostable?.advert?.title = s.toString()
            checkStateModel()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private val mDescriptionTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mDataHostable?.advert?.description = s.toString()
            checkStateModel()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frg_create_advert_stage_3, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mToolbar.visibility = View.GONE

        if (parentFragment is DataHostable) {
            mDataHostable = parentFragment as DataHostable
        }

        mDecimalFormat = NumberFormat.getNumberInstance(Locale("en", "UK")) as DecimalFormat
        mDecimalFormat.applyPattern("#.##")

        mDataHostable?.advert?.let { initData(it) }

        // Clear a zero price so the user can type right away
        etPrice.setOnClickListener {
            if (etPrice.text.toString() == "0") {
                etPrice.setText("")
            }
        }
        etPrice.filters = arrayOf(DecimalDigitsInputFilter(5, 2))

        checkStateModel()
    }

    private fun initData(editableAdvert: EditableAdvert) {
        mWasInit = true
        if (editableAdvert.price != 0.0) {
            etPrice.setText(mDecimalFormat.format(editableAdvert.price))
        } else {
            etPrice.setText("")
        }

        // Buy requests carry no price, so the whole price row and the negotiable checkbox are
        // hidden, and checkPrice skips its price rule for them.
        if (editableAdvert.mMode == AdvertModel.MODE_BUY_REQUEST) {
            tvHeader.setText(R.string.frg_create_advert_message_select_details)
            tvPriceText.visibility = View.GONE
            etPrice.visibility = View.GONE
            tvDollar.visibility = View.GONE
            vDividerPrice.visibility = View.GONE
            cbNegotietable.visibility = View.GONE
        }

        cbNegotietable.isChecked = editableAdvert.negotiable
        // The listener is attached after the saved state is set, so restoring it does not call
        // onCheckedChanged.
        cbNegotietable.setOnCheckedChangeListener(this)

        etTitle.setText(editableAdvert.title)

        etDescription.setText(editableAdvert.description)

        checkStateModel()
    }

    private fun checkStateModel() {
        val advert = mDataHostable?.advert
        // The step is ready only when the price rule holds and both title and description are
        // non-empty; TextUtils.isEmpty also counts null as empty.
        if (advert != null && mDataHostable != null) {
            mDataHostable?.stage3Ready(checkPrice() && !TextUtils.isEmpty(advert.title)
                    && !TextUtils.isEmpty(advert.description))
        } else {
            mDataHostable?.stage3Ready(false)
        }
    }

    private fun checkPrice() : Boolean {
        val advert = mDataHostable?.advert
        // For example, a sale advert priced 0.0 fails, while a buy request passes whatever its
        // price.
        return advert != null && (advert.mMode == AdvertModel.MODE_BUY_REQUEST || advert.price > 0.0)
    }

    override fun onResume() {
        super.onResume()

        etPrice.addTextChangedListener(mPriceTextWatcher)
        etTitle.addTextChangedListener(mTitleTextWatcher)
        etDescription.addTextChangedListener(mDescriptionTextWatcher)
    }

    override fun onPause() {
        super.onPause()

        etPrice.removeTextChangedListener(mPriceTextWatcher)
        etTitle.removeTextChangedListener(mTitleTextWatcher)
        etDescription.removeTextChangedListener(mDescriptionTextWatcher)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id) {
            // The flag is not part of the readiness check, so no checkStateModel call follows.
            R.id.cbNegotietable -> mDataHostable?.advert?.negotiable = isChecked
        }
    }

    // Lets the parent fill the fields later if its advert was missing during onActivityCreated;
    // this needs the view to exist, and it does nothing once initialised.
    fun onInit() {
        if (!mWasInit) {
            mDataHostable?.advert?.let { initData(it) }
        }
    }

    // This step has no menu actions or loaders, so these overrides return false or null, or do
    // nothing.
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        return null
    }

    override fun onLoadSuccess(loader: Loader<*>?, data: Any?) {
    }

    override fun onLoaderDataLoading(id: Int, loader: Loader<*>?) {
    }

    override fun onLoaderReseted(loader: Loader<*>?) {
    }
}
