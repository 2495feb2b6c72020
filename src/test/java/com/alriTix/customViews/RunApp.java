/*
 * Runs the app's start on Robolectric against the local course server. The splash is idled for
 * three seconds, then MainView is built from the intent the splash started. Once the gallery has a
 * selected page, the courses are printed and the whole window is drawn into a PNG. NATIVE graphics
 * mode makes that drawing produce real pixels.
 */
package com.alriTix.customViews;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import com.alriTix.LoadView;
import com.alriTix.MainView;
import com.alriTix.MainViewTest;
import com.alriTix.R;
import com.alriTix.models.CourseInfo;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import coursestub.CourseServer;

/**
 * The app's start on Robolectric: splash, then the course list from the stubs/ course server.
 * Prints the gallery's courses and writes target/screen.png. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		CourseServer server = new CourseServer(CourseServer.DATA);
		server.start();
		LoadView splash = Robolectric.setupActivity(LoadView.class);
		// Three seconds of looper time is when the splash starts MainView, as LoadViewTest
		// expects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Building from the captured intent hands MainView the same extras that a real start
		// would.
		MainView main = Robolectric.buildActivity(MainView.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		Gallery gallery = (Gallery) main.findViewById(R.id.MyVideoMenu);
		MainViewTest.waitFor(() -> gallery.getSelectedView() != null);
		// Reads the adapter's _courseList field directly.
		for (CourseInfo course : ((MyVideoGallryAdapter) gallery.getAdapter())._courseList) {
			System.out.println(course.id + " " + course.name + " (" + course.teacher + ")");
		}

		View screen = main.getWindow().getDecorView();
		// A bitmap the size of the laid-out window, so the whole screen fits.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
		server.stop();
	}
}
