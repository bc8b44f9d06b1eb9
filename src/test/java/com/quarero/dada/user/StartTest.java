/*
 * Launches the splash screen, follows the intent it starts to the home screen, and waits until the
 * home pager has an adapter with pages and those pages are attached. It then walks the visible
 * view tree, prints every non-empty text, requires the wallet label among them, and draws the
 * window into a PNG under target/screens. `GraphicsMode.NATIVE` makes Robolectric render real
 * pixels, which is what makes the drawn bitmap a usable screenshot.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.dada.user.Activity.HomeActivity;
import com.quarero.dada.user.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, and the README's start command: Splash opens Home, which shows the nearest store's
 * bikes; prints the texts on the Home screen and writes its screenshot to target/screens/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void splashOpensHomeWithTheNearestStoresBikes() throws Exception {
        Activity splash = launch(SplashActivity.class);
        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = launch(HomeActivity.class, next);
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_fragment);
        // The adapter appears only after the store data loads, and its pages are attached later
        // still, so both waits are needed before the tree is walked.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        waitFor(() -> pager.getChildCount() > 0);

        View root = home.getWindow().getDecorView().getRootView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Home screen shows:" + texts);
        assertTrue(texts.toString().contains("我的钱包"));

        // This uses the laid-out size of the root view; `createBitmap` throws if either dimension
        // is zero.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        // The result of `mkdirs` is ignored; if the directory cannot be made, the
        // `FileOutputStream` below throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and skips any view that is not `VISIBLE`, along with its whole
     * subtree. Each non-empty `TextView` text is added on its own indented line, in layout order.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
