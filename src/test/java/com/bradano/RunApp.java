package com.bradano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.keluoli.MainActivity;
import com.bradano.keluoli.R;
import com.bradano.keluoli.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start of the app on the Robolectric host: `mvn -q test -Dtest=RunApp`. Starts the shop server in-process,
 * launches StartActivity as a first start, taps the guide's last page, lets the tabs load the home of 广州市, prints the
 * texts on the screen and saves a picture of it to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		TestSupport.startServer();
		try {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			ViewPager guide = start.findViewById(R.id.viewpager);
			// Page 2 is the last guide page.
			guide.setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			// The pager also keeps the neighbouring pages as children, so only the shown page's
			// button is clicked.
			for (int i = 0; i < guide.getChildCount(); i++) {
				View button = guide.getChildAt(i).findViewById(R.id.start_item_button);
				if (button.isShown()) button.performClick();
			}
			// Built from the intent StartActivity started, so MainActivity gets its extras.
			Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
			GridView works = main.findViewById(R.id.home_gridview);
			TestSupport.waitFor(() -> works.getAdapter() != null);
			// Drawables from one resource share a ConstantState, so == finds the placeholder.
			Drawable.ConstantState nopic = main.getResources().getDrawable(R.drawable.nopic).getConstantState();
			// The longer wait gives the images time to replace every placeholder before the
			// picture is taken.
			TestSupport.waitFor(() -> !shows(main.getWindow().getDecorView(), nopic), 5000);
			View screen = main.getWindow().getDecorView();
			print(screen);
			// NATIVE graphics mode makes draw produce real pixels, at the size of the laid-out
			// window.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File file = new File("target/screens/home.png");
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture: " + file.getAbsolutePath());
		} finally {
			TestSupport.tearDown();
		}
	}

	/** Whether a shown ImageView still holds the placeholder of an image being loaded. */
	static boolean shows(View v, Drawable.ConstantState nopic) {
		if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
				&& ((ImageView) v).getDrawable().getConstantState() == nopic) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), nopic)) return true;
		return false;
	}

	static void print(View v) {
		// getGlobalVisibleRect is false for views off screen or clipped away, so only visible
		// texts print.
		if (v instanceof TextView && v.getGlobalVisibleRect(new Rect()) && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
