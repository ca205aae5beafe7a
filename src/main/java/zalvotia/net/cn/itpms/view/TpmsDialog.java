/*
 * Builds one reusable dialog for several prompts, chosen by a type constant: a scan countdown,
 * tire ID entry, ID error, update notices, a ghost-wheel warning and permission tips. Constructors
 * store the type and listeners and fill the title, tip and button strings through setStr. onCreate
 * then inflates the layout, sizes the window by orientation and shows only views whose strings are
 * non-empty. It also starts per-type timing such as the countdown or a timed close. A click on
 * either button goes to whichever listener was given, then dismisses the dialog.
 */
package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TpmsDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Receives the trimmed text of the ID field when the query button is pressed.
     */
    public static interface OnQueryListener {
        public void query(String strID);
    }
    /**
     * ok receives the dialog type and the version name given at construction, so one listener can
     * tell which prompt was confirmed; cancel is called from the cancel button.
     */
    public static interface OnUserChooseListener {
        public void ok(int type,String serverVerName);
        public void cancel();
    }

    private OnQueryListener queryListener;      //查询框响应
    private OnUserChooseListener userChooseListener;    //cancel ok button click
    public static final int SCAN_ID = 0; //扫描ID
    public static final int INPUT_ID = 1; //输入id号
    public static final int ERROR_ID = 2; //id错误提示
    public static final int NO_UPDATE = 3; //不需要软件更新
    public static final int NEED_UPDATE = 4;
    public static final int DOWNLOAD_UPDATE = 5; //下载更新软件
    public static final int GHOST = 6;  //检测鬼轮对话框
    public static final int PERMISSION_TIPS = 7;
    /**
     * Stays SCAN_ID when only the one-argument constructor is used.
     */
    private int dialogType = 0;   //0 扫ID ; 1输入ID
    private TextView tv_dialog_title;
    private TextView tv_dialog_tip;
    private EditText et_dialog_id;
    private Button btn_dialog_cancle;
    private Button btn_dialog_query;
    private LinearLayout ll_button;
    private View view_devider;

    /**
     * The value "0" means there is no previous ID, so the input field is left empty.
     */
    private String strID;      //通过传参传入ID
    private String serverVerName;
    private String titleStr;//对话框标题文字
    private String tipStr; //输入框上方的提示
    private String cancelStr;
    private String queryStr;
    private Context context;

    public TpmsDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context=context;

    }
    public TpmsDialog(Context context,int type) {
        this(context);
        this.context = context;
        this.dialogType = type;
        setStr(context,type,null);
    }

    /**
     * setStr runs twice, once through this(context,type), and both runs give the same strings
     * because the version name is null each time.
     */
    public TpmsDialog(Context context,OnQueryListener queryListener,int type,String strID ){
        this(context,type);
        this.queryListener = queryListener;
        this.dialogType = type;
        this.strID = strID;
        setStr(context,type,null);
    }

    /**
     * This second setStr call overwrites the title, so update prompts get the version name
     * appended after the new_version text.
     */
    public TpmsDialog(Context context,OnUserChooseListener userChooseListener, int type,String serverVerName ){
        this(context,type);
        this.userChooseListener = userChooseListener;
        this.dialogType = type;
        this.serverVerName = serverVerName;
        setStr(context,type,serverVerName);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_view1);
        setDialogWidth();
        initViews();
        //Handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                int secondsLeft = data.getInt("count");
                if (secondsLeft > 0) {
                    tv_dialog_title.setText(context.getResources().getString(R.string.device_scan_id) + secondsLeft + "s");
                } else {
                    tv_dialog_title.setText(context.getResources().getString(R.string.device_scan_no_id));
                    handler.postDelayed(dismissRunnable, 3000);
                }
                super.handleMessage(msg);
            }

        };
        switch (dialogType) {
            case SCAN_ID: //扫ID
                handler.post(countRunnable);
                et_dialog_id.setVisibility(View.GONE);
                view_devider.setVisibility(View.GONE);
                break;
            case INPUT_ID://输入ID
                // For INPUT_ID, strID must be non-null; only the query-listener constructor sets
                // it.
                if (!strID.equals("0")){
                    et_dialog_id.setText(strID);//显示原来的id串
                    et_dialog_id.setSelection(strID.length());//光标移动到未尾
                }
                break;
            case ERROR_ID: //id错误
                // The error and no-update prompts close on their own after 2 seconds, with no
                // button needed.
                handler.postDelayed(dismissRunnable, 2000);
                et_dialog_id.setVisibility(View.GONE);
                view_devider.setVisibility(View.GONE);
                break;
            case NO_UPDATE://不需要更新
                handler.postDelayed(dismissRunnable, 2000);
                et_dialog_id.setVisibility(View.GONE);
                view_devider.setVisibility(View.GONE);
                break;
            case NEED_UPDATE://更新软件

                et_dialog_id.setVisibility(View.GONE);
                view_devider.setVisibility(View.GONE);
                break;
            case DOWNLOAD_UPDATE://下载更新软件
                et_dialog_id.setVisibility(View.GONE);
                view_devider.setVisibility(View.GONE);
                break;
            case GHOST://警告检测到有鬼轮
                et_dialog_id.setVisibility(View.GONE);
                view_devider.setVisibility(View.GONE);
                break;
            case PERMISSION_TIPS://permission tips
                et_dialog_id.setVisibility(View.GONE);
                view_devider.setVisibility(View.GONE);
                break;
        }

    }

    //根据横竖屏设置对话框的宽度
    protected void setDialogWidth()
    {
        int orientation = context.getResources().getConfiguration().orientation;
        Window window = getWindow(); // 得到对话框的窗口．

        //Window对象通过调用下面的方法获得它的属性：WindowManager.LayoutParams
        WindowManager.LayoutParams wl = window.getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            // Landscape uses 40% of the display width and portrait 80%, e.g. 1080 px gives 432 or
            // 864. Other orientations keep the window's existing width.
            wl.width = (int) (dm.widthPixels * 0.4);
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            wl.width = (int) (dm.widthPixels * 0.8);
        }

        window.setAttributes(wl);
    }


    private void initViews() {
        ll_button = findViewById(R.id.ll_button);
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        tv_dialog_tip = findViewById(R.id.tv_dialog_tip);
        et_dialog_id = findViewById(R.id.et_dialog_id);
        btn_dialog_cancle = findViewById(R.id.btn_dialog_cancle);
        btn_dialog_query = findViewById(R.id.btn_dialog_query);
        btn_dialog_cancle.setOnClickListener(this);
        btn_dialog_query.setOnClickListener(this);
        view_devider = findViewById(R.id.view_devider);
        // Must follow the findViewById calls because it writes into those views; the strings come
        // from the constructors.
        setDialogText(titleStr,tipStr,cancelStr,queryStr);

    }

    /**
     * Assigns only the fields used by the given type, and any field left null hides its view
     * later. SCAN_ID, ERROR_ID and NO_UPDATE set only a title, so both buttons are hidden.
     */
    private void setStr(Context context,int type,String serverVerName){
        switch (type) {
            case SCAN_ID:
                this.titleStr= context.getString(R.string.device_scan_id);
                break;
            case INPUT_ID:
                this.titleStr= context.getString(R.string.input_device_id);
                this.tipStr = context.getString(R.string.data_form);
                this.cancelStr = context.getString(R.string.cancel);
                this.queryStr = context.getString(R.string.ok);
                break;
            case ERROR_ID:
                this.titleStr= context.getString(R.string.error_tire_id);
                break;
            case NO_UPDATE:
                this.titleStr= context.getString(R.string.already_last_version);
                break;
            case NEED_UPDATE:
                this.titleStr = context.getString(R.string.new_version) + serverVerName;
                this.cancelStr = context.getString(R.string.cancel);
                this.queryStr = context.getString(R.string.update_now);
                break;
            case DOWNLOAD_UPDATE:
                this.titleStr = context.getString(R.string.new_version) + serverVerName;
                this.cancelStr =  context.getString(R.string.cancel);
                this.queryStr = context.getString(R.string.download_update);
                break;
            case GHOST:
                this.titleStr= context.getString(R.string.prompt_message);
                this.cancelStr = context.getString(R.string.cancel);
                this.queryStr = context.getString(R.string.ok);
                break;
            case PERMISSION_TIPS:
                this.titleStr= context.getString(R.string.scan_qrcode_permission_tips);
                this.cancelStr = context.getString(R.string.permission_deny);
                this.queryStr = context.getString(R.string.permission_allow);
                break;
        }
    }

    private void setDialogText(String title,String tip,String cancel,String ok){
        isVisible(title,tv_dialog_title);
        isVisible(tip,tv_dialog_tip);
        isVisible(cancel,btn_dialog_cancle);
        isVisible(ok,btn_dialog_query);
    }

    /**
     * Also used for buttons, since Button extends TextView. Null or empty text hides the view;
     * otherwise it only sets the text and leaves visibility as it is.
     */
    private void isVisible(String str, TextView tv){
        if (TextUtils.isEmpty(str)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(str);
        }
    }

    private Handler handler;
    /**
     * Lowers the shared count, never below zero, and sends it to the handler once per second. It
     * keeps rescheduling itself until dismiss removes it.
     */
    private Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                count--;
            }
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("count", count);
            msg.setData(bundle);
            handler.sendMessage(msg);
            handler.postDelayed(countRunnable, 1000);// 每隔1s执行
        }
    };
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    /**
     * Countdown start in seconds; the first message carries 59 because the runnable lowers count
     * before sending.
     */
    int count = 60;

    @Override
    public void dismiss() {
        // Removes both pending runnables, so neither the countdown nor a scheduled auto-close runs
        // after the dialog is gone.
        super.dismiss();
        handler.removeCallbacks(countRunnable);
        handler.removeCallbacks(dismissRunnable);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_dialog_cancle) {
            if (userChooseListener != null){
                userChooseListener.cancel();
            }
        } else if (id == R.id.btn_dialog_query) {
            if (queryListener != null){
                queryListener.query(et_dialog_id.getText().toString().trim());
            }
            if (userChooseListener != null){
                userChooseListener.ok(dialogType,serverVerName);

            }
        }
        dismiss();
    }

}
