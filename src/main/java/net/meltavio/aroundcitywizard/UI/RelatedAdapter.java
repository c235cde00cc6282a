/*
 * Shows a list of RelatedJson entries as rows of the lay_related layout, each with a title and a
 * Glide-loaded cover image. Binding also builds a status and date for the row with
 * PostListAdapter.buildStatusAndDate, then attaches a click listener that opens PostActivity with
 * those values and the entry's id in a bundle. The constructor stores the list and context in
 * fields, so later changes to that list appear only after the adapter is notified.
 */
package net.meltavio.aroundcitywizard.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.Bean.RelatedJson;
import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.adapter.PostListAdapter;

public class RelatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private Context context;
	private ArrayList<RelatedJson> items;

	public RelatedAdapter(ArrayList<RelatedJson> items,Context context){
		this.items=items;
		this.context=context;
	}

	/**
	 * Holds the row's views, looked up once when a row is inflated so that binding does not search
	 * the layout again.
	 */
	public class RelatedViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView title;
		View itemView;

		public RelatedViewHolder(View view) {
			super(view);
			itemView=view;
			image = (ImageView) view.findViewById(R.id.lay_rel_image);
			title = (TextView) itemView.findViewById(R.id.lay_rel_title);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + title.getText() + "'";
		}
	}

	@Override
	public int getItemCount() {
		if (items.size() == 0) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to its parent itself.
		View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_related,
				parent,false);
		return new RelatedViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RelatedViewHolder item = (RelatedViewHolder) holder;
		// Every row is bound, so a recycled holder never keeps another row's title, image or click
		// listener; an empty image URL shows the placeholder.
		if (items != null) {
			// Computed before the listener is built, so a click uses the status and date of the
			// row that was bound; both calendar values must be non-null, since trim is called on
			// them.
			final PostListAdapter.StatusAndDate sd = PostListAdapter.buildStatusAndDate(items.get(position).getCalendar1().trim(),items.get(position).getCalendar2().trim());
			item.title.setText(items.get(position).getTitle());
			RequestOptions options = new RequestOptions().centerCrop()
					.placeholder(R.drawable.default_cover);
			Glide.with(context)
					.load(items.get(position).getImg_url())
					.apply(options)
					.into(item.image);
			item.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context, PostActivity.class);
					Bundle rel = new Bundle();
					// IS_LOADED false along with only the id, date and status tells PostActivity
					// that it has just these values for the post.
					rel.putBoolean("IS_LOADED", false);
					rel.putString("POST_DATE", sd.getDate());
					rel.putString("POST_STATUS", sd.getStatus());
					rel.putInt("POST_ID", items.get(position).getId());
					in.putExtras(rel);
					context.startActivity(in);

				}
			});

		}
	}

}
