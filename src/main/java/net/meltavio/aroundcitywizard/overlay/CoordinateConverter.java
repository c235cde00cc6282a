/*
 * Converts search-SDK LatLonPoint values to map LatLng values, singly through FormatUtils and as
 * lists in their original order.
 */
package net.meltavio.aroundcitywizard.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import net.meltavio.aroundcitywizard.core.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the search SDK's points into map points.
 */
public class CoordinateConverter {

	public static LatLng toLatLng(LatLonPoint point) {
		return FormatUtils.toLatLng(point);
	}

	public static List<LatLng> toLatLngList(List<LatLonPoint> points) {
		// Builds a new list of the same size, so an empty input gives an empty list.
		List<LatLng> latLngs = new ArrayList<>();
		for (LatLonPoint point : points) {
			latLngs.add(toLatLng(point));
		}
		return latLngs;
	}
}
