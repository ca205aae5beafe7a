/*
 * Builds view animations for pressure warnings: leakAnim grows and fades a view at the same time,
 * and alphaAnim fades it; both get their alpha part from one helper.
 */
package zalvotia.net.cn.itpms.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationUtils {

    /**
     * 空气压力过低闪烁动画
     *
     * @param view ImageView
     */
    public static void leakAnim(View view) {
        AnimationSet set = new AnimationSet(true);
        // Scales from 1 to 1.2 around the view's centre (pivot 0.5 of its own size), restarting
        // every 1000 ms.
        ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        // The alpha cycle also lasts 1000 ms, so growing and fading stay in step.
        AlphaAnimation alphaAnimation = getAlphaAnimation(1000, 0.2f);
        set.addAnimation(animation);
        set.addAnimation(alphaAnimation);
        view.startAnimation(set);

    }

    /**
     * 返回透明动画
     */
    private static AlphaAnimation getAlphaAnimation(int duration, float alpha) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, alpha);
        // The animation repeats without end, so alphaAnim loops rather than fading out once.
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    /**
     * 渐变消失动画
     */
    public static void alphaAnim(View view, int duration) {
        view.startAnimation(getAlphaAnimation(duration, 0));
    }
}
