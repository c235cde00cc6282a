/*
 * Binds a list of order records to rows of item_order. Each row shows the trade number, brief, a
 * status label chosen from the numeric status, title, quantity, total and an optional image. The
 * adapter keeps a reference to the list it is given, and setOrders swaps in a new list and redraws
 * every row. Tapping a row whose order has a positive post id starts PostActivity with that id.
 */
package net.meltavio.aroundcitywizard.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.Bean.OrderInfo;
import net.meltavio.aroundcitywizard.UI.PostActivity;
import net.meltavio.aroundcitywizard.image.ImageLoader;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * The list is held by reference, not copied, so changes made to it elsewhere show up only
     * after a notify call such as the one in setOrders.
     */
    private List<OrderInfo> orders;
    /**
     * Used to read the image size dimension and to start PostActivity on a tap.
     */
    private Context context;

    public OrderAdapter(Context context, List<OrderInfo> orders) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, final int position) {
        // The holder keeps the record it was last bound to.
        holder.order = orders.get(position);

        holder.tradeNoView.setText(orders.get(position).getTrade_no());

        final String brief = orders.get(position).getBrief();
        holder.briefView.setText(brief);

        // The status arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException. Codes 1, 5 and 20 pick one of three labels; any other code leaves
        // the label empty.
        int status = Integer.valueOf(orders.get(position).getStatus());
        String statusStr = "";
        switch (status) {
            case 1:
                statusStr = "未支付";
                break;
            case 5:
                statusStr = "已支付，待消费";
                break;
            case 20:
                statusStr = "已消费";
                break;
        }
        holder.statusView.setText(statusStr);
        holder.titleView.setText(orders.get(position).getTitle());
        // Example: amount 2 and pay "30" give "× 2份" and "合计: 30元".
        String amount = "× " + String.valueOf(orders.get(position).getAmount()) + "份";
        holder.amountView.setText(amount);
        String pay = "合计: " + orders.get(position).getPay()+"元";
        holder.payView.setText(pay);

        //加载图片
        String img = orders.get(position).getImg();
        // A null or empty image URL hides the view. Otherwise the view is made visible again,
        // which matters because a recycled holder may still be GONE from an earlier row.
        if(TextUtils.isEmpty(img)) {
            holder.imageView.setVisibility(View.GONE);
        }else {
            // The same dimension is used for width and height, so the image is requested as a
            // square. The float pixel value is truncated to an int.
            int size = (int)context.getResources().getDimension(R.dimen.default_image_size);
            ImageLoader.load(img, holder.imageView, size, size, 5);
            holder.imageView.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind and reads the order at the position captured when
        // the row was bound.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int postId = orders.get(position).getPost_id();
                // Orders with a post id of zero or less do nothing when tapped.
                if(postId > 0) {
                    Intent intent = new Intent(context, PostActivity.class);
                    Bundle bundle = new Bundle();
                    // PostActivity receives IS_LOADED set to false and the order's post id under
                    // POST_ID.
                    bundle.putBoolean("IS_LOADED", false);
                    bundle.putInt("POST_ID", postId);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);

        return new OrderViewHolder(view);
    }

    /**
     * 更新列表
     * @param orders 订单列表
     */
    public void setOrders(List<OrderInfo> orders) {
        // The new list replaces the old reference, and notifyDataSetChanged makes every visible
        // row bind again.
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Looks up each subview once when the row is inflated, so binding only sets text, visibility
     * and listeners.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView tradeNoView;
        public final TextView briefView;
        public final TextView statusView;
        public final TextView amountView;
        public final TextView payView;
        public ImageView imageView;
        public TextView titleView;
        RelativeLayout container;
        public OrderInfo order;
        public OrderViewHolder(View view) {
            super(view);
            this.itemView = view;

            tradeNoView = (TextView) itemView.findViewById(R.id.item_order_trade_no);
            briefView = (TextView) itemView.findViewById(R.id.item_order_brief);
            statusView = (TextView) itemView.findViewById(R.id.item_order_status);
            amountView = (TextView) itemView.findViewById(R.id.item_order_amount);
            payView = (TextView) itemView.findViewById(R.id.item_order_pay);
            imageView = (ImageView)itemView.findViewById(R.id.image);

            titleView = (TextView)itemView.findViewById(R.id.item_order_title);
            container = (RelativeLayout)itemView.findViewById(R.id.container);
        }
    }
}
