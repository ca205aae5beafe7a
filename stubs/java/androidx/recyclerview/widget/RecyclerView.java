// Stand-in for androidx.recyclerview.widget.RecyclerView: a scrolling list that shows one view per
// adapter item, one after another, vertically, and rebuilds them when the adapter's data changes.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout mItems;
    private Adapter<?> mAdapter;
    private LayoutManager mLayoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayoutManager = layout;
        fillItems();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
        }
        fillItems();
    }

    /** Without a layout manager nothing is laid out, so nothing shows. */
    private void fillItems() {
        mItems.removeAllViews();
        if (mAdapter == null || mLayoutManager == null) {
            return;
        }
        // Unlike AndroidX, which creates holders only for visible items and recycles them, this
        // stub creates and binds a new holder for every item on each refill.
        for (int position = 0; position < mAdapter.getItemCount(); position++) {
            mItems.addView(createItemView(mAdapter, position));
        }
    }

    private <VH extends ViewHolder> View createItemView(Adapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : mRecyclerViews) {
                recyclerView.fillItems();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        /**
         * AndroidX throws IllegalArgumentException for a null itemView; this stub accepts it.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Says how items are arranged; the only arrangement here is a vertical list. */
    public abstract static class LayoutManager {
    }
}
