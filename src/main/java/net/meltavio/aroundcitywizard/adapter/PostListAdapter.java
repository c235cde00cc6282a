/*
 * Binds a list of posts to RecyclerView rows plus one trailing footer row that shows load-more
 * state. Each post row shows a title, an excerpt, a date range and a status from
 * buildStatusAndDate, tips, the distance from AppSession.currentLocation, tags and a cover image.
 * Posts arrive through setPosts, appendPosts, appendPostList or prependPosts, and footer state
 * arrives through setFooterState. Tapping a row stores the post in AppSession.currentPost and
 * opens PostActivity for a result; refreshPost later copies that static field back into the list.
 * listType picks the search layout and changes the rules for tags and tips.
 */
package net.meltavio.aroundcitywizard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.UI.PostActivity;
import net.meltavio.aroundcitywizard.core.AppSession;
import net.meltavio.aroundcitywizard.fragment.PostListFragment;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setPosts and the append methods copy into it, while getPosts hands out
     * this same list.
     */
    private ArrayList<PostJson> posts = new ArrayList<>();
    private Activity activity;
    private int categoryId;
    private int listType = 0;
    PostListFragment fragment = null;
    // 1: load more, 2: loading, 3: footer hidden
    int footerState = 3;
    /**
     * Built once in the constructor and shared by every cover load.
     */
    private RequestOptions requestOptions;

    /**
     * No notify call is made here; the rows on screen change only when a later notify or setPosts
     * reaches the RecyclerView.
     */
    public void clearPosts() {
        posts.clear();
    }

    /**
     * Any state change rebinds all rows through notifyDataSetChanged, not just the footer.
     */
    public void setFooterState(int state){
        this.footerState = state;
        notifyDataSetChanged();
    }

    public ArrayList<PostJson> getPosts() {
        return posts;
    }
    /**
     * When the list is empty, a new PostJson is returned instead of null; getLastPost below does
     * the same.
     */
    public PostJson getFirstPost(){
        if(posts.size()>0)
            return posts.get(0);
        else
            return new PostJson();
    }
    public PostJson getLastPost(){
        if(posts.size()>0){
            return posts.get(posts.size()-1);
        }else
            return new PostJson();
    }
    /**
     * Serializable, so instances can be put in a Bundle; the fields are final and set only by the
     * constructors.
     */
    static public class StatusAndDate implements Serializable {
        private final String status;
        private final String date;
        public StatusAndDate(){
            this.status = "";
            this.date="";
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The argument order is date first, then status.
         */
        public StatusAndDate(String date, String status) {
            this.date = date;
            this.status = status;
        }
    }
    /**
     * Dates are parsed as yyyy-MM-dd. An empty start gives an empty date and status. With only a
     * start, the status is not-started before it, else in progress. todayDate is taken at midnight
     * like the parsed dates, so the start day and the end day both count as in progress.
     */
    static public PostListAdapter.StatusAndDate buildStatusAndDate(String start1,String end1){
        String status = "";
        Date todayDate = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if (TextUtils.isEmpty(start1))
            start1 = "";
        else {

            try {
                todayDate = df.parse(df.format(todayDate));
                Date startDate = df.parse(start1);
                if (TextUtils.isEmpty(end1)) {
                    if (todayDate.before(startDate)) {
                        status = "未开始";
                    } else {
                        status = "进行中";
                    }

                } else {
                    Date endDate = df.parse(end1);
                    // after is strict, so an end equal to or before the start blanks the date text
                    // and leaves the status empty, and bindPost then hides both views.
                    if (endDate.after(startDate)) {
                        if (todayDate.before(startDate)) {
                            status = "未开始";
                        } else if (todayDate.after(endDate)) {
                            status = "已结束";
                        } else {
                            status = "进行中";
                        }
                        // With start S and end E the date text becomes "S ~ E"; with only a start
                        // it stays S.
                        start1 = start1 + " ~ " + end1;
                    } else {
                        start1="";
                    }
                }

            } catch (ParseException e) {
                // an unparsable date leaves the date text as given and the status empty
            }
        }
        return new PostListAdapter.StatusAndDate(start1,status);

    }
    public PostListAdapter(Activity activity, int category, int listType) {
        this.activity = activity;
        this.categoryId = category;
        this.listType = listType;
        // PREFER_RGB_565 decodes at two bytes per pixel instead of four; the transforms crop to
        // the view and round the corners with a 5 px radius.
        requestOptions = new RequestOptions()
                .centerCrop()
                .format(DecodeFormat.PREFER_RGB_565)
                .transforms(new CenterCrop(), new RoundedCorners(5)); /* 多重变换 */
    }
    private void bindPost(final PostHolder holder, int position) {
        final PostJson post = posts.get(position);
        // The rendered excerpt HTML is trimmed; an empty result hides the excerpt view, otherwise
        // it is shown as styled text through Html.fromHtml.
        final String excerpt = post.getExcerpt().GetRendered().trim();
              final String tips = post.getExtras_post_info().getTips();
        holder.titleText.setText(post.getTitle().GetRendered().trim());
        if (excerpt.isEmpty()) {
            holder.excerptText.setVisibility(View.GONE);
        } else {
            holder.excerptText.setVisibility(View.VISIBLE);
            holder.excerptText.setText(Html.fromHtml(excerpt));
        }

        // Only the start is trimmed; the end is passed as stored.
        final PostListAdapter.StatusAndDate statusAndDate=buildStatusAndDate(post.getExtras_post_info().getStart1().trim(),post.getExtras_post_info().getEnd1());

        // With no date text the status is hidden too; with a date, the status shows only when it
        // is non-empty. Visibility is set on every bind, so recycled rows don't keep an old state.
        if (statusAndDate.getDate().isEmpty()) {
            holder.dateText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);

        } else {
            holder.dateText.setText(statusAndDate.date);
            holder.dateText.setVisibility(View.VISIBLE);
            if (statusAndDate.status.isEmpty()) {
                holder.statusText.setVisibility(View.GONE);
            }else {
                holder.statusText.setText(statusAndDate.status);
                holder.statusText.setVisibility(View.VISIBLE);
            }

        }
        // listType 0 shows any non-empty tips; other list types show tips only when there is no
        // date text, so there tips and a date never appear together.
        if (tips.isEmpty())
            holder.tipsText.setVisibility(View.GONE);
        else {
            if(listType != 0) {
                if (statusAndDate.getDate().isEmpty()) {
                    holder.tipsText.setVisibility(View.VISIBLE);
                    holder.tipsText.setText(tips);
                } else {
                    holder.tipsText.setVisibility(View.GONE);
                }
            }else{
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.tipsText.setText(tips);
            }
        }
        // A distance needs both a current location in AppSession and non-empty coordinates on the
        // post; the coordinate strings are parsed as doubles.
        if(AppSession.currentLocation!=null) {
            if (!post.getExtras_post_info().getLatitude().isEmpty() && !post.getExtras_post_info().getLongitude().isEmpty()) {
                holder.distanceText.setVisibility(View.VISIBLE);
                LatLng postLatLng = new LatLng(Double.valueOf(post.getExtras_post_info().getLatitude()), Double.valueOf(post.getExtras_post_info().getLongitude()));
                float distance = AMapUtils.calculateLineDistance(new LatLng(AppSession.currentLocation.getLatitude(), AppSession.currentLocation.getLongitude()), postLatLng);
                // calculateLineDistance yields metres. Below 1000 the value is truncated, so 850.7
                // gives 850 with the metre unit; otherwise it is shown in kilometres to three
                // decimals, so 2500 gives 2.500.
                String distanceText = distance < 1000 ? Integer.toString((int) distance) + "米" : new DecimalFormat(".000").format(distance / 1000) + "公里";
                distanceText = "距离:" + distanceText;
                holder.distanceText.setText(distanceText);
            }else{
                holder.distanceText.setVisibility(View.GONE);
            }
        }else{
            holder.distanceText.setVisibility(View.GONE);
        }
        bindTags(post.getExtras_post_info().getFeature(),holder.tagLayout);
        final String cover = post.getExtras_post_info().getFirst_img();
        if (TextUtils.isEmpty(cover)) {
            holder.coverImage.setVisibility(View.GONE);
        } else {

            // Glide ties the load to the context of the image view and replaces any earlier load
            // on this recycled view.
            Glide.with(holder.coverImage.getContext())
                    .load(cover)
                    .apply(requestOptions)
                    .into(holder.coverImage);
            holder.coverImage.setVisibility(View.VISIBLE);

        }

        // The listener captures this bind's post, position and derived date and status, and puts
        // them into the extras.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(activity, PostActivity.class);
                final Bundle bundle = new Bundle();

                bundle.putBoolean("IS_LOADED", true);
                bundle.putString("POST_DATE", statusAndDate.getDate());
                bundle.putString("POST_STATUS", statusAndDate.getStatus());
                bundle.putInt("CAT_ID", categoryId);
                bundle.putInt("POST_INDEX", position);
                // The full post travels through the static AppSession.currentPost rather than the
                // Bundle; refreshPost reads the same field back.
                AppSession.currentPost = post;
                intent.putExtras(bundle);
                // Starting through the fragment sends the result for request 2001 to the fragment;
                // without a fragment it goes to the activity.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 2001);
                } else {
                    activity.startActivityForResult(intent, 2001);
                }

            }
        });
    }

    public void setFragment(PostListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null is ignored; otherwise the contents are copied into the adapter's own list, so later
     * changes to the argument list don't reach it.
     */
    public void setPosts(ArrayList<PostJson> posts) {
        if (posts == null) return;
        this.posts.clear();
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * Writes AppSession.currentPost over the entry at index when the index is in range and not -1;
     * no notify is made, so the row shows the new post only once it is rebound.
     */
    public void refreshPost(int index) {
        if (posts != null && !posts.isEmpty()) {
            if (index != -1 && index < posts.size()) {
                if(AppSession.currentPost!=null)
                    posts.set(index, AppSession.currentPost);
            }
        }
    }

    @Override
    public int getItemCount() {

        // An empty list has no footer either; otherwise one extra position follows the posts, so
        // 10 posts give 11 rows.
        if (posts.isEmpty()) {
            return 0;
        } else {
            return posts.size() + 1;
        }
    }

    public void bindTags(String tags, TagContainerLayout tagContainer){
        // Tags come as one ";"-separated string, so "a;b" gives two tags; a string made only of
        // separators splits into an empty array and hides the container.
        if(tags.isEmpty()){
            tagContainer.setVisibility(View.GONE);
            return;
        }
        String[] tagArray = tags.split(";");
        if (tagArray.length > 0) {
            tagContainer.setVisibility(View.VISIBLE);
            tagContainer.setTags(tagArray);
        } else
            tagContainer.setVisibility(View.GONE);
        // The search list type hides tags in every case, whatever the branches above decided.
        if(listType == 1){
            tagContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // the extra last position is the footer
        if (position == posts.size())
            return 2;
        else
            return 0;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Matches getItemCount: with no posts there are no rows to bind.
        if (posts == null || posts.isEmpty())
            return;
        if (holder instanceof PostHolder) {
            bindPost((PostHolder) holder, position);
        } else if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.progressLayout.setVisibility(View.VISIBLE);
            // The layout is made visible first, so state 3 is the only one that hides it; a value
            // outside 1 to 3 leaves it visible with the previous text.
            switch (footerState) {
                case 1:
                    footer.loadingText.setText("加载更多");
                    break;
                case 2:
                    footer.loadingText.setText("正在加载中...");
                    break;
                case 3:
                    footer.progressLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType decides whether the row is the footer; among post rows, listType 1 picks the
        // search layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_post_item, parent, false);
        if (viewType == 2) {
            final View loadMoreView = LayoutInflater.from(activity).inflate(R.layout.layout_footer, parent, false);
            return new FooterHolder(loadMoreView);
        }
        if(listType == 1) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_post_item_search, parent, false);
            return new PostHolder(itemView);
        }
        return new PostHolder(view);
    }

    /**
     * Finds the row's views once; the font preference and the typeface are read per holder, so a
     * changed preference affects only holders created afterwards.
     */
    public static class PostHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public RelativeLayout contentLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView excerptText;
        public TextView dateText;
        public TextView statusText;
        public TextView tipsText;
        public TextView distanceText;
        public TagContainerLayout tagLayout;
        boolean useSystemFont;
        Typeface typeface;
        public PostHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The preference defaults to true, so the title keeps the system font unless the
            // option was turned off.
            useSystemFont = this.itemView.getContext().getSharedPreferences("app_options",Context.MODE_PRIVATE).getBoolean("use_sys_font",true);
            typeface = Typeface.createFromAsset(this.itemView.getContext().getAssets(), "fonts/heiti.TTF");
            coverImage = this.itemView.findViewById(R.id.image_cover);
            titleText = this.itemView.findViewById(R.id.text_title);
            if(!useSystemFont)
                titleText.setTypeface(typeface);
            excerptText = this.itemView.findViewById(R.id.text_excerpt);
            tipsText =this.itemView.findViewById(R.id.text_tips);
            statusText = this.itemView.findViewById(R.id.text_status);
            // The status starts hidden; bindPost decides its visibility on every bind.
            statusText.setVisibility(View.GONE);
            distanceText = this.itemView.findViewById(R.id.text_distance);
            tagLayout = this.itemView.findViewById(R.id.tag_container);
            dateText = this.itemView.findViewById(R.id.text_date);
            contentLayout = this.itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * An empty batch changes nothing, because containsAll of an empty list is true. If every
     * incoming post is already present the batch is dropped; otherwise all of it is appended and
     * announced as an insert at the old size, where the footer used to be.
     */
    public void appendPosts(ArrayList<PostJson> posts) {
        if (posts == null) return;
        final int positionStart = this.posts.size();
        final int itemCount = posts.size();
        if (!this.posts.containsAll(posts)) {
            this.posts.addAll(posts);
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }
    /**
     * Same steps as appendPosts, but accepting any List.
     */
    public void appendPostList(List<PostJson> posts) {
        if (posts == null) return;
        final int positionStart = this.posts.size();
        final int itemCount = posts.size();
        if (!this.posts.containsAll(posts)) {
            this.posts.addAll(posts);
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }
    /**
     * Every existing row shifts, so the whole list is rebound rather than announced as a range.
     */
    public void prependPosts(ArrayList<PostJson> posts) {
        this.posts.addAll(0, posts);
        notifyDataSetChanged();
    }

    /**
     * Holds the footer's progress layout and its text, which onBindViewHolder sets from
     * footerState.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout progressLayout;
        TextView loadingText;

        public FooterHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            progressLayout = this.itemView.findViewById(R.id.progress_layout);
            loadingText = this.itemView.findViewById(R.id.item_footer_text);
        }
    }
}
