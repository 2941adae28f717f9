/*
 * Builds a market filter form in which a location, then a category inside it, then a subcategory
 * inside that, plus a sort order, are chosen into one shared FilterModel, with -1 meaning "all" at
 * each level. Choices arrive through the three paged dialog wrappers or through onFilterSelected.
 * Each change resets the lower levels, refreshes the chooser texts through fillSelected and starts
 * the loader for the next level down. Loaders are keyed by resource id, and onLoadSuccess passes
 * each page to its dialog and enables its chooser. The model survives recreation through the saved
 * state, and Apply hands it to the parent bottom sheet.
 */
package com.zalvania.mymarket.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.loader.content.Loader
import com.zalvania.mymarket.R
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.filter.adapter.OptionArrayAdapter
import com.zalvania.mymarket.filter.bar.FilterBottomSheetDialogFragment
import com.zalvania.mymarket.filter.dialogwrapper.CategoryWithAllDialogWrapper
import com.zalvania.mymarket.filter.dialogwrapper.LocationDialogWrapper
import com.zalvania.mymarket.filter.dialogwrapper.SubCategoryDialogWrapper
import com.zalvania.mymarket.filter.loader.CategoryLoader
import com.zalvania.mymarket.filter.loader.LocationLoader
import com.zalvania.mymarket.filter.loader.SubCategoryLoader
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.filter.model.FilterModel
import com.zalvania.mymarket.filter.model.OptionModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper
import com.selretia.hormuudapp.core.model.BaseResultModel

class FiltersFragment : BaseMarketFragment(), View.OnClickListener, Toolbar.OnMenuItemClickListener, AbsPagedListDialogWrapper.OnItemSelected<Any>, FilterSelectable, AdapterView.OnItemSelectedListener {
    /**
     * Key under which onSaveInstanceState stores filterModel, read back first in
     * onActivityCreated.
     */
    private val BUNDLE_FILTER_SELECTED = "FiltersFragment.BUNDLE_FILTER_SELECTED"

    private lateinit var categoryChooser: TextView
    private lateinit var subcategoryChooser: TextView
    private lateinit var sortByChooser: Spinner
    private lateinit var locationChooser: TextView
    private lateinit var applyFilter: Button

    private lateinit var filterModel: FilterModel
    private lateinit var sortByAdapter: OptionArrayAdapter
    /**
     * Set only when the parent fragment implements FilterableScreen, and then used only to seed
     * filterModel when no saved state exists.
     */
    private var contextScreen: FilterableScreen? = null
    private lateinit var categoryDialog: CategoryWithAllDialogWrapper
    private lateinit var subcategoryDialog: SubCategoryDialogWrapper
    private lateinit var locationDialog: LocationDialogWrapper


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mShowBackArrow = false
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion throws if the base class ever passes a null inflater.
        var view = inflater!!.inflate(R.layout.frg_filters, container, false)

        categoryChooser = view.findViewById(R.id.frg_filters_category_chooser)
        subcategoryChooser = view.findViewById(R.id.frg_filters_subcategory_chooser)
        sortByChooser = view.findViewById(R.id.frg_filters_sort_by_chooser)
        locationChooser = view.findViewById(R.id.frg_filters_locations_chooser)
        applyFilter = view.findViewById(R.id.frg_filters_apply)

        // A single listener serves all four views here, and onClick tells them apart by view id.
        sortByChooser.setOnItemSelectedListener(this)

        categoryChooser.setOnClickListener(this)
        subcategoryChooser.setOnClickListener(this)
        locationChooser.setOnClickListener(this)
        applyFilter.setOnClickListener(this)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val parent = parentFragment
        if(parent is FilterableScreen){
            contextScreen = parent
        }

        // The model is taken from the saved state first, then from the parent screen, then a fresh
        // FilterModel, so a rotation keeps the user's unapplied choices over the parent's copy.
        val savedState = savedInstanceState?.getParcelable<FilterModel>(BUNDLE_FILTER_SELECTED)
        filterModel = savedState ?: contextScreen?.getFilterModel() ?: FilterModel()

        mToolbar.visibility = View.GONE

        context?.let { ctx ->
            sortByAdapter = OptionArrayAdapter(ctx)
        }

        categoryDialog = CategoryWithAllDialogWrapper(
            getContext(),
            R.id.dialog_filters_category,
            AbsPagedListDialogWrapper.OnItemSelected { _, item ->
                filterModel.category.title = item.name
                filterModel.category.id = item.id

                // Only the id is cleared. fillSelected and prepareArguments look only at ids, so a
                // stale subcategory title is never shown or sent.
                filterModel.subCategory.id = -1

                fillSelected()

                // When the "all" entry (-1) is picked there is nothing to load, so the subcategory
                // chooser is disabled and no request is made.
                if(item.id != -1) {
                    reloadSubCategory()
                } else {
                    subcategoryChooser.isEnabled = false
                }
            },
            mApi
        )
        subcategoryDialog = SubCategoryDialogWrapper(
            getContext(),
            R.id.dialog_filters_subcategory,
            AbsPagedListDialogWrapper.OnItemSelected { _, item ->
                filterModel.subCategory.title = item.name
                filterModel.subCategory.id = item.id

                fillSelected()
            },
            mApi
        )
        locationDialog = LocationDialogWrapper(
            getContext(),
            R.id.dialog_filters_location,
            AbsPagedListDialogWrapper.OnItemSelected { _, item ->
                filterModel.location.title = item.name
                filterModel.location.id = item.id

                // The old category can belong to another location, so it is cleared before the new
                // category list is requested.
                filterModel.category.id = -1

                fillSelected()
                // load categories of the chosen location
                if (item.id != -1) {
                    reloadCategory()
                }
            },
            mApi
        )

        // Spinner positions follow this add order, not the numeric ids: position 2 holds
        // SORT_BY_PRICE_INCREASE (3) and position 3 holds SORT_BY_PRICE_DECREASE (2).
        sortByAdapter.add(OptionModel(SORT_BY_DATE_DECREASE, getString(R.string.frg_filters_sort_by_date_decrease)))
        sortByAdapter.add(OptionModel(SORT_BY_DATE_INCREASE, getString(R.string.frg_filters_sort_by_date_increase)))
        sortByAdapter.add(OptionModel(SORT_BY_PRICE_INCREASE, getString(R.string.frg_filters_sort_by_price_increase)))
        sortByAdapter.add(OptionModel(SORT_BY_PRICE_DECREASE, getString(R.string.frg_filters_sort_by_price_decrease)))

        sortByChooser.adapter = sortByAdapter

        mToolbar.setTitle("")
        mToolbar.inflateMenu(R.menu.menu_filters)
        mToolbar.setOnMenuItemClickListener(this)

        // Runs before fillSelected so that the ids it forces to -1 are already reflected in the
        // chooser texts and enabled states.
        checkModelState()

        fillSelected()

        var initParams = Bundle().also {
            it.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
        }

        // Only the location list loads unconditionally, with page size 20. Category and
        // subcategory loads come from checkModelState or later picks.
        startLoader(R.id.loader_filters_location, initParams)
    }

    /**
     * Makes a restored model consistent top-down. Location -1 forces category and subcategory to
     * -1. Location 5 with category 7 starts both loaders and keeps the subcategory. Location 5
     * with category -1 loads categories and clears the subcategory.
     */
    private fun checkModelState() {
        var canLoadCategory = true

        // check parent locations filled
        var locationId = filterModel.location.id

        if (locationId != -1) {
            loadCategory()
        } else {
            canLoadCategory = false

            filterModel.category.id = -1
        }

        if(canLoadCategory){
            var categoryId = filterModel.category.id

            if(categoryId != -1){
                loadSubCategory()
                return
            }
        }

        filterModel.subCategory.id = -1
    }

    /**
     * Uses restartLoader, where loadSubCategory uses startLoader, because the category has changed
     * after the initial load.
     */
    private fun reloadSubCategory(){
        val loadArgs = Bundle()

        prepareArguments(loadArgs)

        restartLoader(R.id.loader_filters_subcategory, loadArgs)
    }

    private fun loadSubCategory(){
        val loadArgs = Bundle()

        prepareArguments(loadArgs)

        startLoader(R.id.loader_filters_subcategory, loadArgs)
    }

    private fun reloadCategory(){
        val loadArgs = Bundle()

        prepareArguments(loadArgs)

        restartLoader(R.id.loader_filters_category, loadArgs)
    }

    private fun loadCategory(){
        val loadArgs = Bundle()

        prepareArguments(loadArgs)

        startLoader(R.id.loader_filters_category, loadArgs)
    }

    /**
     * Adds only the levels that are set, so a missing key means no restriction. For example,
     * location 5 with category -1 yields the location id 5 and page size 20, with no category id.
     */
    private fun prepareArguments(args: Bundle){

        if(filterModel.location.id != -1){
            args.putInt(BasePaginationLoader.BUNDLE_LOCATION_ID, filterModel.location.id)
        }

        if(filterModel.category.id != -1){
            args.putInt(BasePaginationLoader.BUNDLE_CATEGORY_ID, filterModel.category.id)
        }

        args.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
    }

    private fun fillSelected(){
        // A category title is shown only when both the location and the category are set.
        // Otherwise the "all categories" text is shown, even if a category id lingers.
        categoryChooser.text = if (filterModel.location.id != -1) if (filterModel.category.id != -1) filterModel.category.title else getString(
            R.string.frg_filters_sort_all_categories
        ) else getString(R.string.frg_filters_sort_all_categories)

        // For example, location 5 and category -1 enable the category chooser showing "all
        // categories", while the subcategory chooser stays disabled with "all subcategories".
        categoryChooser.isEnabled = filterModel.location.id != -1

        subcategoryChooser.text = if (filterModel.category.id != -1) if (filterModel.subCategory.id != -1) filterModel.subCategory.title else getString(
            R.string.frg_filters_sort_all_subcategories
        ) else getString(R.string.frg_filters_sort_all_subcategories)

        subcategoryChooser.isEnabled = filterModel.category.id != -1

        locationChooser.text =
            if (filterModel.location.id != -1) filterModel.location.title else getString(R.string.frg_filters_sort_all_locations)
    }

    /**
     * Puts an option back to the "all" state: id -1, which every other check treats as unset, plus
     * the matching display title.
     */
    private fun resetOption(option: OptionModel) {
        option.id = -1
        option.title = getString(R.string.frg_filters_sort_all)
    }

    override fun onLoaderDataLoading(id: Int, loader: Loader<*>?) {
    }

    /**
     * Returns null for any id other than the three filter loaders.
     */
    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        var loader: Loader<*>? = null

        if (id == R.id.loader_filters_location) {
            loader = LocationLoader(context!!, args, mApi, mTokenDispatcher)
        } else if (id == R.id.loader_filters_category) {
            loader = CategoryLoader(context!!, args, mApi, mTokenDispatcher)
        } else if (id == R.id.loader_filters_subcategory) {
            loader = SubCategoryLoader(context!!, args, mApi, mTokenDispatcher)
        }

        return loader
    }

    override fun onLoadError(loader: Loader<*>?, data: Any?) {
        super.onLoadError(loader, data)

        val loaderId = loader?.id

        // A failed location load only disables the category chooser. A failed category load also
        // forwards the result to the parent screen through onError.
        if(loaderId != null && loaderId == R.id.loader_filters_location){
            categoryChooser.isEnabled = false
        }
        else if(loaderId != null && loaderId == R.id.loader_filters_category){
            subcategoryChooser.isEnabled = false

            // The error payload is cast to BaseResultModel, so this branch relies on getData
            // producing that type for a category error.
            onError(loader!!, getData(data) as BaseResultModel<*>)
        }

        if(loader != null){
            // Every failed loader is reset regardless of its id, so a later start or restart
            // begins from scratch.
            resetLoader(loader.id)
        }
    }

    override fun onLoadSuccess(loader: Loader<*>?, data: Any) {
        val loaderId = loader?.id

        if(loaderId == R.id.loader_filters_location){
            val pageModel: BasePaginationModel<*> = getData(data) as BasePaginationModel<*>
            // Called before collection is read on each branch here.
            pageModel.moveToCollection()

            val pageArgs = SearchablePageArgs().also {
                it.pageSize = 20
            }

            locationChooser.isEnabled = true

            locationDialog.initData(pageModel.collection as List<LocationModel>, pageArgs)
        }
        else if(loaderId == R.id.loader_filters_category){
            val pageModel: BasePaginationModel<CategoryModel> = getData(data) as BasePaginationModel<CategoryModel>
            pageModel.moveToCollection()

            val pageArgs = SearchablePageArgs().also {
                // The page arguments carry the current location so the dialog can request further
                // category pages within the same location.
                it.locationId = filterModel.location.id.toString()
                it.pageSize = 20
            }

            // An empty category list leaves the chooser disabled, overriding what fillSelected
            // set.
            categoryChooser.isEnabled = !pageModel.collection.isEmpty()

            categoryDialog.initData(pageModel.collection, pageArgs)
        } else if(loaderId == R.id.loader_filters_subcategory){
            val pageModel: BasePaginationModel<CategoryModel> = getData(data) as BasePaginationModel<CategoryModel>
            pageModel.moveToCollection()

            val pageArgs = SearchablePageArgs().also {
                // Carries both the location id and the category id, mirroring what
                // prepareArguments sent for the first page.
                it.locationId = filterModel.location.id.toString()
                it.categoryId = filterModel.category.id.toString()
                it.pageSize = 20
            }

            subcategoryChooser.isEnabled = !pageModel.collection.isEmpty()

            subcategoryDialog.initData(pageModel.collection, pageArgs)
        }
    }

    override fun onLoaderReseted(loader: Loader<*>?) {
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.frg_filters_locations_chooser -> locationDialog.show()
            R.id.frg_filters_subcategory_chooser -> subcategoryDialog.show()
            R.id.frg_filters_category_chooser -> categoryDialog.show()
            R.id.frg_filters_apply -> {
                val parent = parentFragment

                // Apply does nothing unless this fragment is hosted inside
                // FilterBottomSheetDialogFragment.
                if(parent is FilterBottomSheetDialogFragment){
                    parent.runFilter(filterModel)
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Returning false reports the toolbar menu click as unhandled.
        return false
    }

    /**
     * Clears all three levels, then moves the spinner back to position 0, which is
     * SORT_BY_DATE_DECREASE. The sortBy value changes only when the spinner later calls
     * onItemSelected.
     */
    private fun resetValues() {
        resetOption(filterModel.category)
        resetOption(filterModel.subCategory)
        resetOption(filterModel.location)

        sortByChooser.setSelection(0)

        fillSelected()
    }

    override fun onSelected(dialogId: Int, item: Any?) {
        // Only the location dialog triggers a reset here, because both lower levels depend on the
        // location.
        if (dialogId == R.id.dialog_filters_location) {
            resetOption(filterModel.category)
            resetOption(filterModel.subCategory)
        }
    }

    override fun onFilterSelected(id: Int, selectedItem: OptionModel) {
        when (id) {
            FILTER_CATEGORY -> {
                filterModel.category.id = selectedItem.id
                filterModel.category.title = selectedItem.title

                resetOption(filterModel.subCategory)

                // Picking "all categories" (-1) clears the subcategory without any reload.
                if(selectedItem.id != -1) {
                    reloadSubCategory()
                }
            }
            FILTER_SUB_CATEGORY -> {
                filterModel.subCategory.id = selectedItem.id
                filterModel.subCategory.title = selectedItem.title
            }
            FILTER_LOCATION -> {
                filterModel.location.id = selectedItem.id
                filterModel.location.title = selectedItem.title

                resetOption(filterModel.category)
                resetOption(filterModel.subCategory)
                fillSelected()

                // Both choosers stay disabled until the new category list arrives in
                // onLoadSuccess, so fillSelected has run before and is not run again below.
                categoryChooser.isEnabled = false
                subcategoryChooser.isEnabled = false

                if (selectedItem.id != -1) {
                    reloadCategory()
                }
                return
            }
        }

        // Reached by the category and subcategory branches and by any unknown id. The location
        // branch has already returned.
        fillSelected()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(BUNDLE_FILTER_SELECTED, filterModel)
    }

    /**
     * The error is dropped when the parent fragment does not implement FilterableScreen.
     */
    fun onError(loader:Loader<*>, result:BaseResultModel<*>){
        var parent = parentFragment

        if(parent is FilterableScreen){
            parent.onError(loader, result)
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if(parent?.id == R.id.frg_filters_sort_by_chooser){
            var selectedOption = sortByAdapter.getItem(position)

            // Stores the adapter's OptionModel itself, so the model's sortBy refers to the same
            // object held by the adapter.
            filterModel.sortBy = selectedOption as OptionModel
        }
    }

    /**
     * Returns the live model, not a copy, so later changes made in this fragment show through to
     * the caller.
     */
    fun getFilterState(): FilterModel {
        return filterModel
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    companion object {
        /**
         * These are the ids stored in the sort OptionModels. Their spinner order is fixed by the
         * add calls in onActivityCreated.
         */
        const val SORT_BY_DATE_DECREASE = 0
        const val SORT_BY_DATE_INCREASE = 1

        const val SORT_BY_PRICE_INCREASE = 3
        const val SORT_BY_PRICE_DECREASE = 2

        const val OPEN_ADVERTS = 0
        const val OPEN_BUY_REQUEST = 1

        /**
         * Ids passed to onFilterSelected to choose which level of filterModel to update.
         */
        const val FILTER_CATEGORY = 2
        const val FILTER_SUB_CATEGORY = 3
        const val FILTER_LOCATION = 4
    }

    /**
     * Unlike checkModelState, this drops every choice and restarts only the location loader. The
     * category and subcategory lists are not requested again until a location is picked.
     */
    fun reloadFilters(){
        resetOption(filterModel.category)
        resetOption(filterModel.subCategory)
        resetOption(filterModel.location)

        fillSelected()

        var initParams = Bundle().also {
            it.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
        }

        restartLoader(R.id.loader_filters_location, initParams)
    }
}
