/*
 * Static helpers for screen measurement and geometry. The dp, px and sp conversions read display
 * metrics from the application context, except convertDpToPx, which uses the context it is passed.
 * The hit tests put each view's bounds into screen coordinates before they compare points. Also
 * includes a greatest common divisor and a Euclidean distance.
 */
package net.selvovex.relax.connecter.view.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import net.selvovex.relax.connecter.MainApplication;

public class RMetrics {

    public static int dpToPx(float dp){
        Resources resources = MainApplication.Companion.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the logical density, as pxToDp does. With densityDpi 320, 10 dp gives
        // 10 × 2 = 20 px after rounding.
        return Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static float pxToDp(float px){
        Resources resources = MainApplication.Companion.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of dpToPx without rounding: at densityDpi 320, 20 px gives 20 / 2 = 10 dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int sp2px(int spVal)
    {
        Resources resources = MainApplication.Companion.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by font scale as well as density, and adding 0.5 before the int cast rounds
        // positive values half up: 14 sp at scaledDensity 2.25 gives 31.5 + 0.5 = 32 px.
        return (int) (spVal * metrics.scaledDensity + 0.5f);
    }

    public static int convertDpToPx(float dp, Context context) {
        // The int cast truncates instead of rounding, so results can be one pixel below dpToPx for
        // the same dp.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int maxCommonDivisor(int a, int b) {
        // Euclid's algorithm by recursion: (12, 8) → (8, 4) → (4, 0) → 4.
        return b != 0 ? maxCommonDivisor(b, a % b) : a;
    }

    public static boolean isBoundsInView(View view, int x, int y) {
        Rect bounds = new Rect();
        int[] coordinates = new int[2];
        // The drawing rect is in the view's own coordinates; shifting it by the on-screen position
        // makes it comparable with screen-space x and y.
        view.getDrawingRect(bounds);
        view.getLocationOnScreen(coordinates);
        bounds.offset(coordinates[0], coordinates[1]);

        // Rect.contains excludes the right and bottom edges and is false for an empty rect.
        return bounds.contains(x, y);
    }

    public static boolean isViewInView(View target, View parent) {
        Rect bounds = new Rect();
        int[] coordinates = new int[2];
        parent.getDrawingRect(bounds);
        parent.getLocationOnScreen(coordinates);
        bounds.offset(coordinates[0], coordinates[1]);

        // The target's top-left corner is compared in screen space too.
        Point targetLocation = getLocationOnScreen(target);
        // Only the target's top-left point is tested, so a target that hangs partly outside the
        // parent can still count as inside.
        return bounds.contains(targetLocation.x, targetLocation.y);
    }

    public static Point getLocationOnScreen(View target) {
        int[] coordinates = new int[2];
        target.getLocationOnScreen(coordinates);
        return new Point(coordinates[0], coordinates[1]);
    }

    public static double getDistance(double x1, double x2, double y1, double y2) {
        try {
            // The parameters are reordered to match distance's (x1, y1, x2, y2) signature; the
            // doubles are narrowed to float first.
            return distance((float) x1, (float) y1, (float) x2, (float) y2);
        } catch (Throwable t) {
            return 0d;
        }
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
}
