/*
 * Base for help screens that show a list of resource ids in a RecyclerView through
 * CustomRecyclerAdapter. Subclasses set the title with setActivityTitle(int) and fill the list by
 * calling setListInfo, for example with the ids that getInfos reads from a typed array resource.
 * The back button finishes the screen.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.adapter.CustomRecyclerAdapter;
import zalvotia.net.cn.itpms.base.BaseActivity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class HelpBaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same list instance is handed to the adapter; setListInfo replaces its contents in place,
     * so the adapter shows the new items without being recreated.
     */
    private List<Integer> listInfo = new ArrayList<>();
    private RecyclerView recycler_view;
    private CustomRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use);
        initViews();


    }

    @Override
    protected void setActivityTitle(int titleID){
        setActivityTitle(this, R.drawable.btn_back_press, titleID, 0);
    }

    private void initViews() {
        recycler_view = findViewById(R.id.recycler_view);
        adapter = new CustomRecyclerAdapter(HelpBaseActivity.this, listInfo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setAdapter(adapter);
    }

    /**
     * Needs onCreate to have run first, because the adapter is created in initViews and is null
     * before that.
     */
    protected void setListInfo(List<Integer> listInfo){
        this.listInfo.clear();
        this.listInfo.addAll(listInfo);
        adapter.notifyDataSetChanged();
    }

    protected List<Integer> getInfos(int infoId){
        TypedArray typedArray = getResources().obtainTypedArray(infoId);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < typedArray.length(); i++) {
            // Entries that are not resource references come back as -1.
            list.add(typedArray.getResourceId(i, -1));
        }
        // The ids are copied into the list before the TypedArray is recycled.
        typedArray.recycle();
        return list;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_title_left) {
            finish();
        }
    }
}
