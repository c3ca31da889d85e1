package com.galvavel.seetao.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvavel.seetao.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The delete confirm shown over a page lays a blurred copy of the page over the window
 * (BitmapHelper → StackBlurManager → JavaBlurProcess); Cancel closes it and takes the blur away.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertDialogBlurTest extends AppTestBase {

    @Test
    public void dialogBlursThePageBehindIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Left half black, right half white: a sharp edge down the middle of the page.
        LinearLayout page = new LinearLayout(activity);
        View black = new View(activity);
        black.setBackgroundColor(Color.BLACK);
        View white = new View(activity);
        white.setBackgroundColor(Color.WHITE);
        page.addView(black, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        page.addView(white, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        activity.setContentView(page);
        idle();

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        final boolean[] cancelled = {false};
        AlertDialogView.showDeleteConfirm(activity, "Delete this review?",
                new AlertDialogView.OnDeleteCancelListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        cancelled[0] = true;
                    }
                });
        idle();

        Drawable foreground = decor.getForeground();
        assertTrue(foreground instanceof BitmapDrawable);
        Bitmap blurred = ((BitmapDrawable) foreground).getBitmap();
        int y = blurred.getHeight() / 2;
        int edge = pageEdgeX(blurred, page, decor);
        // Far from the edge the colours stay; at the edge they run into each other.
        assertEquals(0, Color.red(blurred.getPixel(edge / 4, y)));
        assertEquals(255, Color.red(blurred.getPixel(edge + (blurred.getWidth() - edge) * 3 / 4, y)));
        int mixed = Color.red(blurred.getPixel(edge, y));
        assertTrue("edge not blurred: " + mixed, mixed > 40 && mixed < 215);

        // Cancel closes the dialog and takes the blur away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickDialogButton("Cancel");
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
        assertNull(decor.getForeground());
    }

    /** x of the black/white edge in the (downscaled) blurred capture of the window. */
    private static int pageEdgeX(Bitmap blurred, View page, View decor) {
        int[] loc = new int[2];
        page.getLocationInWindow(loc);
        float scale = (float) blurred.getWidth() / decor.getWidth();
        return Math.round((loc[0] + page.getWidth() / 2f) * scale);
    }
}
