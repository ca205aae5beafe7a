/*
 * Backs the settings list with an icon and a text resource for each row, picking one of two pairs
 * of resource arrays in the constructor from a property lookup. The constructor copies the
 * resource ids into plain int arrays and releases the typed arrays. getView then inflates or
 * reuses a row and fills it from those arrays by position.
 */
package zalvotia.net.cn.itpms.adapter;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.utils.PropertyUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 设置Adapter
 */
public class SettingAdapter extends BaseAdapter {
    private Context context;
    private int[] settingIcons;
    private int[] settingInfos;
    private TypedArray iconArray;
    private TypedArray stringArray;
    /**
     * Result of the property lookup; only used in the constructor to choose which arrays to load.
     */
    private String str_uri;

    public SettingAdapter(Context context) {
        this.context = context;
        str_uri = PropertyUtils.get("zalvotia.net.cn.itpms", "gone");
        //读取图标数据
        if (str_uri.equals("gone")) {
            iconArray = context.getResources()
                    .obtainTypedArray(R.array.Setting_Icon_one);
            stringArray = context.getResources()
                    .obtainTypedArray(R.array.Setting_Info_one);
        } else {
            iconArray = context.getResources()
                    .obtainTypedArray(R.array.Setting_Icon);
            stringArray = context.getResources()
                    .obtainTypedArray(R.array.Setting_Info);
        }

        //将数据转成int类型
        settingIcons = new int[iconArray.length()];

        for (int i = 0; i < iconArray.length(); i++) {
            // Entries that are not resource references come back as -1.
            settingIcons[i] = iconArray.getResourceId(i, -1);
        }

        settingInfos = new int[stringArray.length()];
        for (int i = 0; i < stringArray.length(); i++) {
            settingInfos[i] = stringArray.getResourceId(i, -1);
        }

        // Ids are copied out first because a recycled TypedArray must not be read again.
        iconArray.recycle();
        stringArray.recycle();
    }

    @Override
    public int getCount() {
        // The row count comes from the icon array alone, so the info array must be at least as
        // long or setValues throws ArrayIndexOutOfBoundsException.
        return settingIcons.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.setting_list, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_setting_icon = convertView
                    .findViewById(R.id.iv_setting_icon);
            viewHolder.tv_setting_info = convertView
                    .findViewById(R.id.tv_setting_info);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in its tag, so the view lookups are
            // skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setValues(viewHolder, position);
        return convertView;
    }

    private void setValues(ViewHolder viewHolder, int position) {
        viewHolder.iv_setting_icon.setImageResource(settingIcons[position]);
        viewHolder.tv_setting_info.setText(settingInfos[position]);
    }

    private class ViewHolder {
        private ImageView iv_setting_icon;
        private TextView tv_setting_info;
    }
}
