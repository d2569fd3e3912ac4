package com.fenneza.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenneza.appstore.activity.LogoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's driver (not part of the test run): starts the stub store server, launches the app from its
 * launcher activity, lets the main looper run it into the main screen, and for each screen reached writes a PNG of
 * the window to target/screens/ and prints the texts shown. On a first run the guide shows, and its enter button
 * goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {

	@Before
	public void startServer() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void stopServer() {
		AppTestSupport.stopServer();
	}

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Lets the main looper run the splash and its requests for 3 s before the first picture.
		AppTestSupport.settle(3000);
		show(activity);
		ViewPager guide = (ViewPager) activity.findViewById(R.id.pager);
		// The pager exists only on a first run. On later runs LogoActivity goes straight on.
		if (guide != null) {
			// First run: the user swipes to the guide's last page and taps its enter button.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			AppTestSupport.settle(500);
			show(activity);
			activity.findViewById(R.id.page_enter_btn).performClick();
		}
		AppTestSupport.settle(3000);
		Intent next;
		// Follows each activity started by the previous one until none is started. Each is built
		// with the intent that started it.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			AppTestSupport.settle(4000);
			show(activity);
		}
	}

	/**
	 * Numbers the files in the order the screens were reached.
	 */
	private static int shown;

	private static void show(Activity activity) throws Exception {
		View window = activity.getWindow().getDecorView();
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
		// The minimum of 1 keeps createBitmap from rejecting a zero width or height when the
		// window was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file);
		System.out.println(AppTestSupport.shownTexts(activity));
	}
}
