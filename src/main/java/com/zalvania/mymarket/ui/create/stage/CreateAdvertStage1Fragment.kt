/*
 * Runs the first stage of creating an advert, where the user picks a location from a dialog, a
 * category from a horizontal list, and then a subcategory from a second dialog. Each choice is
 * written into the advert held by the parent fragment through DataHostable. Picking a level clears
 * the levels below it and reloads the next level through a loader keyed by a resource id.
 * onLoadSuccess then passes the loaded data to the matching dialog or adapter. onViewCreated must
 * build the dialogs and the adapter before onActivityCreated starts any load, because the load
 * callbacks use them.
 */
package com.zalvania.mymarket.ui.create.stage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.filter.adapter.CategoryAdapter2
import com.zalvania.mymarket.filter.dialogwrapper.LocationDialogWrapper
import com.zalvania.mymarket.filter.dialogwrapper.SubCategoryDialogWrapper
import com.zalvania.mymarket.filter.loader.CategoryLoader
import com.zalvania.mymarket.filter.loader.LocationLoader
import com.zalvania.mymarket.filter.loader.SubCategoryLoader
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.create.model.Option
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso

import javax.inject.Inject

class CreateAdvertStage1Fragment : BaseMarketFragment() {
	@Inject
	protected lateinit var mPicasso: Picasso

	/**
	 * Set only when the parent fragment implements DataHostable. Otherwise it stays null, every
	 * advert write is skipped, and stage1Ready is never called.
	 */
	private var mDataHoster: DataHostable? = null
	private lateinit var categoryAdapter: CategoryAdapter2

	private lateinit var locationDialog: LocationDialogWrapper
	private lateinit var subcategoryDialog: SubCategoryDialogWrapper

	/**
	 * Becomes true only when initData finds an advert, so that onInit restores the saved state
	 * once.
	 */
	private var mWasInit = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		(InjectorRepo.getInstance()
				.findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)
	}

	override fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.frg_create_advert_stage_1, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		if (parentFragment is DataHostable) {
			mDataHoster = parentFragment as DataHostable
		}

		requireView().findViewById<TextView>(R.id.tvLocationChooser).setOnClickListener { locationDialog.show() }
		requireView().findViewById<TextView>(R.id.tvSubcategory).setOnClickListener { subcategoryDialog.show() }
		// With no arguments the header stays visible. When a Bundle is present but lacks the key,
		// getBoolean returns false, so the header is hidden.
		requireView().findViewById<TextView>(R.id.tvHeader).visibility = if (arguments?.getBoolean(BUNDLE_SHOW_HEADER) == false) {
			View.GONE
		} else {
			View.VISIBLE
		}
		// Categories and subcategories depend on the location, so a new location clears both
		// before categories are reloaded for it.
		locationDialog = LocationDialogWrapper(context, R.id.frg_create_advert_load_location,
				{ _, model ->
					requireView().findViewById<TextView>(R.id.tvLocationChooser).text = model.name
					mDataHoster?.advert?.location = Option(model.id.toLong(), model.name)
					mDataHoster?.advert?.category = null
					mDataHoster?.advert?.subcategory = null
					fillSelected()
					loadCategories()
				}, mApi)

		categoryAdapter = CategoryAdapter2(context, mPicasso,
				object: BaseRecyclerAdapter.OnItemClick {
					override fun onClick(viewHolder: RecyclerView.ViewHolder) {
						// A category click marks the item selected, clears the subcategory chosen
						// for the old category, and loads subcategories for the new one.
						val model = categoryAdapter.getItemByIndex(viewHolder.adapterPosition)!!
						categoryAdapter.setSelected(model.id)
						mDataHoster?.advert?.category = Option(model.id.toLong(), model.name)
						mDataHoster?.advert?.subcategory = null
						fillSelected()
						loadSubcategory()
					}

					override fun onLongClick(viewHolder: RecyclerView.ViewHolder): Boolean {
						return false
					}
				}, false)

		subcategoryDialog = SubCategoryDialogWrapper(context, R.id.frg_create_advert_load_subcategory,
				{ _, model ->
					mDataHoster?.advert?.subcategory = Option(model.id.toLong(), model.name, model.iconId)
					fillSelected()
				}, mApi)

		requireView().findViewById<RecyclerView>(R.id.rvCategories).adapter = categoryAdapter

	}

	private fun fillSelected() {
		requireView().findViewById<TextView>(R.id.tvLocationChooser).text = mDataHoster?.advert?.location?.label ?: ""
		// -1 means nothing is selected, and the Long id is narrowed to Int for the adapter.
		categoryAdapter.setSelected((mDataHoster?.advert?.category?.id ?: -1).toInt())
		requireView().findViewById<TextView>(R.id.tvSubcategory).text = mDataHoster?.advert?.subcategory?.label
				?: ""
		dispatchDisable()
	}

	/**
	 * Each control is enabled only once its own value is set, and the parent is told whether the
	 * stage is complete. For example, with a location but no category, only tvLocationChooser is
	 * enabled and stage1Ready(false) is sent.
	 */
	private fun dispatchDisable() {
		view?.findViewById<TextView>(R.id.tvLocationChooser)?.isEnabled = (mDataHoster?.advert?.location != null)
		view?.findViewById<RecyclerView>(R.id.rvCategories)?.isEnabled = (mDataHoster?.advert?.category != null)
		view?.findViewById<TextView>(R.id.tvSubcategory)?.isEnabled = (mDataHoster?.advert?.subcategory != null)

		// Stage 1 is complete only when location, category and subcategory are all chosen
		val toSecondStage = (mDataHoster?.advert?.location?.id ?: -1L) != -1L
				&& (mDataHoster?.advert?.category?.id ?: -1L) != -1L
				&& (mDataHoster?.advert?.subcategory?.id ?: -1L) != -1L

		mDataHoster?.stage1Ready(toSecondStage)
	}

	override fun onMenuItemClick(item: MenuItem?): Boolean {
		return false
	}

	private fun loadCategories() {
		val args = Bundle()
		prepareArguments(args)
		restartLoader(R.id.frg_create_advert_load_category, args)
	}

	private fun prepareArguments(args: Bundle) {
		// The check compares against -1 only, so a null location still passes it and the elvis
		// writes 0. The category id follows the same rule.
		if (mDataHoster?.advert?.location?.id != -1L) args.putInt(BasePaginationLoader.BUNDLE_LOCATION_ID,
				(mDataHoster?.advert?.location?.id ?: 0).toInt())
		if (mDataHoster?.advert?.category?.id != -1L) args.putInt(BasePaginationLoader.BUNDLE_CATEGORY_ID,
				(mDataHoster?.advert?.category?.id ?: 0).toInt())
		// The page size of 20 matches the SearchablePageArgs built in onLoadSuccess.
		args.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The toolbar is hidden because this stage shows no toolbar of its own.
		mToolbar.visibility = View.GONE

		view?.findViewById<RecyclerView>(R.id.rvCategories)?.let {
			// Categories scroll sideways, so the list needs a horizontal layout manager before it
			// is filled.
			it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
		}

		// Locations are loaded right away because they are the first choice and do not depend on
		// anything else.
		loadLocation()

		initData()
	}

	private fun initData() {
		// Restores labels, selection and loads from an advert the parent already holds. A null
		// location, category or subcategory also passes the `!= -1L` checks, so the matching load
		// still runs.
		mDataHoster?.advert?.let {
			mWasInit = true
			requireView().findViewById<TextView>(R.id.tvLocationChooser).text = it.location?.label ?: ""
			requireView().findViewById<TextView>(R.id.tvSubcategory).text = it.subcategory?.label ?: ""
			categoryAdapter.setSelected((it.category?.id ?: -1).toInt())

			if (it.location?.id != -1L) {
				loadLocation()
			}
			if (it.category?.id != -1L) {
				loadCategories()
			}
			if (it.subcategory?.id != -1L) {
				loadSubcategory()
			}

			// The enabled states and stage1Ready are recomputed from the restored advert.
			dispatchDisable()
		}
	}

	private fun loadLocation() {
		val args = Bundle()
		args.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
		startLoader(R.id.frg_create_advert_load_location, args)
	}

	override fun createLoader(id: Int, args: Bundle?): Loader<out Any>? {
		// Each load id maps to its own loader type. An unknown id returns null.
		if (id == R.id.frg_create_advert_load_location) {
			return LocationLoader(requireContext(), args, mApi, mTokenDispatcher)
		} else if (id == R.id.frg_create_advert_load_category) {
			return CategoryLoader(requireContext(), args, mApi, mTokenDispatcher)
		} else if (id == R.id.frg_create_advert_load_subcategory) {
			return SubCategoryLoader(requireContext(), args, mApi, mTokenDispatcher)
		}

		return null
	}

	override fun onLoaderReseted(loader: Loader<out Any>?) {

	}

	override fun onLoadSuccess(loader: Loader<out Any>?, data: Any?) {
		if (loader?.id == R.id.frg_create_advert_load_location) {
			// Each branch unpacks the paginated result with moveToCollection and hands the
			// collection to its dialog or adapter. It also passes SearchablePageArgs with the
			// current filters so that later pages are requested for the same selection.
			val result = getData(data) as BasePaginationModel<LocationModel>
			result.moveToCollection()
			val args = SearchablePageArgs()
			args.pageSize = 20
			// The chooser is enabled once locations arrive, even if no location is selected yet.
			requireView().findViewById<TextView>(R.id.tvLocationChooser).isEnabled = true
			locationDialog.initData(result.collection, args)
		} else if (loader?.id == R.id.frg_create_advert_load_category) {
			val result = getData(data) as BasePaginationModel<CategoryModel>
			result.moveToCollection()
			val args = SearchablePageArgs()
			args.locationId = mDataHoster?.advert?.location?.id.toString()
			args.pageSize = 20
			categoryAdapter.initData(result.collection, args, mApi, false)
		} else if (loader?.id == R.id.frg_create_advert_load_subcategory) {
			val result = getData(data) as BasePaginationModel<CategoryModel>
			result.moveToCollection()
			val args = SearchablePageArgs()
			args.locationId = mDataHoster?.advert?.location?.id.toString()
			args.categoryId = mDataHoster?.advert?.category?.id.toString()
			args.pageSize = 20
			// Enabled here so the dialog can be opened as soon as subcategories exist for the
			// chosen category.
			requireView().findViewById<TextView>(R.id.tvSubcategory).isEnabled = true
			subcategoryDialog.initData(result.collection, args)
		}
	}

	override fun onLoadError(loader: Loader<out Any>?, data: Any?) {
		super.onLoadError(loader, data)
		// A failed location load leaves nothing to pick, so the chooser is disabled. Other load
		// errors are left to the base class.
		if (loader?.id == R.id.frg_create_advert_load_location) {
			requireView().findViewById<TextView>(R.id.tvLocationChooser).isEnabled = false
		}
	}

	private fun loadSubcategory() {
		val args = Bundle()
		prepareArguments(args)

		restartLoader(R.id.frg_create_advert_load_subcategory, args)
	}

	/**
	 * Lets the parent trigger a restore later, for example after it supplies the advert. The call
	 * is skipped once initData has found an advert.
	 */
	fun onInit() {
		if (mWasInit) {
			return
		}

		initData()
	}

	override fun onLoaderDataLoading(id: Int, loader: Loader<out Any>?) {

	}

	companion object {
		/**
		 * Argument key read in onViewCreated to decide whether tvHeader is shown.
		 */
		const val BUNDLE_SHOW_HEADER = "BUNDLE_SHOW_HEADER"
	}
}
