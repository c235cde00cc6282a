/*
 * Places one map marker per related item of a post and moves the camera to frame them. A subclass
 * is built with the map and post and supplies each marker's icon; addToMap adds the markers and
 * records them in markers, which removeFromMap later uses to take them off. zoomToSpan reads only
 * the post, so it can run before or after addToMap. Coordinates arrive as strings and are parsed
 * with Double.valueOf at each use, and zoomToSpan and addToMap catch every Throwable, so a bad
 * value only prints a stack trace.
 */
package net.meltavio.aroundcitywizard.amap.marker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.RelatedJson;

public abstract class PostMarkers {

    private AMap map ;
    private PostJson post ;

    /**
     * Holds each marker addToMap added so removeFromMap can remove it; nothing clears it, so a
     * second addToMap appends to it.
     */
    private ArrayList<Marker> markers = new ArrayList<>() ;

    public PostMarkers(AMap map , PostJson post){
        this.map = map ;
        this.post = post ;
    }

    public void zoomToSpan(){
        try {
            // With a null post or no related items the camera stays where it is.
            if(post!=null && post.getExtras_post_info().getPost_related().size() > 0) {

                if(map==null)
                    return ;

                // With exactly one related item the camera centres on the post's own latitude and
                // longitude at zoom 18; with two or more it fits the bounds of the related items'
                // coordinates with 30 pixels of padding.
                if(post.getExtras_post_info().getPost_related().size()==1){
                    String lat = post.getExtras_post_info().getLatitude();
                    String lon = post.getExtras_post_info().getLongitude();
                    if(lat.isEmpty() || lon.isEmpty() || lat.length()<2 || lon.length()<2)
                        return ;
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(Double.valueOf(lat), Double.valueOf(lon)), 18)) ;
                }
                else{
                    LatLngBounds bounds = computeBounds() ;
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds , 30)) ;
                }
            }
        }
        catch(Throwable t){
            t.printStackTrace();
        }
    }

    private LatLngBounds computeBounds(){

        LatLngBounds.Builder builder = LatLngBounds.builder() ;
        for(int i=0 ; i<post.getExtras_post_info().getPost_related().size() ; i++){
            String lat = post.getExtras_post_info().getPost_related().get(i).getLatitude();
            String lon = post.getExtras_post_info().getPost_related().get(i).getLongitude();
            // A coordinate shorter than two characters drops that item, so "0" is left out while
            // "0.0" is kept; a null coordinate throws here and is caught in zoomToSpan.
            if(lat.isEmpty() || lon.isEmpty() || lat.length()<2 || lon.length()<2)
                continue ;
            builder.include(new LatLng(Double.valueOf(lat) , Double.valueOf(lon)));
        }

        return builder.build() ;
    }

    /**
     * Returns null when either coordinate is shorter than two characters, and addToMap then
     * skips that index.
     */
    private MarkerOptions createMarkerOptions(int i){

        String lat = post.getExtras_post_info().getPost_related().get(i).getLatitude();
        String lon = post.getExtras_post_info().getPost_related().get(i).getLongitude();
        if(lat.isEmpty() || lon.isEmpty() || lat.length()<2 || lon.length()<2)
            return null ;

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(Double.valueOf(lat) , Double.valueOf(lon)));
        options.title(getMarkerTitle(i));
        options.icon(getMarkerIcon(i)) ;

        return options;
    }

    public void addToMap() {

        try {
            for (int i = 0 ; i<post.getExtras_post_info().getPost_related().size() ; i++) {
                MarkerOptions options = createMarkerOptions(i);
                if(options!=null) {
                    // A failure part-way through the loop leaves the markers added so far on the
                    // map and in markers, so removeFromMap still removes them.
                    Marker marker = map.addMarker(options);
                    // Tags the marker with its index in the related list, the same index passed to
                    // getMarkerTitle and getMarkerIcon.
                    marker.setObject(i);
                    markers.add(marker);
                }
            }
        }
        catch(Throwable t){
            t.printStackTrace();
        }
    }

    public void removeFromMap() {
        for(Marker marker : markers)
            marker.remove();
    }

    protected String getMarkerTitle(int i){
        return post.getExtras_post_info().getPost_related().get(i).getTitle() ;
    }

    protected abstract BitmapDescriptor
    getMarkerIcon(int i) ;
}
