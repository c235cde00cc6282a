package net.meltavio.aroundcitywizard.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.List;

/**
 * Draws a driving route as one polyline from start through every step's points to end, with a
 * marker at the first point of each step; with traffic shown, each stretch the route reports
 * traffic for is drawn over it in the colour of its status.
 */
public class DriveRouteOverlay extends BaseRouteOverlay {

	private DrivePath drivePath;

	private boolean trafficVisible = false;

	public DriveRouteOverlay(Context context, AMap amap, DrivePath path,
			LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
		super(context);
		this.aMap = amap;
		this.drivePath = path;
		startPoint = CoordinateConverter.toLatLng(start);
		endPoint = CoordinateConverter.toLatLng(end);
	}

	public void setNodeIconVisible(boolean visible) {
		markersVisible = visible;
	}

	public void setTrafficVisible(boolean visible) {
		trafficVisible = visible;
	}

	@Override
	public void addToMap() {
		PolylineOptions line = new PolylineOptions().color(getLineColor()).width(getLineWidth());
		line.add(startPoint);
		for (DriveStep step : drivePath.getSteps()) {
			if (step.getPolyline().isEmpty()) {
				continue;
			}
			addMarker(new MarkerOptions()
					.position(CoordinateConverter.toLatLng(step.getPolyline().get(0)))
					.title("方向:" + step.getAction() + "\n道路:" + step.getRoad())
					.snippet(step.getInstruction()).visible(markersVisible)
					.anchor(0.5f, 0.5f).icon(getStepIcon()));
			line.addAll(CoordinateConverter.toLatLngList(step.getPolyline()));
		}
		line.add(endPoint);
		addStartAndEndMarker();
		addPolyline(line);
	}

	/**
	 * With traffic shown, draws each stretch of reported traffic in its status colour.
	 */
	@Override
	public void drawRouteDetails() {
		if (!trafficVisible) {
			return;
		}
		for (DriveStep step : drivePath.getSteps()) {
			for (TMC tmc : step.getTMCs()) {
				addPolyline(new PolylineOptions()
						.addAll(CoordinateConverter.toLatLngList(tmc.getPolyline()))
						.color(getTrafficColor(tmc.getStatus())).width(getLineWidth()).zIndex(1));
			}
		}
	}

	private int getTrafficColor(String status) {
		if ("畅通".equals(status)) {
			return Color.GREEN;
		} else if ("缓行".equals(status)) {
			return Color.YELLOW;
		} else if ("拥堵".equals(status)) {
			return Color.RED;
		} else if ("严重拥堵".equals(status)) {
			return Color.parseColor("#990033");
		}
		return getLineColor();
	}
}
