package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import zalvotia.net.cn.itpms.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Title shown, http:// added to the URL, the privacy JS call runs once the page has loaded; no plain-HTTP parts in secure pages. */
    @Test
    public void showsTitleLoadsUrlAndRunsJsAfterLoad() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "agreement.example/p.html").putExtra("title", "Policy").putExtra("jsCode", 1);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        WebView web = a.findViewById(R.id.web_public_web);
        ShadowWebView sw = shadowOf(web);
        assertSame("built on the screen, so page dropdowns and dialogs have a window", a, web.getContext());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals("Policy", ((TextView) a.findViewById(R.id.tv_public_title)).getText().toString());
        assertEquals("http://agreement.example/p.html", sw.getLastLoadedUrl());
        assertNull(sw.getLastEvaluatedJavascript());
        sw.getWebViewClient().onPageFinished(web, sw.getLastLoadedUrl());
        assertEquals(String.format("javascript:setLanguage('en'),setAppName('%s'),setCompanySimple('%s'),setCompanyAll('%s')",
                a.getString(R.string.app_name), a.getString(R.string.company_simple_name),
                a.getString(R.string.company_all_name)), sw.getLastEvaluatedJavascript());
    }

    /** Back goes back in the page history while it can, then closes the screen. */
    @Test
    public void backGoesBackInHistoryThenCloses() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://a.example/1");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        WebView web = a.findViewById(R.id.web_public_web);
        ShadowWebView sw = shadowOf(web);
        assertEquals("https://a.example/1", sw.getLastLoadedUrl());
        sw.pushEntryToHistory(sw.getLastLoadedUrl());
        sw.getWebViewClient().shouldOverrideUrlLoading(web, "https://a.example/2");
        sw.pushEntryToHistory(sw.getLastLoadedUrl());
        // The host's WebView hands key events to its engine stand-in, which drops them: call the view's key
        // listener as the view system does, then give the unhandled key to the screen.
        View.OnKeyListener key = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(key.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals("https://a.example/1", web.getUrl());
        assertFalse(a.isFinishing());
        assertFalse(key.onKey(web, KeyEvent.KEYCODE_BACK, back));
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
    }
}
