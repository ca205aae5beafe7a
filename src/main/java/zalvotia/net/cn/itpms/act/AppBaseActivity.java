/*
 * Base activity that runs a fixed setup order for its subclasses. onCreate takes the layout from
 * getLayoutId(), or from getLayoutView() when the id is 0. It then calls initWindows, sets the
 * content, calls saveActivityData and runs init. init looks up the shared toolbar, title and type
 * views, then calls addInit, initView, initData and initListener in that order. The toolbar home
 * button, the right menu item and the back key each go through an overridable hook, and by default
 * myFinish closes the activity. A handler created with the activity forwards messages to
 * uiHandlerMessage and is emptied in onDestroy.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public abstract class AppBaseActivity extends AppCompatActivity {

    /**
     * Holds the class name of the runtime subclass, not of this base class.
     */
    protected String TAG = this.getClass().getName();
    // UI 控件，内容需要填充
    protected Toolbar mToolbar;

    protected TextView mTvTopTitle;

    protected ImageView mImgType;

    protected Context mContext;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the activity.
     */
    protected Handler mHandler = new MyHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed activity
     * reachable; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AppBaseActivity> mActivity;

        MyHandler(AppBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().uiHandlerMessage(msg);
        }
    }

    /**
     * @return 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * @return 布局View
     */
    protected View getLayoutView() {
        return null;
    }

    /**
     * @param savedInstanceState 初始化设置
     */
    protected void saveActivityData(Bundle savedInstanceState) {
    }

    /**
     * 复写设置自己的window
     */
    protected void initWindows() {
    }

    /**
     * 初始化ActionBar 若初始化，不需要处理
     */
    protected void addInit() {
    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听
     */
    protected abstract void initListener();


    /**
     * UI线程 Handler 处理消息
     */
    protected abstract void uiHandlerMessage(Message msg);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero id wins, and getLayoutView() is consulted only when the id is 0. If neither
        // gives a layout, no content is set, init never runs and mContext stays null.
        if (getLayoutId() != 0) {
            initWindows();
            setContentView(getLayoutId());
            saveActivityData(savedInstanceState);
            mContext = this;
            init();
        } else if (getLayoutView() != null) {
            initWindows();
            setContentView(getLayoutView());
            saveActivityData(savedInstanceState);
            mContext = this;
            init();
        }
    }

    //初始化
    protected final void init() {
        // Runs first so that mToolbar, mTvTopTitle and mImgType are set before the subclass hooks
        // use them; each one is null when the layout lacks that id.
        findTopView();
        addInit();
        initView();
        initData();
        initListener();
    }

    private void findTopView() {
        mToolbar = findViewById(R.id.tb_public_title);
        mTvTopTitle = findViewById(R.id.tv_public_title);
        mImgType = findViewById(R.id.tv_public_type);
        if (mToolbar != null) {
            // Installing the toolbar as the action bar lets its home and menu items reach
            // onOptionsItemSelected.
            setSupportActionBar(mToolbar);
        }
        if (mImgType != null) {
            mImgType.setOnClickListener(v -> {
                onClickImageView();
            });
        }
    }

    /**
     * 可在子类重写
     */
    protected void onClickImageView() {
    }

    /***
     * 如果toolbar不为空，表示有加载ActionBar 就不显示Title
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mToolbar != null) {
            // Runs after onCreate, so it clears any title the action bar took from the activity
            // label.
            mToolbar.setTitle("");
        }
    }

    /**
     * 给ActionBar设置按钮监听事件
     * 这里设置默认行为为退出本Activity
     * 夫类方法默认实现为onClickLeft()
     * onClickRight()
     * 不需要重写，重写对应的监听事件即可
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onClickLeft();
            return true;
        } else if (id == R.id.img_public_right) {
            onClickRight();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击右边事件，子类实现
     */
    protected void onClickRight() {
    }


    /**
     * 点击左边按钮事件
     * 子类多实现
     */
    protected void onClickLeft() {
        myFinish();
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed here; auto-repeat events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void myFinish() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // A null token removes every pending callback and message, so nothing reaches
            // uiHandlerMessage after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
