/*
 * Lists shops as rows with a name, a status label and a view button. Button taps are reported to a
 * ShopClickListener with the row's position and shop. The adapter works directly on the list
 * passed to its constructor: addShops appends to that list and clearShops empties it, and each
 * then redraws every row.
 */
package net.meltavio.aroundcitywizard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.meltavio.aroundcitywizard.R;
import net.meltavio.aroundcitywizard.Bean.ShopItem;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {
    public interface ShopClickListener{
        /**
         * 当某项被点击时回调
         * @param view 当前按钮
         * @param position 当前项的位置
         * @param shop 当前项的数据
         */
        void onItemClick(View view, int position, ShopItem shop);
    }

    /**
     * This is the caller's list itself, not a copy, so addShops and clearShops change it for the
     * caller too.
     */
    private final List<ShopItem> shops;

    private ShopClickListener listener;

    public ShopAdapter(List<ShopItem> shops, Context context) {
        this.shops = shops;
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    public void setOnItemClickListener(ShopClickListener listener) {
        this.listener = listener;
    }

    /**
     * 增加Shops列表内容
     * @param shops 需要增加的商户数据
     */
    public void addShops(ArrayList<ShopItem> shops) {
        // The list passed to the constructor must be mutable, because addAll on a fixed-size or
        // unmodifiable list throws UnsupportedOperationException.
        this.shops.addAll(shops);
        notifyDataSetChanged();
    }

    /**
     * 删除Shops列表内容
     */
    public void clearShops() {
        this.shops.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, final int position) {
        // The holder keeps the shop it was last bound to.
        holder.shop = shops.get(position);

        holder.nameView.setText(shops.get(position).n_name);
        // Only status 1 shows the text "待审核"; other values show no status text.
        if(shops.get(position).n_status == 1) {
            holder.statusView.setText("待审核");
        } else {
            holder.statusView.setText("");
        }

        //查看按钮
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before setOnItemClickListener is called are ignored.
                if(listener != null) {
                    listener.onItemClick(view, position, shops.get(position));
                }
            }
        });
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop, parent, false);

        return new ShopViewHolder(view);
    }

    /**
     * Finds the name, status and button views once when a row is inflated, and binding reuses
     * them.
     */
    public class ShopViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView statusView;
        private final Button actionButton;

        public final View itemView;
        public ShopItem shop;


        public ShopViewHolder(View view) {
            super(view);
            this.itemView = view;

            nameView = (TextView) itemView.findViewById(R.id.shop_name);
            actionButton = (Button) this.itemView.findViewById(R.id.btn_check);
            statusView = (TextView) this.itemView.findViewById(R.id.shop_verify);
        }
    }

}
