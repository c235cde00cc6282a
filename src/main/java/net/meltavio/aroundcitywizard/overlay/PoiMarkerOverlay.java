/*
 * Puts the given places on an AMap as markers and moves the camera to show them. addToMap,
 * zoomToSpan and removeFromMap all work from the list passed to the constructor. removeFromMap
 * takes off only the markers this object added.
 */
package net.meltavio.aroundcitywizard.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One marker per place found, titled with its name and address, and the camera fitted to them.
 */
public class PoiMarkerOverlay {

	private AMap aMap;
	private List<PoiItem> pois;
	/**
	 * The markers are kept so that removeFromMap can take back exactly the ones added. Calling
	 * addToMap twice adds a second set, and both sets end up in this list.
	 */
	private List<Marker> markers = new ArrayList<>();

	public PoiMarkerOverlay(AMap amap, List<PoiItem> pois) {
		this.aMap = amap;
		this.pois = pois;
	}

	public void addToMap() {
		for (PoiItem poi : pois) {
			markers.add(aMap.addMarker(new MarkerOptions()
					.position(CoordinateConverter.toLatLng(poi.getLatLonPoint()))
					.title(poi.getTitle()).snippet(poi.getSnippet())));
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	public void zoomToSpan() {
		// A single place gives bounds with no extent, so the camera centres on it at zoom level 16
		// instead.
		if (pois.size() == 1) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					CoordinateConverter.toLatLng(pois.get(0).getLatLonPoint()), 16));
			return;
		}
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (PoiItem poi : pois) {
			builder.include(CoordinateConverter.toLatLng(poi.getLatLonPoint()));
		}
		// The 50 is the padding in pixels kept between the bounds and the map's edges.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}
}
