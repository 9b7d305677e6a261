/*
 * Shows a Google map inside an AlertDialog so the user can pick a point, and writes the map centre
 * into the process-wide LocationData labels as strings. onCreateDialog inflates the view, asks for
 * fine location permission, attaches or reuses the map fragment and seeds the labels from the last
 * known fix. onMapReady centres the map on any starting position from newInstance and, once
 * permission is granted, connects a GoogleApiClient. onConnected then requests updates, and the
 * first fix moves the camera. The OK and Cancel buttons only run the caller's callbacks, and the
 * caller then reads LocationData.
 */
package com.tallevio.trainersstation.util

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.tallevio.trainersstation.R

class LocationPickerDialog : DialogFragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraIdleListener {

    /**
     * Run by the OK button; because the button gets its own click listener in onStart, the dialog
     * stays open unless the callback dismisses it.
     */
    var onOk: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    /**
     * Shared by every instance and kept for the whole process. The last-location task and
     * onCameraIdle both write it, so whichever runs last decides the stored pair.
     */
    object LocationData {
        var mLatitudeLabel: String? = null
        var mLongitudeLabel: String? = null

    }
    /**
     * Set in onCreateDialog, which the DialogFragment runs before onCreateView, so the lateinit is
     * ready when onCreateView returns it.
     */
    lateinit var customView: View
    private var googleMap: GoogleMap? = null
    /**
     * Request code that onRequestPermissionsResult matches on.
     */
    private val Request_User_Location = 99
    private var mapFragment: SupportMapFragment? = null

    private var mLastLocation: Location? = null
    private var googleApiClient: GoogleApiClient? = null
    private var locationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Lazy because AlertDialog buttons exist only once the dialog is shown; the first access is in
     * onStart, after super.onStart has shown it.
     */
    private val okButton by lazy {
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
    }

    private val cancelButton by lazy {
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return customView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        customView = activity!!.layoutInflater.inflate(R.layout.dialog_location_picker, null)

        // Runtime permission requests exist only from API 23, so older devices skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkuserLocationPermission()
        }

        // After recreation the child fragment manager may still hold the tagged map fragment;
        // reusing it avoids stacking a second map in R.id.map.
        mapFragment = childFragmentManager.findFragmentByTag("map") as SupportMapFragment?
        if (mapFragment == null) {
            Log.d(TAG, "SupportMapFragment.newInstance")
            mapFragment = SupportMapFragment.newInstance()

            childFragmentManager.beginTransaction()
                    .replace(R.id.map, mapFragment!!, "map")
                    .commit()
        }
        // Starts loading the map; onMapReady runs when it is ready.
        mapFragment!!.getMapAsync(this)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context!!)

        // The last known fix can be null, for example when the device has no fix yet. In that case
        // the labels keep their previous values.
        mFusedLocationClient!!.lastLocation.addOnCompleteListener(activity!!) { task ->
            if (task.isSuccessful && task.result != null) {
                mLastLocation = task.result
                LocationData.mLatitudeLabel = mLastLocation!!.latitude.toString()
                LocationData.mLongitudeLabel = mLastLocation!!.longitude.toString()
            } else {
                Log.w(TAG, "getLastLocation:exception", task.exception)
            }
        }
        // The buttons get null listeners here; the real ones are set in onStart, where they
        // replace the default dismiss-on-click.
        return AlertDialog.Builder(context!!)
                .setView(customView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    override fun onStart() {
        super.onStart()
        okButton.setOnClickListener { onOk?.invoke() }
        cancelButton.setOnClickListener { onCancel?.invoke() }
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

    override fun onMapReady(mapFromGoogle: GoogleMap?) {
        googleMap = mapFromGoogle
        val mUiSettings = googleMap!!.uiSettings
        mUiSettings.isZoomControlsEnabled = true
        // Every time the camera stops moving, whether the user dragged it or code animated it,
        // onCameraIdle stores the new centre.
        googleMap!!.setOnCameraIdleListener(this)
        // A starting position given to newInstance centres the map before any fix comes.
        arguments?.let {
            if (it.containsKey(EXTRA_LAT) && it.containsKey(EXTRA_LNG))
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.getDouble(EXTRA_LAT), it.getDouble(EXTRA_LNG)), DEFAULT_ZOOM))
        }

        // Enabling the my-location layer needs fine location permission, so it is enabled and the
        // client is built only when permission is already granted.
        if (ContextCompat.checkSelfPermission(TrainersStation.currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient()
            googleMap!!.isMyLocationEnabled = true

        }
    }

    @Synchronized
    private fun buildGoogleApiClient() {
        // connect is asynchronous: onConnected or onConnectionFailed reports the result later.
        googleApiClient = GoogleApiClient.Builder(context!!)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
        googleApiClient!!.connect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disconnecting also ends any location updates still requested through the client.
        googleApiClient?.disconnect()
    }

    override fun onConnected(connectionHint: Bundle?) {
        // Asks for a fix about every 1100 ms at balanced power accuracy. In practice
        // onLocationChanged removes the request after the first fix.
        locationRequest = LocationRequest()
        locationRequest!!.interval = 1100
        locationRequest!!.fastestInterval = 1100
        locationRequest!!.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        if (ContextCompat.checkSelfPermission(TrainersStation.currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
        }
    }

    override fun onConnectionSuspended(i: Int) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * One-shot: the first fix animates the camera over 4000 ms to zoom 15.5, then updates stop so
     * later fixes do not pull the map away from the user's choice. When the animation ends,
     * onCameraIdle stores the fix.
     */
    override fun onLocationChanged(currentLocation: Location?) {
        mLastLocation = currentLocation
        val latLng = LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude)
        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,15.5f), 4000, null)
        if (googleApiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
    }

    /**
     * Returns true when permission is already held; otherwise starts a request and returns false.
     */
    private fun checkuserLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(TrainersStation.currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(TrainersStation.currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION))
                ActivityCompat.requestPermissions(TrainersStation.currentActivity!!, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), Request_User_Location)
            else
                ActivityCompat.requestPermissions(TrainersStation.currentActivity!!, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), Request_User_Location)
            return false
        } else
            return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // grantResults is empty when the request is interrupted, which is why its size is
            // checked before index 0.
            Request_User_Location -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(TrainersStation.currentActivity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The client may already have been built by onMapReady if permission was
                    // granted in the meantime.
                    if (googleApiClient == null) {
                        buildGoogleApiClient()
                    }
                    googleMap!!.isMyLocationEnabled = true

                }
            } else {
                Toast.makeText(TrainersStation.currentActivity!!, "permission is denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCameraIdle() {
        // Example: a centre of 48.85, 2.35 is stored as "48.85" and "2.35" through
        // Double.toString.
        val mSelectedLat = googleMap!!.cameraPosition.target.latitude
        val mSelectedLong = googleMap!!.cameraPosition.target.longitude
        LocationData.mLatitudeLabel = mSelectedLat.toString()
        LocationData.mLongitudeLabel = mSelectedLong.toString()

    }

    companion object {
        private const val TAG = "LocationPickerDialog"
        private const val DEFAULT_ZOOM = 15f
        private val EXTRA_LAT = "lat"
        private val EXTRA_LNG = "lng"

        /**
         * Each coordinate is stored only when it is non-null, and onMapReady uses them only when
         * both are present. So newInstance(lat = 10.0) gives no starting centre.
         */
        fun newInstance(lat: Double? = null, lng: Double? = null): LocationPickerDialog {
            val dialog = LocationPickerDialog()

            Bundle().let {
                lat?.let { l -> it.putDouble(EXTRA_LAT, l) }
                lng?.let { l -> it.putDouble(EXTRA_LNG, l) }
                dialog.arguments = it
            }
            return dialog
        }
    }


}
