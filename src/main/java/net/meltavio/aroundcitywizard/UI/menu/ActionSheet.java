/*
 * Builds a dialog anchored to the bottom of the screen that lists the items of a menu resource,
 * each as a label with a scaled icon, and reports taps through OnItemClickListener. ActionSheet is
 * a chaining front for the private SheetDialog. SheetDialog inflates a menu into MenuItemData
 * objects, wraps them in an ItemAdapter and appends a new RecyclerView per menu to its list
 * container. Layout type and orientation are stored on the dialog and copied into each adapter as
 * it is built. From those two values each adapter picks either a grid-style cell or a list-style
 * row holder.
 */
package net.meltavio.aroundcitywizard.UI.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meltavio.aroundcitywizard.R;

public class ActionSheet {

    /**
     * Created in the constructor and never replaced, so every call on this ActionSheet acts on one
     * dialog.
     */
    private SheetDialog sheet;

    /**
     * The dialog, its content views and its pixel sizes are all set up here, before any menu is
     * added.
     */
    public ActionSheet(Context context) {
        sheet = new SheetDialog(context);
    }

    public void dismiss() {
        sheet.dismiss();
    }

    /**
     * Each call inflates the menu and adds another list to the container, so calling it twice
     * shows two lists. The layout type and columns in force at this call decide the layout
     * manager. Later setLayoutType or setOrientation calls only reach the adapter, so set them first.
     */
    public ActionSheet addMenu(int menuRes, final OnItemClickListener menuItemClick) {
        sheet.inflateMenu(menuRes, menuItemClick);
        return this;
    }

    /**
     * 0 selects a list and 1 a five-column grid; any other value behaves like 0, both for the
     * layout manager and for the holder choice.
     */
    public ActionSheet setLayoutType(int layoutType) {
        sheet.setLayoutType(layoutType);
        return this;
    }

    /**
     * Takes a LinearLayoutManager orientation constant; only VERTICAL together with a layout type
     * other than 1 yields rows with the icon on the left.
     */
    public ActionSheet setOrientation(int orientation) {
        sheet.setOrientation(orientation);
        return this;
    }

    public void show() {
        sheet.show();
    }

    /**
     * The resource is resolved to a string at once and the title view is made visible; nothing in
     * this class hides it again.
     */
    public ActionSheet setTitle(int resId) {
        sheet.setTitleRes(resId);
        return this;
    }

    /**
     * Holds the views found in the content layout, pixel sizes read once from dimension resources,
     * and the current layout type and orientation that each new adapter copies.
     */
    private final class SheetDialog extends Dialog {

        private LinearLayout actionsContainer;
        private TextView titleView;
        private LinearLayout listContainer;

        private ItemAdapter itemAdapter;

        /**
         * Pixel values from getDimensionPixelSize, read once in initViews and shared by every
         * holder the adapters create.
         */
        private int itemPadding;
        /**
         * Filled from the same dimension resource as itemPadding, so the gap between a list icon
         * and its label equals the row padding.
         */
        private int listDrawablePadding;
        private int gridDrawablePadding;
        private int listIconSize;
        private int gridIconSize;

        // 0: list, 1: grid
        private int layoutType;
        /**
         * Defaults to horizontal, so without setOrientation a list layout still uses grid cells with
         * the icon above the label.
         */
        private int orientation = LinearLayoutManager.HORIZONTAL;

        /**
         * The style resource goes to the Dialog constructor, which runs before initViews.
         */
        SheetDialog(Context context) {
            super(context, R.style.ZZ_ActionSheetDialogStyle);
            initViews();
        }

        //设置初始化参数
        private void initViews() {
            // getDimensionPixelSize rounds to whole pixels; these values later feed padding,
            // compound-drawable padding and the sizes passed to Bitmap.createScaledBitmap.
            itemPadding = getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_item_padding);
            gridDrawablePadding = getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_grid_item_drawable_padding);
            listDrawablePadding = getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_item_padding);
            gridIconSize = getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_grid_icon_size);
            listIconSize = getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_list_icon_size);

            // The content view has to be set before the findViewById calls below, because they
            // search inside it.
            setContentView(R.layout.layout_action_sheet_content);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            // Bottom gravity with full width and wrapped height makes the window a strip along the
            // lower edge of the screen, sized to its content.
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            actionsContainer = findViewById(R.id.as_container);
            titleView = findViewById(R.id.as_title);
            listContainer = findViewById(R.id.as_list_container);
            // The cancel view only dismisses the dialog; no item listener is told about it.
            View cancelButton = findViewById(R.id.as_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        //填充ActionSheet的布局
        void populate(List<MenuItemData> items, OnItemClickListener itemClick) {
            // Full width and wrapped height, so each added list takes its natural height inside
            // the container.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The adapter copies layoutType and orientation as they are now; this field is
            // overwritten on each populate, so later setters and setItemClick reach only the
            // newest list's adapter.
            itemAdapter = new ItemAdapter(items, layoutType, orientation);
            itemAdapter.setItemClick(itemClick);

            LinearLayoutManager layoutManager;
            // The variable is typed LinearLayoutManager because GridLayoutManager extends it, so
            // one variable can hold either choice.
            if (layoutType == 0) {
                layoutManager = new LinearLayoutManager(getContext(), orientation, false);
            } else if (layoutType == 1) {
                // Five spans match GridItemHolder's width of a fifth of the screen. With the
                // default horizontal orientation the spans become five rows and the grid scrolls
                // sideways.
                layoutManager = new GridLayoutManager(getContext(), 5, orientation, false);
            } else {
                layoutManager = new LinearLayoutManager(getContext(), orientation, false);
            }
            // A fresh RecyclerView is appended on each call, so lists stack in the order addMenu
            // was called; nothing here removes earlier ones.
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(itemAdapter);
            listContainer.addView(recyclerView);
        }

        void inflateMenu(int menuRes, final OnItemClickListener menuItemClick) {
            // Inflating into a MenuBuilder gives an ordered list of items without an Activity
            // menu; items keep the order of the resource.
            SupportMenuInflater menuInflater = new SupportMenuInflater(getContext());
            MenuBuilder menuBuilder = new MenuBuilder(getContext());
            menuInflater.inflate(menuRes, menuBuilder);
            List<MenuItemData> items = new ArrayList<>();
            // Convert menu items into MenuItemData objects
            for (int x = 0; x < menuBuilder.size(); x++) {
                MenuItem item = menuBuilder.getItem(x);
                // Only the id, the title text and the icon are kept; the title has to be non-null
                // for toString, while a null icon later shows as no icon.
                items.add(new MenuItemData(item.getItemId(), item.getTitle().toString(), item.getIcon()));
            }
            populate(items, menuItemClick);
        }

        /**
         * Stored for the next populate; an existing adapter is told too and rebinds its rows
         * through notifyDataSetChanged.
         */
        public void setLayoutType(int type) {
            this.layoutType = type;
            if (itemAdapter != null) {
                itemAdapter.setLayoutType(type);
            }
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
            if (itemAdapter != null) {
                itemAdapter.setOrientation(orientation);
            }
        }

        public void setTitleRes(int titleRes) {
            String title = getContext().getString(titleRes);
            setTitleText(title);
        }

        /**
         * The string is shown as given, and visibility is set to VISIBLE on every call.
         */
        public void setTitleText(String title) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        /**
         * Replaces the listener of the newest adapter only, so populate has to have run first,
         * because itemAdapter starts out null.
         */
        void setItemClick(OnItemClickListener listener) {
            itemAdapter.setItemClick(listener);
        }

        /**
         * The holder class follows from layoutType and orientation. getItemViewType,
         * onCreateViewHolder and onBindViewHolder must apply the same rule, because binding casts
         * the holder to the class that was created; the view type keeps a holder of the old class
         * from being rebound after the rule changes.
         */
        private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private List<MenuItemData> items = Collections.emptyList();
            private OnItemClickListener listener;
            private int layoutType;
            private int orientation;

            ItemAdapter(List<MenuItemData> items, int layoutType, int orientation) {
                setItems(items);

                this.layoutType = layoutType;
                this.orientation = orientation;
            }

            private void setItems(List<MenuItemData> items) {
                // A null list is swapped for an empty ArrayList, so getItemCount returns 0 and get
                // is never called on null.
                this.items = items == null ? new ArrayList<MenuItemData>() : items;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public int getItemViewType(int position) {
                // 1: GridItemHolder, 0: ListItemHolder
                return (layoutType == 1 || orientation == LinearLayoutManager.HORIZONTAL) ? 1 : 0;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The item is captured as final, so each click listener reports the MenuItemData
                // bound to this position at bind time.
                final MenuItemData item = items.get(position);
                // The grid type always gets the grid cell with the icon above the label, whatever
                // the orientation.
                if (layoutType == 1) {
                    GridItemHolder itemHolder = (GridItemHolder)holder;
                    itemHolder.label.setText(item.getTitle());
                    itemHolder.label.setCompoundDrawablesWithIntrinsicBounds(null, itemHolder.scaleIcon(item.getIcon()),
                            null, null);
                    // The listener field is read at click time, so a listener set after binding
                    // still receives taps; with none set, a tap does nothing.
                    itemHolder.label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClick(item);
                            }
                        }
                    });
                } else {
                    // For types other than grid, horizontal orientation still uses the grid cell
                    // and its fifth-of-screen width, so items sit side by side in a scrolling row.
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        GridItemHolder itemHolder = (GridItemHolder)holder;
                        itemHolder.label.setText(item.getTitle());
                        itemHolder.label.setCompoundDrawablesWithIntrinsicBounds(null, itemHolder.scaleIcon(item.getIcon()),
                                null, null);
                        itemHolder.label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onItemClick(item);
                                }
                            }
                        });
                    } else {
                        // Only a vertical list that is not a grid gets the row holder, with the
                        // icon as the left drawable of the label.
                        ListItemHolder itemHolder = (ListItemHolder)holder;
                        itemHolder.label.setText(item.getTitle());
                        itemHolder.label.setCompoundDrawablesWithIntrinsicBounds(itemHolder.scaleIcon(item.getIcon()), null,
                                null, null);
                        itemHolder.label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onItemClick(item);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder gets a new empty LinearLayout as its item view, which the holder's
                // constructor fills with one TextView.
                if (layoutType == 1) {
                    return new GridItemHolder(new LinearLayout(parent.getContext()));
                } else {
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        return new GridItemHolder(new LinearLayout(parent.getContext()));
                    } else {
                        return new ListItemHolder(new LinearLayout(parent.getContext()));
                    }
                }
            }

            void setItemClick(OnItemClickListener listener) {
                this.listener = listener;
            }

            /**
             * Every visible row is rebound under the new rule, so the change shows without the
             * list being rebuilt.
             */
            public void setLayoutType(int layoutType) {
                this.layoutType = layoutType;
                notifyDataSetChanged();
            }

            public void setOrientation(int orientation) {
                this.orientation = orientation;
                notifyDataSetChanged();
            }

            /**
             * Row holder for vertical lists: one full-width, single-line label whose left compound
             * drawable is the icon.
             */
            class ListItemHolder extends RecyclerView.ViewHolder {

                private TextView label;

                ListItemHolder(View itemView) {
                    super(itemView);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    itemView.setLayoutParams(layoutParams);

                    label = new TextView(itemView.getContext());
                    label.setLayoutParams(layoutParams);
                    label.setMaxLines(1);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    label.setGravity(Gravity.CENTER_VERTICAL);
                    label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.action_sheet_text));

                    // getDimension already returns pixels, so the size is applied in PX units;
                    // passing SP here would scale it a second time.
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                            R.dimen.action_sheet_list_item_label_text_size));
                    label.setCompoundDrawablePadding(listDrawablePadding);
                    label.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

                    // Resolving selectableItemBackground from the theme gives the label the
                    // theme's standard press feedback; resolving with true follows references down
                    // to the final resource id.
                    TypedValue backgroundValue = new TypedValue();
                    itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, backgroundValue, true);
                    label.setBackgroundResource(backgroundValue.resourceId);

                    ((LinearLayout) itemView).addView(label);
                }

                /**
                 * Returns a new drawable listIconSize pixels square, or null when the item has no
                 * icon.
                 */
                private Drawable scaleIcon(Drawable drawable) {
                    if (drawable != null) {
                        // A non-null icon has to be a BitmapDrawable for this cast; the bitmap is
                        // rescaled with filtering to a square, so a 96×48 bitmap loses its aspect
                        // ratio.
                        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        drawable = new BitmapDrawable(getContext().getResources(),
                                Bitmap.createScaledBitmap(bitmap, listIconSize, listIconSize, true));
                        // newDrawable().mutate() gives this drawable its own state, so later tint
                        // or alpha changes don't spread to other drawables that share the constant
                        // state.
                        Drawable.ConstantState constantState = drawable.getConstantState();
                        if (constantState != null) {
                            drawable = constantState.newDrawable().mutate();
                        }
                        // DrawableCompat.wrap lets tinting through DrawableCompat work on platform
                        // versions without native drawable tint.
                        drawable = DrawableCompat.wrap(drawable);
                        return drawable;
                    }
                    return null;
                }
            }

            /**
             * Cell holder used for grids and horizontal lists: a centred single-line label with
             * the icon above it.
             */
            class GridItemHolder extends RecyclerView.ViewHolder {

                private TextView label;

                GridItemHolder(View itemView) {
                    super(itemView);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Each cell is a fifth of the screen width, for example 216 px on a screen
                    // 1080 px wide, matching the five spans of the grid.
                    layoutParams.width = ScreenUtils.getScreenWidth(getContext()) / 5;
                    label = new TextView(itemView.getContext());
                    label.setLayoutParams(layoutParams);
                    label.setMaxLines(1);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    label.setGravity(Gravity.CENTER);
                    label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.action_sheet_text_grid));

                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                            R.dimen.action_sheet_grid_item_label_text_size));
                    label.setCompoundDrawablePadding(gridDrawablePadding);
                    // Only top and bottom padding, so the full fifth-of-screen width is left for
                    // the centred label.
                    label.setPadding(0, itemPadding, 0, itemPadding);

                    TypedValue backgroundValue = new TypedValue();
                    itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, backgroundValue, true);
                    label.setBackgroundResource(backgroundValue.resourceId);

                    LinearLayout layout = (LinearLayout) itemView;
                    layout.addView(label);
                }

                /**
                 * Same scaling as in the list holder, but to gridIconSize.
                 */
                private Drawable scaleIcon(Drawable drawable) {
                    if (drawable != null) {
                        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        drawable = new BitmapDrawable(getContext().getResources(),
                                Bitmap.createScaledBitmap(bitmap, gridIconSize, gridIconSize, true));
                        Drawable.ConstantState constantState = drawable.getConstantState();
                        if (constantState != null) {
                            drawable = constantState.newDrawable().mutate();
                        }
                        drawable = DrawableCompat.wrap(drawable);
                        return drawable;
                    }
                    return null;
                }
            }
        }
    }
}
