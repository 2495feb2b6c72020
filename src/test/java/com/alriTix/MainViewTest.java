/*
 * Drives MainView on Robolectric against a local CourseServer, which answers the app's course,
 * session and head-image requests from a JSON data file. Each test starts the server and creates
 * the activity, then runs the main looper through waitFor until background loads land. The tests
 * check the course gallery, the video list of a chosen course, image caching and freeing, the
 * error panel and toast, and the hand-over to PlayView. The two image caches of MainView are
 * static and outlive each activity, so they are emptied before every test.
 */
package com.alriTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import coursestub.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	/**
	 * Head-image prefix that the cache keys are built from: the first course's head image is this
	 * plus 1.jpg.
	 */
	private static final String HEAD = "http://course.example/iosMobileVideo/open/wp7head/";
	private CourseServer server;

	@Before
	public void startService() throws Exception {
		// The caches are static fields, so without clearing, an earlier test's bitmaps could make
		// the waits below pass at once.
		MainView.imagesCache.clear();
		MainView.videoImageCache.clear();
		server = new CourseServer(CourseServer.DATA);
		// start() points the JVM's HTTP proxy at this server, so the app's requests reach it with
		// their addresses unchanged.
		server.start();
	}

	@After
	public void stopService() {
		server.stop();
	}

	@Test
	public void galleryShowsEachServiceCourseWithMemoDotsAndHeadImage() throws Exception {
		MainView main = loadedMainView();
		assertEquals(View.GONE, main.findViewById(R.id.async_begin).getVisibility());
		JSONArray courses = new JSONObject(new String(Files.readAllBytes(CourseServer.DATA),
				StandardCharsets.UTF_8)).getJSONArray("courses");
		int count = courses.length();
		Gallery gallery = (Gallery) main.findViewById(R.id.MyVideoMenu);

		// The downloaded head image shows on the gallery's page, and a recycled page shows its new
		// course's image, memo and dots.
		ImageView image = (ImageView) gallery.getSelectedView().findViewById(R.id.image);
		// The image arrives from a background download, so the looper is run until the view holds
		// the very bitmap stored in the cache.
		waitFor(() -> shows(image, MainView.imagesCache.get(HEAD + "1.jpg")));
		// Position 2 builds a fresh page, and passing it back as convertView for position count
		// makes the adapter refill that same view. Position count wraps to the first course, so
		// the view must show that course's head image, memo and dots.
		View recycled = gallery.getAdapter().getView(2, null, gallery);
		gallery.getAdapter().getView(count, recycled, gallery);
		assertTrue(shows((ImageView) recycled.findViewById(R.id.image),
				MainView.imagesCache.get(HEAD + "1.jpg")));
		assertEquals(courses.getJSONObject(0).getString("memo"),
				((TextView) recycled.findViewById(R.id.textView1)).getText().toString());
		assertEquals(count, ((LinearLayout) recycled.findViewById(R.id.PagePanel)).getChildCount());

		// The gallery repeats the list: page count shows the first course again.
		for (int position = 0; position <= count; position++) {
			View page = gallery.getAdapter().getView(position, null, gallery);
			TextView memo = (TextView) page.findViewById(R.id.textView1);
			assertEquals(courses.getJSONObject(position % count).getString("memo"), memo.getText().toString());
			assertEquals(Color.WHITE, memo.getCurrentTextColor());
			LinearLayout dots = (LinearLayout) page.findViewById(R.id.PagePanel);
			assertEquals(count, dots.getChildCount());
			for (int i = 0; i < count; i++) {
				int colour = ((TextView) dots.getChildAt(i)).getCurrentTextColor();
				// Only the dot at position modulo count is blue; every other dot is gray.
				assertEquals(i == position % count ? Color.BLUE : Color.GRAY, colour);
			}
		}
	}

	@Test
	public void courseBeyondTheTenPicturesShowsWithPlaceholderPictures() throws Exception {
		JSONArray courses = new JSONArray();
		// Eleven courses with no img field, so page 10 must fall back to the bundled course
		// drawable.
		for (int id = 1; id <= 11; id++) {
			courses.put(new JSONObject().put("id", id).put("name", "课程" + id)
					.put("teacher", "老师" + id).put("memo", "备注" + id));
		}
		Path data = Files.createTempFile("courses", ".json");
		Files.write(data, new JSONObject().put("courses", courses).put("sessions", new JSONObject())
				.toString().getBytes(StandardCharsets.UTF_8));
		// The restart also repoints the proxy at the new server's port.
		server.stop();
		server = new CourseServer(data);
		server.start();
		MainView main = loadedMainView();
		// Deleted only after loading, since the server reads the file again on every request.
		Files.delete(data);

		Gallery gallery = (Gallery) main.findViewById(R.id.MyVideoMenu);
		// Position 10 is the eleventh course, whose memo and placeholder picture are checked.
		View page = gallery.getAdapter().getView(10, null, gallery);
		assertEquals("备注11", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.course,
				shadowOf(((ImageView) page.findViewById(R.id.tImage)).getDrawable()).getCreatedFromResId());
		// Clicking position 10 must select that course, so its memo fills the detail text.
		gallery.performItemClick(gallery.getSelectedView(), 10, 10);
		assertEquals("备注11", ((TextView) main.findViewById(R.id.sMemoTv)).getText().toString());
	}

	@Test
	public void errorPanelShowsWhenServiceIsDownOrAnswersMalformedJson() throws Exception {
		// With the server stopped, the course fetch fails.
		server.stop();
		assertErrorPanel();

		Path truncated = Files.createTempFile("courses", ".json");
		// Here the courses value is a string, so the server sends its raw text, an unterminated
		// array, as the body. Parsing that must end in the same error panel as a dead service.
		Files.write(truncated, "{\"courses\": \"[{\\\"id\\\": 1, \\\"name\\\"\"}"
				.getBytes(StandardCharsets.UTF_8));
		server = new CourseServer(truncated);
		server.start();
		assertErrorPanel();
		Files.delete(truncated);
	}

	@Test
	public void choosingCourseShowsItsMemoAndVideoList() throws Exception {
		MainView main = loadedMainView();
		ListView list = chooseFirstCourse(main);

		assertEquals("从数组、链表到树与图，讲清常用数据结构。",
				((TextView) main.findViewById(R.id.sMemoTv)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.listasync_begin).getVisibility());
		// The first course has 11 videos; rows 0, 2 and 10 check the title, chapter label and
		// length text.
		assertEquals(11, list.getAdapter().getCount());
		assertRow(list, 0, "绪论", "第01节", "约45分");
		assertRow(list, 2, "栈与队列", "第03节", ">1小时");
		assertRow(list, 10, "总复习", "第11节", "约36分");

		// A row shows its downloaded image, and a recycled row shows its new video's image.
		String image = HEAD + "1.jpg";
		View row = list.getAdapter().getView(4, null, list);
		ImageView rowImage = (ImageView) row.findViewById(R.id.VideoImage);
		waitFor(() -> shows(rowImage, MainView.videoImageCache.get(image + 4)));
		// Reusing the row view for position 5 must replace its title and, once downloaded, its
		// image, keyed by 1.jpg5.
		list.getAdapter().getView(5, row, list);
		assertEquals("树", ((TextView) row.findViewById(R.id.VideoTitle)).getText().toString());
		waitFor(() -> shows(rowImage, MainView.videoImageCache.get(image + 5)));

		// Choosing a course again frees the images of the list it replaces.
		Bitmap first = MainView.videoImageCache.get(image + 4);
		chooseFirstCourse(main);
		// isRecycled shows that the cached bitmap was freed, not just dropped from the list.
		assertTrue(first.isRecycled());
	}

	@Test
	public void courseTheServiceDoesNotHoldGivesNetworkErrorToast() throws Exception {
		MainView main = loadedMainView();
		// Loads a video list for id 99 directly through the presenter. The server answers 404 when
		// its sessions data lacks the id, and the failed fetch must end in the network-error
		// toast.
		main._mainViewPresenter.LoadList(main.getString(R.string.getSessionUrl) + 99,
				HEAD + "99.jpg");
		waitFor(() -> "网络有错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clickOnVideoRowPlaysRewrittenAddress() throws Exception {
		MainView main = loadedMainView();
		ListView list = chooseFirstCourse(main);
		String image = HEAD + "1.jpg10";
		// Building row 10 starts the image download that the next line waits for.
		list.getAdapter().getView(10, null, list);
		waitFor(() -> MainView.videoImageCache.get(image) != null);
		Bitmap farRowImage = MainView.videoImageCache.get(image);
		// Clicking row 1 both starts the player and causes the image freeing checked next.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Rows more than three past the shown ones give up their images.
		assertTrue(farRowImage.isRecycled());

		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayView.class.getName(), play.getComponent().getClassName());
		// Expected play address, compared as a whole string in the intent extra and again in the
		// VideoView.
		String url = "http://203.0.113.115/open_mobile/ds02.mp4";
		assertEquals(url, play.getStringExtra("videoUrl"));

		// Built from the captured intent, so the player reads the same videoUrl extra.
		PlayView player = Robolectric.buildActivity(PlayView.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(url, video.getVideoURIString());
		// The START state shows that start() was called after the URI was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	private static boolean shows(ImageView view, Bitmap bitmap) {
		// Compares bitmap identity, not pixels. A null bitmap counts as not shown, so a wait keeps
		// going until the cache is filled.
		return bitmap != null && view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap;
	}

	private static MainView loadedMainView() throws Exception {
		MainView main = Robolectric.setupActivity(MainView.class);
		// rl_content turning visible marks the course list as loaded.
		waitFor(() -> main.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
		return main;
	}

	private static void assertErrorPanel() throws Exception {
		// Each call creates a fresh activity, so its first load meets the server's current state.
		MainView main = Robolectric.setupActivity(MainView.class);
		waitFor(() -> main.findViewById(R.id.async_error).getVisibility() == View.VISIBLE);
		// Both the loading view and the content must be hidden while the error panel shows.
		assertEquals(View.GONE, main.findViewById(R.id.async_begin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_content).getVisibility());
	}

	/** Clicks the shown gallery page and waits for its course's video list. */
	private static ListView chooseFirstCourse(MainView main) throws Exception {
		Gallery gallery = (Gallery) main.findViewById(R.id.MyVideoMenu);
		// The gallery has no selected view until its adapter is filled.
		waitFor(() -> gallery.getSelectedView() != null);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		ListView list = (ListView) main.findViewById(R.id.VideoListView);
		// The list gets its adapter only once the sessions are loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static void assertRow(ListView list, int position, String title, String chapter,
			String time) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.VideoTitle)).getText().toString());
		assertEquals(chapter, ((TextView) row.findViewById(R.id.tvChapter)).getText().toString());
		assertEquals(time, ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
	}

	/** Runs the main looper, where AsyncTask results land, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 1000 rounds. Each round sleeps 10 ms of real time so background threads can
		// finish, then advances the looper 20 ms, giving about 10 s of real waiting before it
		// gives up.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Checked once more, so a condition that never holds fails the test here.
		assertTrue(condition.getAsBoolean());
	}
}
