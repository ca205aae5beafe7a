/*
 * Backs a RecyclerView of instruction images, where each list entry is a drawable resource id
 * bound into one item_instruction row. getItemCount reads the current size of the shared list on
 * every call, so refilled contents appear once the owner notifies the adapter.
 */
package zalvotia.net.cn.itpms.adapter;

import zalvotia.net.cn.itpms.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows one image per resource id of the list. The list is kept, not copied, so the owner can
 * refill it and call notifyDataSetChanged.
 */
public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ViewHolder> {
    private Context context;
    private List<Integer> listInfo;

    public CustomRecyclerAdapter(Context context, List<Integer> listInfo) {
        this.context = context;
        this.listInfo = listInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, and parent only
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_instruction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the shared list, so the list must not shrink without
        // notifying the adapter.
        holder.iv_instruction.setImageResource(listInfo.get(position));
    }

    @Override
    public int getItemCount() {
        return listInfo.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_instruction;

        public ViewHolder(View itemView) {
            super(itemView);
            // The ImageView is looked up once per holder, so binding does not search the row
            // again.
            iv_instruction = itemView.findViewById(R.id.iv_instruction);
        }
    }
}
