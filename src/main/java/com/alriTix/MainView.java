/*
 * A course browser that fills a gallery and a per-course video list with data passed to its
 * IMainView methods, and opens PlayView for a chosen video. onCreate calls init, which decodes
 * placeholder bitmaps into the static caches and asks the MainViewPresenter to load the
 * all-courses URL. LoadGallary fills the gallery. A click there lays out a detail panel sized from
 * the screen, frees cached row images and asks the presenter for that course's session list.
 * LoadList builds the list rows, fetches the course image in the background and sends row clicks
 * to playback, while changeLayout and changeListLayout switch the loading panels.
 */
package com.alriTix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alriTix.customViews.MyVideoGallryAdapter;
import com.alriTix.customViews.MyVideoItemAdapter;
import com.alriTix.models.CourseDetail;
import com.alriTix.models.CourseInfo;
import com.alriTix.presenters.MainViewPresenter;
import com.alriTix.views.IMainView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainView extends Activity implements IMainView {
	/**
	 * Set by LoadList and null until the first video list is built, which is the case freeAll
	 * checks for.
	 */
	ListView list;
	/**
	 * Indexed by course position, like cimgIds, so both arrays must follow the same course order
	 * as the list the presenter returns. Courses past the arrays get the placeholder picture.
	 */
	private Integer[] timgIds = { R.drawable.yml, R.drawable.pzs,
			R.drawable.lbl, R.drawable.jjl, R.drawable.zzf, R.drawable.cym,
			R.drawable.llh, R.drawable.lxl, R.drawable.ggf, R.drawable.xyh

	};
	private Integer[] cimgIds = { R.drawable.cyml, R.drawable.cpzs,
			R.drawable.clbl, R.drawable.cjjl, R.drawable.czzf,
			R.drawable.ccym, R.drawable.cllh, R.drawable.clxl, R.drawable.cggf,
			R.drawable.cxyh };
	/**
	 * Static, and reassigned on each gallery click from the clicked view's context.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * Static, so all MainView instances share it and it outlives activity recreation. init stores
	 * a bitmap decoded from R.drawable.course under "background_non_load".
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Holds row thumbnails keyed by videoImageKey, plus the "videobackground_non_load" placeholder
	 * from init. The free methods recycle what they remove, so a removed bitmap must not be drawn
	 * again.
	 */
	public static HashMap<String, Bitmap> videoImageCache = new HashMap<String, Bitmap>();

	MainViewPresenter _mainViewPresenter;

	/**
	 * Creating the presenter here means it already exists when onCreate runs init.
	 */
	public MainView() {
		_mainViewPresenter = new MainViewPresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		try {
			init();
		} catch (Exception e) {
			Toast.makeText(getContext(), "程序异常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void LoadGallary(final List<CourseInfo> courseList) {
		// Leaves the loading state by hiding the loading and error panels and revealing the
		// content area.
		LinearLayout async_begin = (LinearLayout) MainView.this
				.findViewById(R.id.async_begin);
		async_begin.setVisibility(View.GONE);
		LinearLayout async_error = (LinearLayout) MainView.this
				.findViewById(R.id.async_error);
		async_error.setVisibility(View.GONE);
		LinearLayout rl_content = (LinearLayout) MainView.this
				.findViewById(R.id.rl_content);
		rl_content.setVisibility(View.VISIBLE);

		final int count = courseList.size();
		final MainView mainView = this;
		// One flag per course, each set to 1, which is the value the click handler tests before it
		// rebuilds the detail panel.
		final int[] viewList = new int[count];
		for (int i = 0; i < count; i++) {
			viewList[i] = 1;
		}

		Gallery g = (Gallery) findViewById(R.id.MyVideoMenu);
		g.setAdapter(new MyVideoGallryAdapter(this, courseList));
		g.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Folds the gallery position into 0..count-1.
				int courseIndex = position % count;
				// With 10 courses, position 23 gives course 3, and the same index selects the
				// entries in courseList and in both image arrays.
				CourseInfo info = courseList.get(courseIndex);
				if (viewList[courseIndex] == 1) {
					inflater = LayoutInflater.from(view.getContext());
					// The new panel replaces whatever an earlier click put in LinearLayout01.
					RelativeLayout lin = (RelativeLayout) findViewById(R.id.LinearLayout01);
					LinearLayout layout = (LinearLayout) inflater.inflate(
							R.layout.video_gallery_changeitems, null)
							.findViewById(R.id.changeLinearLayout);

					lin.removeAllViews();// 移除所有的
					lin.addView(layout);// 动态添加布局

					DisplayMetrics dm = getApplicationContext().getResources()
							.getDisplayMetrics();

					// 设置总的Panel 布局
					LinearLayout.LayoutParams basicPanel = (LinearLayout.LayoutParams) layout
							.findViewById(R.id.sspanel).getLayoutParams();
					// Sizes are display pixels, and the figures below assume a 1280x720 screen,
					// which gives an info panel 832 wide (1280*0.65).
					basicPanel.width = dm.widthPixels;
					basicPanel.height = dm.heightPixels;
					RelativeLayout sspanel = (RelativeLayout) layout
							.findViewById(R.id.sspanel);
					sspanel.setLayoutParams(basicPanel);

					// 设置课程信息布局
					RelativeLayout.LayoutParams sInfoPanel = (RelativeLayout.LayoutParams) layout
							.findViewById(R.id.sinfoPanel).getLayoutParams();
					sInfoPanel.height = basicPanel.height;
					sInfoPanel.width = (int) (basicPanel.width * 0.65); // 占比例
																		// 65%,
																		// 34%分别为
																		// 课程信息和课程列表
					RelativeLayout infoLayout = (RelativeLayout) layout
							.findViewById(R.id.sinfoPanel);
					infoLayout.setLayoutParams(sInfoPanel);

					// 设置课程列表布局
					RelativeLayout.LayoutParams videoListPanel = (RelativeLayout.LayoutParams) layout
							.findViewById(R.id.videoListLayout)
							.getLayoutParams();
					// At 1280 wide the list is 435 (1280*0.34=435.2, truncated) with a left margin
					// of 8 (832*0.01), so both still fit within the width.
					videoListPanel.width = (int) (basicPanel.width * 0.34);
					videoListPanel.leftMargin = (int) (sInfoPanel.width * 0.01);
					LinearLayout videoListLayout = (LinearLayout) layout
							.findViewById(R.id.videoListLayout);
					videoListLayout.setBackgroundColor(Color.TRANSPARENT);
					videoListLayout.setLayoutParams(videoListPanel);

					// 课程图片
					RelativeLayout.LayoutParams scourseImg = (RelativeLayout.LayoutParams) layout
							.findViewById(R.id.scourseImage).getLayoutParams();
					// In the 832x720 info panel the image is 790 wide and 417 high
					// (720*0.58=417.6, truncated), with a top margin of 36.
					scourseImg.height = (int) (sInfoPanel.height * 0.58);
					scourseImg.width = (int) (sInfoPanel.width * 0.95);
					scourseImg.leftMargin = (int) (sInfoPanel.width * 0.01);
					scourseImg.topMargin = (int) (sInfoPanel.height * 0.05);
					ImageView courseImage = (ImageView) layout
							.findViewById(R.id.scourseImage);
					courseImage.setImageResource(courseIndex < cimgIds.length ? cimgIds[courseIndex]
							: R.drawable.course);
					courseImage.setLayoutParams(scourseImg);

					// 设置老师信息布局
					RelativeLayout.LayoutParams shorpanel = (RelativeLayout.LayoutParams) layout
							.findViewById(R.id.shorpanel).getLayoutParams();
					// The teacher panel takes 38% of the info height below the image, which is 273
					// pixels at 720 high.
					shorpanel.width = (int) (sInfoPanel.width * 0.95);
					shorpanel.height = (int) (sInfoPanel.height * 0.38);
					shorpanel.leftMargin = (int) (sInfoPanel.width * 0.04);
					shorpanel.topMargin = (int) (sInfoPanel.height * 0.05);
					RelativeLayout rlpanel = (RelativeLayout) layout
							.findViewById(R.id.shorpanel);
					rlpanel.setLayoutParams(shorpanel);

					// 老师头像
					RelativeLayout.LayoutParams sinfoImg = (RelativeLayout.LayoutParams) layout
							.findViewById(R.id.sinfoImage).getLayoutParams();
					// A square avatar whose side comes from the info panel height, 180 pixels at
					// 720.
					sinfoImg.width = (int) (sInfoPanel.height * 0.25);
					sinfoImg.height = (int) (sInfoPanel.height * 0.25);
					ImageView teacherImage = (ImageView) layout
							.findViewById(R.id.sinfoImage);
					teacherImage.setImageResource(courseIndex < timgIds.length ? timgIds[courseIndex]
							: R.drawable.course);
					teacherImage.setLayoutParams(sinfoImg);

					// 备注提示信息
					RelativeLayout.LayoutParams smemoTv = (RelativeLayout.LayoutParams) layout
							.findViewById(R.id.sMemoTv).getLayoutParams();
					smemoTv.width = (int) (shorpanel.width * 0.70); // 备注占宽70%
					// The memo height comes from the full display height rather than from
					// shorpanel, unlike its width.
					smemoTv.height = (int) (dm.heightPixels * 0.25); // 备注占高25%
					smemoTv.leftMargin = (int) (shorpanel.width * 0.03);
					TextView memoTv = (TextView) layout
							.findViewById(R.id.sMemoTv);
					memoTv.setText(info.memo);
					memoTv.setLayoutParams(smemoTv);
					// Scrolling movement lets a long memo scroll inside its fixed-size box.
					memoTv.setMovementMethod(ScrollingMovementMethod
							.getInstance());
					memoTv.setTextSize(18);
					memoTv.setTextColor(Color.WHITE);

					// list still holds the previous course's rows here, so their images are
					// recycled before the new list loads. clear() then also drops the placeholder
					// that init stored.
					freeAll();
					videoImageCache.clear();
					// The session URL is the string resource with the course id appended.
					String videoUrl = getResources().getString(
							R.string.getSessionUrl)
							+ info.id + "";
					try {
						// A failure from the presenter call is shown as a long toast instead of
						// propagating out of the click handler.
						_mainViewPresenter.LoadList(videoUrl, info.getImg());
					} catch (Exception e) {
						Toast.makeText(mainView, "程序异常", Toast.LENGTH_LONG).show();
					}

				}
			}
		});
	}

	@Override
	public void LoadList(final List<CourseDetail> videoList, String imgUrl) {
		// Hides the list's loading panel, which is a different view from the gallery's
		// async_begin.
		LinearLayout async_begin = (LinearLayout) MainView.this
				.findViewById(R.id.listasync_begin);
		async_begin.setVisibility(View.GONE);

		// The row loop and onPostExecute share this list. onPostExecute runs on the UI thread
		// after this method returns, so it sees every row added below.
		final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		URL url;
		try {
			// This runs on the UI thread, so the image is fetched in the background and put into
			// the rows when it arrives; the rows are built without waiting for it.
			url = new URL(imgUrl);
			new AsyncTask<URL, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(URL... params) {
					try {
						InputStream input = params[0].openConnection().getInputStream();
						BufferedInputStream buffer = new BufferedInputStream(input);
						// decodeStream returns null for undecodable data. The rows then keep a
						// null ItemImage.
						try {
							return BitmapFactory.decodeStream(buffer);
						} finally {
							buffer.close();
						}
					} catch (IOException e) {
						// A network or read failure also yields null, and the rows get a null
						// ItemImage just as they do with undecodable data.
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// Every row receives the same course bitmap.
					for (HashMap<String, Object> map : listItem) {
						map.put("ItemImage", bitmap);
					}
				}
			}.execute(url);
			// Rows follow videoList order, so a row position is also the index into videoList that
			// the click handler uses.
			for (int i = 0; i < videoList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				CourseDetail cd = videoList.get(i);
				// ItemImageUrl is part of videoImageKey, so each row needs it.
				map.put("ItemImageUrl", imgUrl);
				map.put("VideoTitle", cd.name);
				map.put("VideoChapter", cd.chapter);
				map.put("VideoTime", cd.len);
				listItem.add(map);
			}

			MyVideoItemAdapter listItemAdapter = new MyVideoItemAdapter(this,
					listItem);
			list = (ListView) findViewById(R.id.VideoListView);
			list.setDividerHeight(0);
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CourseDetail item = videoList.get(position);
					// Frees cached thumbnails that lie away from the visible rows before playback
					// starts.
					releaseBitmap();

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// One host prefix in the stream URL is swapped for another and the trailing
					// "/playlist.m3u8" is dropped, and the result is passed under the key
					// "videoUrl".
					String url = item.httpUrl.replaceAll(
							"http://203.0.113.116/media/_definst_/mp4:open_mobile/","http://203.0.113.115/open_mobile/").replace("/playlist.m3u8", "");
					bundle.putString("videoUrl", url);
					intent.setClass(MainView.this, PlayView.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} catch (IOException e) {
			// A malformed imgUrl is a MalformedURLException, an IOException, and it lands here
			// before any row is built, so the list keeps its previous adapter.
			e.printStackTrace();
		}
	}

	/**
	 * Keeps bitmaps for the visible rows plus three on each side. With rows 5 to 9 visible, start
	 * is 2 and end is 12, so rows 0-1 and 13 onward are recycled. If the first visible row is
	 * below 3, start is not positive and no leading row is freed.
	 */
	private void releaseBitmap() {
		int start = list.getFirstVisiblePosition() - 3;
		int end = list.getLastVisiblePosition() + 3;
		for (int i = 0; i < start; i++) {
			Bitmap delBitmap = videoImageCache.get(videoImageKey(i));
			if (delBitmap != null) {
				videoImageCache.remove(videoImageKey(i));
				delBitmap.recycle();
			}
		}

		freeBitmapFromIndex(end);
	}

	/**
	 * Recycles cached images for the rows after end, up to the list's count, and keeps row end
	 * itself.
	 */
	private void freeBitmapFromIndex(int end) {
		for (int i = end + 1; i < list.getCount(); i++) {
			Bitmap delBitmap = videoImageCache.get(videoImageKey(i));
			if (delBitmap != null) {
				videoImageCache.remove(videoImageKey(i));
				delBitmap.recycle();
			}
		}

	}

	/**
	 * Frees the cached image of each row in the current list. The null check makes this a no-op
	 * before LoadList first sets list.
	 */
	private void freeAll() {
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Bitmap delBitmap = videoImageCache.get(videoImageKey(i));
			if (delBitmap != null) {
				videoImageCache.remove(videoImageKey(i));
				delBitmap.recycle();
			}
		}
	}

	/** The key that MyVideoItemAdapter caches row i's image under: its image URL and i. */
	private String videoImageKey(int i) {
		// Rows are the HashMaps built in LoadList, hence the cast, so URL u and row 4 give the key
		// "u4".
		return ((HashMap<?, ?>) list.getItemAtPosition(i)).get("ItemImageUrl")
				+ String.valueOf(i);
	}

	/**
	 * Both placeholders decode the same drawable. Any exception here, including one from the
	 * presenter call, is swallowed, and the loading panel stays as it is.
	 */
	public void init() {
		try {
			Bitmap image = BitmapFactory.decodeResource(getResources(),
					R.drawable.course);
			imagesCache.put("background_non_load", image);
			Bitmap videoImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.course);
			videoImageCache.put("videobackground_non_load", videoImage);

			String url = getResources().getString(R.string.allCourseUrl);
			_mainViewPresenter.LoadInfo(url);
		} catch (Exception ex) {

		}
	}

	@Override
	public void changeLayout() {
		LinearLayout async_begin = (LinearLayout) MainView.this
				.findViewById(R.id.async_begin);
		async_begin.setVisibility(View.GONE);
		LinearLayout async_error = (LinearLayout) MainView.this
				.findViewById(R.id.async_error);
		async_error.setVisibility(View.VISIBLE);
	}

	@Override
	public void changeListLayout() {
		LinearLayout async_begin = (LinearLayout) MainView.this
				.findViewById(R.id.listasync_begin);
		async_begin.setVisibility(View.GONE);
	}
}
