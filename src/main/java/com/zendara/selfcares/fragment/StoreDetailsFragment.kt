/*
 * Shows one store's name, scrollable description and map location, taken from a serialized store
 * object in the fragment arguments under "data". onCreateView fills the texts and marks the third
 * bottom navigation item as checked. onViewCreated later asks the child map fragment for its map
 * asynchronously, and onMapReady places a marker on the store's coordinates.
 */
package com.zendara.selfcares.fragment

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.activity.MainActivity
import com.zendara.selfcares.responseModel.MyStore

class StoreDetailsFragment : Fragment(), OnMapReadyCallback {
    /**
     * Read on first access in onCreateView; if the "data" argument is missing, casting null to
     * this non-null type throws.
     */
    private val data: MyStore.Data.Store by lazy {
        arguments?.getSerializable("data") as MyStore.Data.Store
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_store_details, container, false)
        // Index 2 is the third menu item.
        MainActivity.navView.menu.getItem(2).isChecked = true

        // Lets a long description scroll inside its TextView.
        view.findViewById<TextView>(R.id.desc).movementMethod = ScrollingMovementMethod()
        view.findViewById<TextView>(R.id.title_store).text = data.storeName
        view.findViewById<TextView>(R.id.desc).text = data.description
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map fragment is looked up after a delay, once the child fragments exist
        App.delayedJob({
            (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(
                this
            )
        })
    }

    override fun onMapReady(mMap: GoogleMap?) {
        // Both coordinates must be non-null and convertible to Double, or this throws before
        // anything is drawn.
        val location = LatLng(
            data.latitude!!.toDouble(),
            data.longitude!!.toDouble()
        )
        mMap?.addMarker(MarkerOptions().position(location).title(data.storeName))
        // Jumps without animation to the map's maximum zoom level, centred on the store.
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mMap.maxZoomLevel))
    }
}
