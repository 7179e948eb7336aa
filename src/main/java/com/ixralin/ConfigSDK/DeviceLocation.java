/*
 * Reads a one-off device location when constructed and keeps it in a public field. The constructor
 * picks the network provider when it is enabled and otherwise GPS, registers this object for
 * updates, reads that provider's cached fix, then unregisters. onLocationChanged overwrites the
 * same field; the other listener callbacks do nothing.
 */
package com.ixralin.ConfigSDK;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class DeviceLocation implements LocationListener {
	private Context context;
	public Location lastKnownLocation;
	private LocationManager locManager;
	 
	
	public DeviceLocation(Context context)
	{
		this.context = context;
		// Runs during construction, so lastKnownLocation is already set when the constructor
		// returns.
		getLocation();
	}
	
	private void getLocation()
	{
		locManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if(locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			// getLastKnownLocation returns null when the provider has no cached fix, so callers
			// must handle a null field.
			lastKnownLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		else
		{
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			lastKnownLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// The listener is removed before the constructor returns, so the field normally holds only
		// the cached fix read above.
		locManager.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		this.lastKnownLocation = location;
	}


	@Override
	public void onProviderDisabled(String provider) {

	}


	@Override
	public void onProviderEnabled(String provider) {

	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
