package net.meltavio.aroundcitywizard.overlay;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import net.meltavio.aroundcitywizard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the route overlays: puts a route's markers and lines on the map, keeps the lines
 * so that the camera can be fitted to them, and supplies icons, colour and width.
 */
public abstract class BaseRouteOverlay {

	protected Context context;
	protected AMap aMap;
	protected LatLng startPoint;
	protected LatLng endPoint;
	// Step and end point markers are shown unless the caller hides them.
	protected boolean markersVisible = true;

	private List<Polyline> polylines = new ArrayList<>();

	public BaseRouteOverlay(Context context) {
		this.context = context;
	}

	/**
	 * Draws the route's lines and markers.
	 */
	public abstract void addToMap();

	/**
	 * Draws what a route shows beyond its lines and markers; a plain route has nothing more.
	 */
	public void drawRouteDetails() {
	}

	/**
	 * Fits the camera to the start, the end and every drawn point.
	 */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder().include(startPoint).include(endPoint);
		for (Polyline polyline : polylines) {
			for (LatLng point : polyline.getPoints()) {
				builder.include(point);
			}
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	protected void addMarker(MarkerOptions options) {
		aMap.addMarker(options);
	}

	protected void addPolyline(PolylineOptions options) {
		polylines.add(aMap.addPolyline(options));
	}

	protected void addStartAndEndMarker() {
		addMarker(new MarkerOptions().position(startPoint).title("起点").visible(markersVisible)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		addMarker(new MarkerOptions().position(endPoint).title("终点").visible(markersVisible)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
	}

	protected BitmapDescriptor getStepIcon() {
		return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
	}

	protected int getLineColor() {
		return ContextCompat.getColor(context, R.color.route_line);
	}

	protected float getLineWidth() {
		return 18f;
	}
}
