// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: items in a vertical list.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
