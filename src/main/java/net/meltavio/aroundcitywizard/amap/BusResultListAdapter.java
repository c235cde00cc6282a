/*
 * Shows the plans of one bus route search as list rows. The constructor keeps the result's path
 * list, and the count, item and id methods index it by position. getView fills a row for the path
 * at that position, reusing the recycled view the list passes in.
 */
package net.meltavio.aroundcitywizard.amap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.core.FormatUtils;

import java.util.List;

/**
 * One row per transit plan: the lines it takes, then its time and distance.
 */
public class BusResultListAdapter extends BaseAdapter {
    private Context context;
    private List<BusPath> paths;

    public BusResultListAdapter(Context context, BusRouteResult result) {
        this.context = context;
        this.paths = result.getPaths();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids hold only while the list stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is given, so both texts below are reset
        // on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bus_result, null);
        }
        BusPath path = paths.get(position);
        StringBuilder lines = new StringBuilder();
        for (BusStep step : path.getSteps()) {
            for (RouteBusLineItem line : step.getBusLines()) {
                if (lines.length() > 0) {
                    lines.append(" > ");
                }
                lines.append(line.getBusLineName());
            }
        }
        ((TextView) convertView.findViewById(R.id.bus_path_title)).setText(lines);
        ((TextView) convertView.findViewById(R.id.bus_path_des)).setText(
                FormatUtils.formatDuration((int) path.getDuration()) + " | "
                        + FormatUtils.formatDistance((int) path.getDistance()));
        return convertView;
    }
}
