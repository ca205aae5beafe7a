/*
 * Checks the small menu screens by clicking their buttons and reading the start intents
 * Robolectric records. It covers the binding-mode chooser, the help screen with its install and
 * use instruction lists, and the buy screen with and without a shop URL system property. Each
 * screen is built through setup(), so it is created, started and resumed before any click.
 */
package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import zalvotia.net.cn.itpms.BuildConfig;
import zalvotia.net.cn.itpms.R;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Each call takes the next recorded start, so calls must follow their clicks in order; it
        // returns null if the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Manual / scan / QR open DeviceActivity in mode 1/2/3; back opens the main screen and closes. */
    @Test
    public void chooseDeviceOpensEachModeAndBackReturnsToMain() {
        ChooseDeviceActivity a = Robolectric.buildActivity(ChooseDeviceActivity.class).setup().get();
        int[] buttons = {R.id.bt_manual, R.id.bt_scan, R.id.bt_qrcode};
        // Mode n belongs to button n - 1, so manual opens mode 1, scan mode 2 and QR mode 3.
        for (int mode = 1; mode <= 3; mode++) {
            Intent in = click(a, buttons[mode - 1]);
            assertEquals(DeviceActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(mode, in.getIntExtra("ChooseDeviceActivity", 0));
        }
        assertEquals(TpmsMainActivity.class.getName(), click(a, R.id.ib_title_left).getComponent().getClassName());
        // Back both opens the main screen and finishes the chooser.
        assertTrue(a.isFinishing());
    }

    /** Help opens the install and use screens; each lists one image per entry of its array. */
    @Test
    public void helpOpensInstructionScreensShowingTheirImages() {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(InstallActivity.class.getName(), click(h, R.id.bt_install).getComponent().getClassName());
        assertEquals(UseActivity.class.getName(), click(h, R.id.bt_use).getComponent().getClassName());
        // Each row holds a screen class, its image array and its title string.
        Object[][] screens = {{InstallActivity.class, R.array.iv_install_instructions, R.string.Installation_instructions},
                {UseActivity.class, R.array.iv_app_instructions, R.string.app_instructions}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) s[0]).setup().get();
            assertEquals(a.getString((Integer) s[2]), ((TextView) a.findViewById(R.id.tv_title_middle)).getText().toString());
            // The entries are the children of the first child of the recycler_view view, one child
            // per array entry.
            ViewGroup items = (ViewGroup) ((ViewGroup) a.findViewById(R.id.recycler_view)).getChildAt(0);
            TypedArray ids = a.getResources().obtainTypedArray((Integer) s[1]);
            assertEquals(ids.length(), items.getChildCount());
            for (int i = 0; i < ids.length(); i++) {
                ImageView iv = items.getChildAt(i).findViewById(R.id.iv_instruction);
                // Each ImageView must show the image at the same index of the array, checked by
                // resource ID.
                assertEquals(ids.getResourceId(i, -1), shadowOf(iv.getDrawable()).getCreatedFromResId());
            }
            // A TypedArray is returned to the system with recycle() once read.
            ids.recycle();
        }
    }

    /** With no shop property the button opens the default URL and no QR code is drawn. */
    @Test
    public void buyOpensDefaultShopUrlWithoutQr() {
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // Without the property, no QR image is set.
        assertNull(((ImageView) a.findViewById(R.id.iv_qr)).getDrawable());
        Intent in = click(a, R.id.btn_buy);
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("http://shop.example/app/buy.html", in.getDataString());
    }

    /** A shop URL set as system property is drawn as a QR code of that URL and opened by the button. */
    @Test
    public void buyShowsQrOfConfiguredShopUrl() throws Exception {
        String url = "http://shop.example/other.html";
        // The property is keyed by the application ID.
        ShadowSystemProperties.override(BuildConfig.APPLICATION_ID, url);
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class).setup().get();
        Bitmap bmp = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // ARGB pixels are turned into luminance and binarised for ZXing. Decoding the image back
        // shows it encodes exactly the configured URL.
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        assertEquals(url, new QRCodeReader().decode(bin).getText());
        // The button opens that same URL.
        assertEquals(url, click(a, R.id.btn_buy).getDataString());
    }
}
