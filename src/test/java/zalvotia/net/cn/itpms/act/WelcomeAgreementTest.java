/*
 * Robolectric tests of the launch flow. The welcome screen waits on the main looper and then
 * starts either the agreement screen or the main screen, depending on whether the APP_ISFIRST
 * preference exists. The agreement screen writes that preference only when its box is ticked
 * before accept is pressed. Each test drives clicks or the paused looper clock, then reads the
 * next started intent from the activity shadow. Shared preferences are the only state the two
 * screens share here, so a test that writes APP_ISFIRST changes what a later welcome screen in the
 * same test opens.
 */
package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAgreementTest {

    /**
     * setup() runs create, start and resume with no extras, so each test gets its own visible
     * agreement screen.
     */
    private static AgreementActivity agreement() {
        return Robolectric.buildActivity(AgreementActivity.class).setup().get();
    }

    private static boolean consentSaved(Activity a) {
        // Checks presence, not value, because the decline and no-tick paths must leave the key out
        // entirely; mode 0 is MODE_PRIVATE and the file must be the one SPUtils writes.
        return a.getSharedPreferences(SPUtils.FILE_NAME, 0).contains("APP_ISFIRST");
    }

    /** The launcher start shows the background, then opens the agreement (first run) or the main screen. */
    @Test
    public void welcomeOpensAgreementOnFirstRunThenMain() {
        // The array order matters. The first pass has no APP_ISFIRST, so it expects the agreement
        // screen, and the end of that pass stores 1. The second pass then expects the main screen.
        for (Class<?> expected : new Class<?>[]{AgreementActivity.class, TpmsMainActivity.class}) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
            // The cast throws, failing the test, unless the layout background is a bitmap
            // drawable.
            assertNotNull(((BitmapDrawable) w.findViewById(R.id.rl_welcome).getBackground()).getBitmap());
            // After 1000 ms nothing has started, and after 1600 ms the next screen has, so the
            // delay lies above 1000 ms and at most 1600 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertNull(shadowOf(w).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(expected.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
            assertTrue(w.isFinishing());
            // Written after the checks so that only the next pass sees a returning user.
            SPUtils.put(w, "APP_ISFIRST", 1);
        }
    }

    /** A welcome screen left before the delay opens nothing; back in front, it opens the next screen once. */
    @Test
    public void welcomeLeftBeforeTheDelayOpensNextScreenOnlyOnceBack() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The screen is paused 1000 ms in, and then 2000 more ms pass, well beyond the 1600 ms
        // that sufficed above, yet nothing starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // After resuming, the next screen must start; the second read is null because
        // getNextStartedActivity consumes each intent, which proves only one start was queued.
        c.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(AgreementActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** Tick + accept saves the consent, opens the main screen and closes. */
    @Test
    public void tickAndAcceptSavesAndOpensMain() {
        AgreementActivity a = agreement();
        // One click ticks the box, then accept is pressed.
        a.findViewById(R.id.cb_agreement).performClick();
        a.findViewById(R.id.btn_agreement).performClick();
        // Reads back 1 against a default of 0, so a missing key would fail.
        assertEquals(1, SPUtils.get(a, "APP_ISFIRST", 0));
        assertEquals(TpmsMainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Accept without the tick (also ticked then unticked) shows the tip, saves nothing, stays. */
    @Test
    public void acceptWithoutTickShowsTipAndStays() {
        AgreementActivity a = agreement();
        // Two clicks tick and then untick the box, so accept must look at the box's state when
        // pressed, not remember an earlier tick.
        a.findViewById(R.id.cb_agreement).performClick();
        a.findViewById(R.id.cb_agreement).performClick();
        a.findViewById(R.id.btn_agreement).performClick();
        assertEquals(a.getString(R.string.approved_clause_txt_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(consentSaved(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    /** Decline closes without saving. */
    @Test
    public void declineClosesWithoutSaving() {
        AgreementActivity a = agreement();
        a.findViewById(R.id.btn_turn_down).performClick();
        assertTrue(a.isFinishing());
        assertFalse(consentSaved(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Each link covers its own title in the text and opens WebViewActivity with its url and title. */
    @Test
    public void bothLinksOpenWebView() {
        AgreementActivity a = agreement();
        TextView tv = a.findViewById(R.id.tv_clause_all);
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans gives no order, so the spans are sorted by start offset; index 0 must then be
        // the service agreement and index 1 the privacy policy.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        String[][] want = {
                {a.getString(R.string.service_agreement), "https://agreement.example/agreement/tpms/service_agreement.html"},
                {a.getString(R.string.privacy_policy), "https://agreement.example/agreement/tpms/privacypolicy.html"}};
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            // Each span must cover exactly its title text, no more and no less.
            assertEquals(want[i][0], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(tv);
            // Each click queues one intent, and reading it consumes it, so each loop pass checks
            // only the intent from its own click.
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(want[i][1], in.getStringExtra("url"));
            assertEquals(want[i][0], in.getStringExtra("title"));
            // jsCode 1 is the extra that makes WebViewActivity run its language and name script
            // after the page loads.
            assertEquals(1, in.getIntExtra("jsCode", 0));
        }
    }
}
