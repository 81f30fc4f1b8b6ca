/*
 * Walks the app from its launcher entry to the main screen under Robolectric, printing each
 * screen's visible text and saving a PNG of the main screen. The first activity is the one named
 * by the launch intent. The main looper is then advanced two seconds and next gives the activity
 * that was started. The guide's ViewPager is paged to its last item, and after one more second
 * next gives the main screen. print and printTexts walk the action bar's custom view and the
 * content view depth-first.
 */
package com.android.kstone.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start example: opens the launcher activity as the host does, lets the splash pass, pages
 * through the first-run guide, follows each activity the app starts and prints what each screen
 * shows. Saves a screenshot of the main screen as target/main-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// The class comes from the package manager's launch intent, so the run begins at whatever
		// activity the manifest marks as the launcher.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity activity = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		print(activity);
		// Advances the paused main looper's clock by two seconds so delayed work posted by the
		// first screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		activity = next(activity);
		print(activity);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		// Stops at the last page: with a count of 4 the loop sets items 1, 2 and 3, printing
		// "guide page 2 of 4" up to "guide page 4 of 4".
		while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			System.out.println("  guide page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
		}
		// A further second lets delayed work queued after the last page run before next is asked
		// for the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Activity main = next(activity);
		// Idles the main looper 50 times with 20 ms of real sleep between rounds, about one
		// second, so work handed to the main looper from other threads in the meantime runs before
		// the screen is printed.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		print(main);
		View decor = main.getWindow().getDecorView();
		// Measures and lays out the decor at exactly 480 by 800 pixels, the bitmap's size, so the
		// drawing fills the whole image.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/main-screen.png");
	}

	/**
	 * Prints the activity's class and title, then the texts of the action bar's custom view
	 * prefixed "[bar]", then those under the content view.
	 */
	private void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		// getActionBar returns null when the activity has no action bar, and a bar may have no
		// custom view, so both are checked.
		if (activity.getActionBar() != null && activity.getActionBar().getCustomView() != null) {
			printTexts(activity.getActionBar().getCustomView(), "  [bar] ");
		}
		printTexts(activity.findViewById(android.R.id.content), "  ");
	}

	/**
	 * Recurses depth-first with the same indent at every level, so the output is a flat list. A
	 * null or non-visible view returns before the recursion, which skips its whole subtree.
	 */
	private void printTexts(View view, String indent) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with empty text falls to the next branch, because it is not a ViewGroup, and
		// prints its content description if it has one.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
