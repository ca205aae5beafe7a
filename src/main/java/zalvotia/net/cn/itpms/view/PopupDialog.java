/*
 * Shows a full-screen popup with a half-transparent background and one message. Tapping its root
 * layout closes it, and so does calling showPopupWindow while it is open. The constructor inflates
 * the layout, sets the text and sets size, focus, background and animation. showPopupWindow then
 * places the popup by screen orientation and, in portrait, by platform version.
 */
package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.utils.HandleDatas;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PopupDialog extends PopupWindow implements View.OnClickListener {

	private View contentView;
	private Activity context;
	private TextView tv_pop;
	private RelativeLayout rl_pop;

	public PopupDialog(Activity context,int res) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popup_dialog, null);
		this.context=context;
		tv_pop=contentView.findViewById(R.id.tv_pop);
		// res is a string resource id, not literal text; setText(int) looks the string up.
		tv_pop.setText(res);
		rl_pop= contentView.findViewById(R.id.rl_pop);
		rl_pop.setOnClickListener(this);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x88000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.setAnimationStyle(R.style.AnimationPreview);
	}

	/**
	 * 显示popupWindow
	 */
	public void showPopupWindow(View parent) {
		int orientation = context.getResources().getConfiguration().orientation;
		// Works as a toggle: a second call while the popup is showing dismisses it. If the
		// orientation is neither landscape nor portrait, nothing is shown.
		if (!this.isShowing()) {
		 if(orientation == Configuration.ORIENTATION_LANDSCAPE)//横屏
			 this.showAtLocation(parent, Gravity.BOTTOM, 0,0);
		 
		 else if(orientation == Configuration.ORIENTATION_PORTRAIT)//竖屏
		 {
		 if(Build.VERSION.SDK_INT >= 24){//7.0以上版本，高度取到屏幕底部
	         Rect visibleRect = new Rect();
	         parent.getGlobalVisibleRect(visibleRect);
	         // The height runs from the anchor's bottom edge to the display bottom, e.g. an anchor
	         // bottom of 400 on a 1920-pixel-high display gives 1520.
	         int targetHeight = parent.getResources().getDisplayMetrics().heightPixels - visibleRect.bottom;
	         this.setHeight(targetHeight);
	         this.showAsDropDown(parent, 0, 0);
	        }else{//横向偏移为屏幕宽度的四分之一减15dp
		 // Example: a display 1080 pixels wide gives 270 minus what dp2px returns for 15.
		 int xOffset = context.getWindowManager().getDefaultDisplay().getWidth()/4 - HandleDatas.dp2px(context, 15);
		 this.showAsDropDown(parent, xOffset,HandleDatas.dp2px(context, -8));
		}
		 }
		} else {
			this.dismiss();
		}
	}
	
	/**横屏显示的方法，待完善**/
	public void showLandPopupWindow(View parent)
	{
	}
	
	@Override
	public void onClick(View v) {
		// The root layout fills the whole popup, so a tap anywhere on it that no child consumes
		// closes the popup.
		if (v.getId() == R.id.rl_pop) {
			dismiss();
		}
	}
	
}
