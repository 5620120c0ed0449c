/*
 * Walks the app from its splash screen to the home tab and records every screen it reaches. Each
 * activity goes through show(), which waits, joins the text of all shown TextViews in view-tree
 * order, prints it and draws the decor view into a numbered PNG. If the splash leads to a
 * GuideActivity, the test jumps to the last guide page and waits until that page's start button is
 * on screen. It then records that page and clicks the button before expecting a MainTabActivity.
 * The run ends once the home's top_gallery is shown and recorded.
 */
package com.alvenia.wenjiang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvenia.wenjiang.ui.activity.GuideActivity;
import com.alvenia.wenjiang.ui.activity.MainTabActivity;
import com.alvenia.wenjiang.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as README's start command runs it: the launcher activity, then each screen the
 * app moves on to, printed with its main texts and saved as a PNG in target/screens. Left out of
 * the test run (see pom.xml).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	/**
	 * Counts the saved screens. show() increments it before naming the file, so files are numbered
	 * 01, 02, and on, in the order they were shown.
	 */
	private int shown;

	@Test
	public void start() throws Exception {
		show(launch(SplashActivity.class));
		Activity next = next(Activity.class);
		show(next);
		if (next instanceof GuideActivity) {
			final ViewPager vp = (ViewPager) next.findViewById(R.id.viewpager);
			// Passing false jumps straight to the page without the scroll animation; with a
			// four-page adapter this selects index 3.
			vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
			waitFor("the last guide page", () -> startButton(vp) != null);
			show(next);
			startButton(vp).performClick();
			next = next(MainTabActivity.class);
		}
		// next is reassigned above, so this copy is the effectively final local that the lambda
		// below needs.
		Activity home = next;
		waitFor("home's banner", () -> home.findViewById(R.id.top_gallery).isShown());
		show(home);
	}

	/**
	 * The ViewPager also keeps neighbouring pages as children. The first child whose start button
	 * is both shown and has a visible area on screen wins; otherwise this returns null, which
	 * keeps the waitFor above polling.
	 */
	private static View startButton(ViewPager vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			View b = vp.getChildAt(i).findViewById(R.id.btn_guide_start);
			if (b.isShown() && b.getGlobalVisibleRect(new android.graphics.Rect())) {
				return b;
			}
		}
		return null;
	}

	private void show(Activity a) throws Exception {
		waitFor("a drawn screen", () -> true);
		View decor = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(decor, texts);
		System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts));
		// Math.max keeps the bitmap at least 1×1, because createBitmap rejects a width or height
		// of zero, as happens for a decor view not yet laid out.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bm));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, a MainTabActivity saved as the third screen becomes 03-MainTabActivity.png.
		File png = new File(dir, String.format("%02d-%s.png", ++shown, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png);
	}

	private static void collect(View v, List<String> texts) {
		// Returning here also skips the whole subtree of a hidden view.
		if (!v.isShown()) {
			return;
		}
		// Empty texts are dropped, so the printed line has no blank entries between the " | "
		// separators.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
