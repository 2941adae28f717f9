/*
 * Debounces text typed into a search field and hands it to the parent home fragment. Each edit
 * cancels the pending search and schedules a new one on a Handler for 1000 ms later. When the
 * timer fires, the parent's onSearchText gets the current text. Emptying the field cancels the
 * pending search and calls the parent's onSearchReset instead. The text watcher is attached in
 * onResume and detached in onPause, along with any pending search, so nothing fires while the
 * screen is paused. The parent is only called when it is a MyMarketHomeFragment.
 */
package com.zalvania.mymarket.ui.home.search

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.home.MyMarketHomeFragment
import com.zalvania.mymarket.utils.Utils
import com.jallania.corelib.toolbar.ToolbarFragment

class SearchFragment : ToolbarFragment() {
    private var etSearch: EditText? = null
    private var searchBackground: View? = null
    private var ivClose: View? = null

    /**
     * Reads the field when it runs rather than when it was posted, so the search always uses the
     * latest text.
     */
    private val mSearchPing: Runnable = object : Runnable {
        override fun run() {
            val search: String = this@SearchFragment.etSearch?.text.toString()
            runSearch(search)
        }
    }

    private fun runSearch(search: String) {
        val parent = parentFragment
        if (parent is MyMarketHomeFragment) {
            parent.onSearchText(search)
        }

    }

    /**
     * The pending search is removed first so that a search already scheduled cannot run after the
     * parent has reset.
     */
    private fun cancelSearch() {
        handler.removeCallbacks(mSearchPing)
        val parent = parentFragment
        if (parent is MyMarketHomeFragment) {
            parent.onSearchReset()
        }
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.frg_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchBackground = view.findViewById(R.id.frg_search_background)
        etSearch = view.findViewById(R.id.frg_search_search)

        ivClose = view.findViewById(R.id.frg_search_close)
        // Clearing focus before the parent closes the bar keeps the field from holding focus.
        // Nothing happens if the parent is not a MyMarketHomeFragment.
        ivClose?.setOnClickListener {
            val parent = parentFragment
            if (parent is MyMarketHomeFragment) {
                etSearch?.clearFocus()
                parent.closeSearchBar()
            }
        }

        // Returning true consumes every touch on the background, so touches never reach the views
        // underneath.
        searchBackground?.setOnTouchListener { _, _ -> return@setOnTouchListener true }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Hide toolbar for this screen
        mToolbar.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        etSearch?.requestFocus()
        // Added on every resume and removed in every pause, so the watcher is attached at most
        // once at a time.
        etSearch?.addTextChangedListener(mTextWatcher)
    }

    override fun onPause() {
        super.onPause()

        // Without this, a search posted just before pausing would still reach the parent while the
        // screen is hidden.
        handler.removeCallbacks(mSearchPing)
        etSearch?.removeTextChangedListener(mTextWatcher)
        view?.let { Utils.hideKeyboard(it) }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Cancelling first means only the last edit in a burst triggers a search. For example,
            // typing "a", "ab" and "abc" within a second runs a single search for "abc", one
            // second after the last key.
            handler.removeCallbacks(mSearchPing)
            if (s?.length == 0) {
                cancelSearch()
            } else {
                handler.postDelayed(mSearchPing, 1000)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * Handler() uses the looper of the thread that constructs the fragment, so the debounced
     * search runs on that thread.
     */
    private val handler = Handler()
}
