package net.meltavio.aroundcitywizard.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

/**
 * Draws a walking route as one polyline from start through every step's points to end, with a
 * marker at the first point of each step.
 */
public class WalkRouteOverlay extends BaseRouteOverlay {

	private WalkPath walkPath;
	
	private BitmapDescriptor markerIcon = null;

	private PolylineOptions polylineOptions;
	

	public WalkRouteOverlay(Context context, AMap amap, WalkPath walkPath,
			LatLonPoint start, LatLonPoint end) {
		super(context);
		this.aMap = amap;
		this.walkPath = walkPath;
		// Start and end are converted once here; addToMap adds them as the first and last
		// polyline points.
		startPoint = CoordinateConverter.toLatLng(start);
		endPoint = CoordinateConverter.toLatLng(end);
	}

	/**
	 * 添加步行路线途经每个坐标点描绘的线
	 **/
	private void addStepPolyline(WalkStep walkStep) {
		polylineOptions.addAll(CoordinateConverter.toLatLngList(walkStep.getPolyline()));
	}

	/**
	 * 添加步行路线途经每个坐标点添加的Marker
	 **/
	private void addStepMarker(WalkStep walkStep, LatLng position) {
		addMarker(new MarkerOptions()
				.position(position)
				.title("方向:" + walkStep.getAction() + "\n道路:"
						+ walkStep.getRoad()).snippet(walkStep.getInstruction()).visible(markersVisible)
				.anchor(0.5f, 0.5f).icon(markerIcon));
	}

	private void initPolylineOptions() {
		if (markerIcon == null) {
			// The step icon is fetched only once per overlay, even across several addToMap calls.
			markerIcon = getStepIcon();
		}

		// New options on each draw, so a second addToMap does not append to points from the
		// first.
		polylineOptions = new PolylineOptions();
		polylineOptions.color(getLineColor()).width(getLineWidth());

	}

	private void drawPolyline() {
		addPolyline(polylineOptions);		
	}
	
	public void addToMap() {
		initPolylineOptions();
		try {
			List<WalkStep> walkSteps = walkPath.getSteps();
			polylineOptions.add(startPoint);
			for (int i = 0; i < walkSteps.size(); i++) {
				WalkStep step = walkSteps.get(i);
				// A step with an empty polyline throws here. The catch below then skips the
				// polyline and the start and end markers, but step markers already added stay.
				LatLng latLng = CoordinateConverter.toLatLng(step.getPolyline().get(0));
				addStepMarker(step, latLng);
				addStepPolyline(step);
			}
			polylineOptions.add(endPoint);
			addStartAndEndMarker();
			drawPolyline();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
