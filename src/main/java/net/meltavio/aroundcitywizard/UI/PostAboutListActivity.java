/*
 * Lists posts related to another post, which arrive as a serialized ArrayList<RelatedJson> under
 * the intent extra related_json. An inner adapter binds each entry into the same holder and layout
 * as the main post list. It formats date and status through PostListAdapter.buildStatusAndDate,
 * works out the distance from AppSession.currentLocation and loads the cover with Glide. Tapping
 * an entry opens PostActivity with the post id and the date and status already formatted for that
 * row.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.RelatedJson;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.core.StatusBarUtil;

public class PostAboutListActivity extends android.support.v7.app.AppCompatActivity {

    RecyclerView recyclerView;

    /**
     * Set once in onCreate and read by the adapter on every bind and every count.
     */
    ArrayList<RelatedJson> relatedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_post_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.related_posts));

        // The extra must be present, because the adapter reads relatedList directly and getItemCount() calls
        // size() on it.
        relatedList = (ArrayList<RelatedJson>) getIntent().getSerializableExtra("related_json");

        recyclerView = (RecyclerView) findViewById(R.id.post_about_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the activity as its context, which the click handler uses to build the
        // PostActivity intent.
        recyclerView.setAdapter(new RelatedAdapter(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.fully_transparent);
        }
    }

    // 标题栏后退按钮事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses PostListAdapter's holder and layout_post_item layout, so related posts render like the
     * main post list.
     */
    class RelatedAdapter extends RecyclerView.Adapter<PostListAdapter.PostHolder> {

        Context context;

        public RelatedAdapter(Context context) {
            this.context = context;
        }

        @Override
        public PostListAdapter.PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PostListAdapter.PostHolder(LayoutInflater.from(PostAboutListActivity.this)
                    .inflate(R.layout.layout_post_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PostListAdapter.PostHolder holder, int position) {
            final RelatedJson item = relatedList.get(position);
            holder.titleText.setText(item.getTitle());
            holder.excerptText.setText(item.getExcerpt());

            // 处理 日期 和 活动时间
            final PostListAdapter.StatusAndDate statusAndDate = PostListAdapter.buildStatusAndDate(item.getCalendar1(), item.getCalendar2());

            if (statusAndDate.getDate().isEmpty()) {
                holder.dateText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
            } else {
                holder.dateText.setText(statusAndDate.getDate());
                holder.dateText.setVisibility(View.VISIBLE);

                if (statusAndDate.getStatus().isEmpty())
                    holder.statusText.setVisibility(View.GONE);
                else {
                    holder.statusText.setText(statusAndDate.getStatus());
                    holder.statusText.setVisibility(View.VISIBLE);
                }
            }

            // 处理 Tips 内容
            String tips = item.getTips();
            // getTips() must not return null here, and an empty tip hides the row.
            if (tips.isEmpty()) {
                holder.tipsText.setVisibility(View.GONE);
            } else {
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.tipsText.setText(tips);
            }

            // 处理距离
            if (AppSession.currentLocation != null && (!item.getLatitude().isEmpty() && !item.getLongitude().isEmpty())) {
                holder.distanceText.setVisibility(View.VISIBLE);

                LatLng postLatlng = new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()));
                LatLng currentLatlng = new LatLng(AppSession.currentLocation.getLatitude(), AppSession.currentLocation.getLongitude());

                // calculateLineDistance returns the straight-line distance in metres as a float.
                float dis = AMapUtils.calculateLineDistance(currentLatlng, postLatlng);
                String disStr = "距离你有 ";

                // Below 1000 m the value is cut to whole metres, so 834.7 becomes 834米. From 1000
                // m up it is shown in kilometres with three decimals, so 2345.6 m gives 2.346 公里.
                if (dis < 1000) {
                    disStr += Integer.toString((int) dis) + "米";
                } else {
                    disStr += new DecimalFormat(".000").format(dis / 1000) + " 公里";
                }
                holder.distanceText.setText(disStr);
            } else
                holder.distanceText.setVisibility(View.GONE);

            // 处理封面图
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_cover);

            // trim() strips whitespace around the stored URL, and the default cover shows while
            // the image loads.
            Glide.with(PostAboutListActivity.this)
                    .load(item.getImg_url().trim())
                    .apply(options)
                    .into(holder.coverImage);

            // 设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostActivity.class);
                    Bundle bundle = new Bundle();
                    // The bundle carries the post id plus the date and status strings computed
                    // above for this row, with IS_LOADED set to false.
                    bundle.putBoolean("IS_LOADED", false);
                    bundle.putString("POST_DATE", statusAndDate.getDate());
                    bundle.putString("POST_STATUS", statusAndDate.getStatus());
                    bundle.putInt("POST_ID", item.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return relatedList.size();
        }
    }
}
