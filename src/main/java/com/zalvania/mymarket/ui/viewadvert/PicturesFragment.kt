/*
 * Shows an advert's images in a slider, opening at a chosen position, with its own back button and
 * previous/next arrows. onViewCreated finds the views and wires the listeners. onActivityCreated
 * then reads the AdvertModel and start position from the arguments and builds the adapter that the
 * arrow handlers rely on. updateControlButtons dims and disables whichever arrow sits at an end,
 * and it runs after each arrow click and slide change.
 */
package com.zalvania.mymarket.ui.viewadvert

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.loader.content.Loader
import com.zalvania.mymarket.R
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.viewadvert.adapter.SliderImageDataAdapter
import ss.com.bannerslider.Slider

class PicturesFragment : BaseMarketFragment(), Toolbar.OnMenuItemClickListener {

	companion object {
		const val BUNDLE_POSITION = "BUNDLE_POSITION"
		const val ADVERT = "ADVERT"
	}


	private lateinit var mSliderImageAdapter: SliderImageDataAdapter
	private var mCurrentAdvert: AdvertModel = AdvertModel()
	private lateinit var mSlider: Slider

	private lateinit var ibPrev: ImageButton
	private lateinit var ibNext: ImageButton

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mUseParentToolbar = false
	}

	override fun onCreateFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.frg_pictures, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		mSlider = view.findViewById(R.id.frg_view_advert_banner)
		ibPrev = view.findViewById(R.id.ib_prev)
		ibNext = view.findViewById(R.id.ib_next)

		ibPrev.setOnClickListener {
			if (mSlider.selectedSlidePosition > 0) {
				mSlider.setSelectedSlide(mSlider.selectedSlidePosition - 1)
				updateControlButtons()
			}
		}
		ibNext.setOnClickListener {
			// The last valid index is itemCount - 1, so with 5 images a click at position 4 does
			// nothing.
			if (mSlider.selectedSlidePosition < mSliderImageAdapter.itemCount - 1) {
				mSlider.setSelectedSlide(mSlider.selectedSlidePosition + 1)
				updateControlButtons()
			}
		}

		mSlider.setSlideChangeListener {
			updateControlButtons()
		}
		view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
			(activity)?.onBackPressed()
		}
	}

	/**
	 * At position 0, prev drops to half opacity and is disabled. At position itemCount - 1, next
	 * is treated the same way. With one image both would apply, but onActivityCreated hides the
	 * arrows in that case.
	 */
	private fun updateControlButtons() {
		// left arrow
		when {
			mSlider.selectedSlidePosition == 0 -> {
				ibPrev.alpha = 0.5f
				ibPrev.isEnabled = false
			}
			else -> {
				ibPrev.alpha = 1.0f
				ibPrev.isEnabled = true
			}
		}
		// right arrow
		when {
			mSlider.selectedSlidePosition == mSliderImageAdapter.itemCount - 1 -> {
				ibNext.alpha = 0.5f
				ibNext.isEnabled = false
			}
			else -> {
				ibNext.alpha = 1.0f
				ibNext.isEnabled = true
			}
		}
	}


	override fun onActivityCreated(savedInstanceState: Bundle?) {
		mToolbar.visibility = View.GONE
		super.onActivityCreated(savedInstanceState)

		// Leaving this screen reports RESULT_CANCELED to the caller unless a result is set
		// elsewhere.
		activity?.setResult(Activity.RESULT_CANCELED)
		mToolbar.setOnMenuItemClickListener(this)
		arguments?.let { bundle ->
			if (bundle.getParcelable<AdvertModel>(ADVERT) != null) {
				mCurrentAdvert = bundle.getParcelable(ADVERT)!!
				mSliderImageAdapter = SliderImageDataAdapter(mCurrentAdvert.prepareImageLinks())

				mSlider.setAdapter(mSliderImageAdapter)
				// getInt returns 0 when BUNDLE_POSITION is absent, so the slider then opens on the
				// first image.
				mSlider.setSelectedSlide(bundle.getInt(BUNDLE_POSITION), false)

				//hide buttons if banner has 1 slide on activity create
				if (mSliderImageAdapter.itemCount == 1) {
					ibPrev.visibility = View.GONE
					ibNext.visibility = View.GONE
				} else {
					// Sync the arrows to the starting slide; for example, opening at position 0
					// disables prev.
					updateControlButtons()
				}
			}
		}
	}

	/**
	 * Data comes from the arguments rather than a loader, so returning null creates none.
	 */
	override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
		return null
	}

	override fun onLoadSuccess(loader: Loader<*>, data: Any?) {
		showContent()
	}

	override fun onLoaderDataLoading(id: Int, loader: Loader<*>) {

	}

	override fun onLoaderReseted(loader: Loader<*>) {

	}

	/**
	 * Returning false leaves menu item clicks unhandled by this fragment.
	 */
	override fun onMenuItemClick(item: MenuItem): Boolean {
		return false
	}
}
