/*
 * Shows the content items of an order as rows with price, content, time range and remarks, and
 * marks at most one row as chosen. The constructor copies the given items into its own list and
 * sizes a boolean selection array to match. selectItem clears every flag, sets one and redraws all
 * rows; onBindViewHolder then shows the check image only where a flag is set. Row taps are
 * reported with their item to an ItemClickListener, and the adapter does not change the selection
 * on a tap by itself.
 */
package net.meltavio.aroundcitywizard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.Bean.OrderContentItem;

public class OrderContentAdapter extends RecyclerView.Adapter<OrderContentAdapter.ContentViewHolder> {

    public OrderContentAdapter(Context context, ArrayList<OrderContentItem> orderContents) {
        this.context = context;
        // Items are copied into the adapter's own list, so later changes to the caller's list do
        // not reach this adapter.
        contents.addAll(orderContents);

        // The selection array keeps this length, and no shown code resizes it. It matches contents
        // only while contents keeps its initial size.
        selected = new boolean[orderContents.size()];

        for(int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }
    public interface ItemClickListener{

        /**
         * 点击某个子条目回调
         * @param view 被点击的item视图
         * @param position 被点击的item的位置
         * @param item 被点击的item包含的信息
         */
        void onItemClick(View view, int position, OrderContentItem item);
    }

    /**
     * This stays null until setOnItemListener is called, and taps are ignored while it is null.
     */
    public ItemClickListener itemListener;

    protected SparseBooleanArray selectedItems = new SparseBooleanArray();
    boolean[] selected;

    private Context context;

    ArrayList<OrderContentItem> contents = new ArrayList<>();

    @Override
    public int getItemCount() {
        return contents.size();
    }

    public void setOnItemListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, final int position) {
        //设置价格
        String price = contents.get(position).price.trim();
        // Price, content and other are trimmed before the checks, so each must be non-null. Text
        // of only spaces counts as empty and hides its view; a recycled row shows it again.
        if(TextUtils.isEmpty(price)) {
            holder.priceView.setVisibility(View.GONE);
        }else {
            // Example: a price of "20" becomes "单价：20元", while "￥20" is shown as it is.
            if(!price.startsWith("￥")) {
                price = "单价：" + price + "元";
            }
            holder.priceView.setText(price);
            holder.priceView.setVisibility(View.VISIBLE);
        }

        //设置内容
        String content = contents.get(position).content.trim();
        if(TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        }else {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        //设置时间
        String time = "开始时间:";
        // Example: start "9:00" and end "" give "开始时间:9:00~结束时间:". The row is hidden only when
        // both values are null or empty, and a null on one side is concatenated as "null".
        time += contents.get(position).start + "~";
        time += "结束时间:" + contents.get(position).end;
        if(TextUtils.isEmpty(contents.get(position).start) && TextUtils.isEmpty(contents.get(position).end)) {
            holder.timeView.setVisibility(View.GONE);
        }else {
            holder.timeView.setText(time);
            holder.timeView.setVisibility(View.VISIBLE);
        }

        //设置备注
        String other = contents.get(position).other.trim();
        if(TextUtils.isEmpty(other)) {
            holder.otherView.setVisibility(View.GONE);
        }else {
            holder.otherView.setText(other);
            holder.otherView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the check image's space, so a row has the same layout
        // whether it is chosen or not.
        if(selected[position]) {
            holder.checkView.setVisibility(View.VISIBLE);
        }else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's context.
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.item_order_content, parent, false);

        return new ContentViewHolder(view);
    }

    /**
     * 选中指定位置的项
     * @param position 选中项的位置
     */
    public void selectItem(int position) {
        //关闭其他已经选中的项
        for(int i = 0; i < selected.length; i++) {
            // Clearing every flag before setting one keeps at most one item selected. A position
            // outside the array throws ArrayIndexOutOfBoundsException, and by then all flags are
            // already cleared.
            selected[i] = false;
        }

        //设置选中的项
        selected[position] = true;

        //同步视图
        notifyDataSetChanged();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView contentView;
        public TextView priceView;
        public TextView timeView;
        public TextView otherView;
        public ImageView checkView;
        public ContentViewHolder(View view) {
            super(view);

            contentView = (TextView) view.findViewById(R.id.item_order_content_content);
            priceView = (TextView) view.findViewById(R.id.item_order_content_price);
            timeView = (TextView) view.findViewById(R.id.item_order_content_time);
            otherView = (TextView) view.findViewById(R.id.item_order_content_other);
            checkView = (ImageView)view.findViewById(R.id.cart_check);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemListener != null) {
                        // getAdapterPosition gives the row's position at tap time rather than at
                        // bind time. While layout changes are pending it can return
                        // RecyclerView.NO_POSITION (-1).
                        int position = getAdapterPosition();
                        itemListener.onItemClick(view, position, contents.get(getAdapterPosition()));

                    }
                }
            });
        }
    }
}
