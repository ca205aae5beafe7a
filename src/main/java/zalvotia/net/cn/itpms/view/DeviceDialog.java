/*
 * Shows a countdown dialog that counts seconds down from 60 and updates a label once per second.
 * At zero it switches to a "no ID" text and closes itself three seconds later. A repeating
 * runnable lowers the shared count field and sends it in a message to a handler created in
 * onCreate, and that handler writes the label. The counter is started only at the end of onCreate,
 * once the handler exists.
 */
package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class DeviceDialog extends Dialog {
    private Handler handler;
    private TextView tv_number;
    private Context context;
    /**
     * Runs on the handler's thread. It lowers count but never below zero, sends the value and
     * reposts itself after 1000 ms, so after zero it keeps sending 0 each second.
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
     * This is the start value; the first label shows 59 because the runnable lowers count before
     * sending it.
     */
    int count = 60;
    public DeviceDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_dialog);
        tv_number= findViewById(R.id.tv_number);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                int secondsLeft = data.getInt("count");
                if (secondsLeft > 0) {
                    tv_number.setText(context.getResources().getString(R.string.device_scan_id) + secondsLeft);
                } else {
                    tv_number.setText(context.getResources().getString(R.string.device_scan_no_id));
                    handler.postDelayed(dismissRunnable, 3000);
                }
                super.handleMessage(msg);
            }

        };
        handler.post(countRunnable);
    }

    @Override
    public void dismiss() {
        // Stops the repeating counter, which would otherwise keep reposting itself after the
        // dialog closes.
        handler.removeCallbacks(countRunnable);
        super.dismiss();
    }
}
