/*
 * Shows a purchase screen whose link comes from PropertyUtils, looked up under the application id
 * with a built-in fallback address. When the looked-up value differs from that fallback, it is
 * encoded as a 500 by 500 QR code, turned into a black-and-white bitmap and shown in iv_qr.
 * Otherwise the image stays as the layout defines it. The buy button opens the same link with an
 * ACTION_VIEW intent.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.BuildConfig;
import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.utils.PropertyUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class BuyActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_buy;
    private ImageView iv_qr;
    private Bitmap bitmap;
    private String str_uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        str_uri = PropertyUtils.get(BuildConfig.APPLICATION_ID, "http://shop.example/app/buy.html");
        initView();
        // A QR code is drawn only for a configured link; the fallback address shows no code.
        if (!str_uri.equals("http://shop.example/app/buy.html")) {
            bitmap = generateQRCode(str_uri);
            iv_qr.setImageBitmap(bitmap);
        }
    }

    private void initView() {
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_shopping, 0);
        btn_buy = findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        iv_qr = findViewById(R.id.iv_qr);
    }

    private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Holds one int per pixel in row-major order, matching the stride of w passed to
        // setPixels.
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                // i is the column and j the row, so pixel (2, 1) of a 500-wide matrix lands at
                // index 2 + 1 * 500 = 502.
                rawData[i + (j * w)] = color;
            }
        }
        // RGB_565 has no alpha channel, which is enough because only black and white pixels are
        // written.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    //二维码原图(content是内容)
    private Bitmap generateQRCode(String content) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500);
            return bitMatrix2Bitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // When encoding fails, null is returned and setImageBitmap(null) leaves iv_qr without an
        // image.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_left:
                finish();
                break;
            case R.id.btn_buy:
                Intent intent = new Intent();
                // The link is handed to whichever installed app handles ACTION_VIEW for that
                // address.
                intent.setData(Uri.parse(str_uri));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;
        }
    }
}
