/*
 * Shows the filter screen in a bottom sheet and relays every FilterableScreen call to the parent
 * fragment that hosts the sheet. The sheet inflates its container and puts a FiltersFragment into
 * it. Once the activity is created, it takes the parent as the relay target. From then on, each
 * callback, including runFilter, is forwarded unchanged.
 */
package com.zalvania.mymarket.filter.bar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.content.Loader
import com.zalvania.mymarket.R
import com.zalvania.mymarket.filter.FilterableScreen
import com.zalvania.mymarket.filter.FiltersFragment
import com.zalvania.mymarket.filter.model.FilterModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selretia.hormuudapp.core.model.BaseResultModel

class FilterBottomSheetDialogFragment : BottomSheetDialogFragment(), FilterableScreen {
    /**
     * Stays null until onActivityCreated finds a FilterableScreen parent; while null, every
     * forwarding call does nothing and getFilterModel returns null.
     */
    private var contextScreen: FilterableScreen? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_frg_filter_sheet, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only on first creation, because after recreation the child fragment manager
        // restores the existing FiltersFragment; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.frg_dialog_filters_bottom_sheet_root, FiltersFragment())
                .commit()
        }

        // The close button is optional in the layout; if it is absent, no listener is attached.
        view.findViewById<View?>(R.id.action_close)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val fragment = parentFragment
        // With no parent, or a parent that does not implement FilterableScreen, contextScreen
        // stays null.
        if (fragment is FilterableScreen) {
            contextScreen = fragment
        }

    }

    override fun getFilterModel(): FilterModel? {
        return contextScreen?.getFilterModel()
    }

    /**
     * Has the same effect as onRunFiltering and forwards the model to the parent.
     */
    fun runFilter(filterModel:FilterModel){
        contextScreen?.onRunFiltering(filterModel)
    }

    /**
     * Запуск фильтрации
     */
    override fun onRunFiltering(filters: FilterModel) {
        contextScreen?.onRunFiltering(filters)
    }

    /**
     * Обработка ошибок
     */
    override fun onError(loader: Loader<*>, resultModel: BaseResultModel<*>) {
        contextScreen?.onError(loader, resultModel)
    }

    /**
     * Запрос текущего состояния фильтра
     */
    override fun requestFilterState() {
        contextScreen?.requestFilterState()
    }

    /**
     * Восстановление состояния фильтра
     */
    override fun onRestore(filters: FilterModel) {
        contextScreen?.onRestore(filters)
    }

    /**
     * Коллбек сброса фильтра
     */
    override fun onFilterReset() {
        contextScreen?.onFilterReset()
    }
}
