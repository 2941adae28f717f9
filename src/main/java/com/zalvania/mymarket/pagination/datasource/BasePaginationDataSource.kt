/*
 * Loads one page synchronously for a paging source. loadPage checks the key against the step hooks
 * and records it as the page number. It then executes the Retrofit call from getPageRequest and
 * returns the collection from the response data. Subclasses steer this through open hooks: the
 * step and negative-request flags act before the call; onEmptyCollection or onNotFullLoad, then
 * onPostHandle, act on the result.
 */
package com.zalvania.mymarket.pagination.datasource

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.selretia.hormuudapp.core.pagination.datasource.AbsPaginationDataSource
import retrofit2.Call
import java.io.IOException
import java.util.Collections
import kotlin.math.absoluteValue

abstract class BasePaginationDataSource<Model, PageModel : PageArgs>(
    marketApi: MyMarketRepository,
    initialList: List<Model?>?,
    args: PageModel
) : AbsPaginationDataSource<Model, PageModel>(initialList, args) {

    /**
     * Search arguments.
     */
    private val mSearchArgs: PageModel = args

    /**
     * Market API.
     */
    protected val api: MyMarketRepository = marketApi


    @Throws(IOException::class)
    final override fun loadPage(key: Int?): MutableList<Model> {
        // A null key counts as page 0, so it passes both checks. With the default hooks, any
        // negative key returns an empty list without a request.
        if (!allowNegativeStep() && (key ?: 0) < 0)
            return Collections.emptyList()
        if (!allowPositiveStep() && (key ?: 0) > 0)
            return Collections.emptyList()

        var page = key ?: 0
        var outList: MutableList<Model> = mutableListOf()

        mPageArguments.pageNumber = page

        // Non-negative pages always send the request. A negative page does so only when
        // sendRequestOnNegative returns true; otherwise outList stays empty.
        if (page >= 0 || (page < 0 && sendRequestOnNegative())) {


            // execute blocks, and an IOException from it reaches the caller. A missing body, data
            // or collection leaves outList empty. moveToCollection is called on the data before
            // its collection is read.
            val data =
                getPageRequest(mSearchArgs)
                    .execute()
                    .body()?.data
                    ?.apply {
                        moveToCollection()
                    }
            data?.collection?.let { outList = it }
        }
        // Example: with pageSize 25 and 18 items, onNotFullLoad gets a delta of 7. An empty list
        // goes only to onEmptyCollection.
        if (outList.isEmpty()) {
            onEmptyCollection(outList)
        } else if (outList.size < mSearchArgs.pageSize) {
            onNotFullLoad(outList, mSearchArgs.pageSize.minus(outList.size).absoluteValue)
        }

        // Runs after either hook, so it sees any changes they made to the list.
        onPostHandle(outList, mPageArguments)
        return outList
    }


    /**
     * Dose data source can send request to load data when current offset <0.
     */
    protected open fun sendRequestOnNegative(): Boolean {
        return false
    }

    /**
     * Dose data source is allow negative step to load data.
     */
    protected open fun allowNegativeStep(): Boolean {
        return false;
    }

    /**
     * Dose data source is allow positive step to load data.
     */
    protected open fun allowPositiveStep(): Boolean {
        return true;
    }

    protected open fun onNotFullLoad(collection: MutableList<Model>?, delta: Int) {

    }

    protected open fun onEmptyCollection(collection: MutableList<Model>?) {

    }

    protected open fun onPostHandle(items: List<Model>, page: PageModel) {

    }

    /**
     * Build a request to load data.
     * @param args - page params.
     * @return request call.
     */
    protected abstract fun getPageRequest(args: PageModel): Call<BaseResultModel<BasePaginationModel<Model>>>
}
