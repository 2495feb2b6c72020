/*
 * Downloads course JSON off the UI thread and passes the parsed lists to an IMainView. In each
 * loader, doInBackground fetches the first URL through MyConnector.getContent, builds its list
 * field, and returns 2, or -1 on any exception. onPostExecute runs on the UI thread and reads that
 * code and the list field to choose the view callback.
 */
package com.alriTix.presenters;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alriTix.config.MyConnector;
import com.alriTix.models.CourseDetail;
import com.alriTix.models.CourseInfo;
import com.alriTix.views.IMainView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainViewPresenter {

	IMainView _mainView;

	public MainViewPresenter(IMainView view) {
		_mainView = view;
	}

	/**
	 * Each call creates a new task because an AsyncTask instance can be executed only once.
	 */
	public void LoadInfo(String url) throws Exception {
		VideoAsyncLoader it = new VideoAsyncLoader();
		it.execute(url);
	}

	public void LoadList(String url, String imgUrl) throws Exception {
		VideoListAsyncLoader it = new VideoListAsyncLoader();
		it.execute(url, imgUrl);
	}

	class VideoAsyncLoader extends AsyncTask<String, Void, Integer> {
		List<CourseInfo> courseList;

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			String body = null;
			try {
				body = MyConnector.getContent(params[0]);
				courseList = new ArrayList<CourseInfo>();
				JSONArray resultList = new JSONArray(body);
				for (int i = 0; i < resultList.length(); i++) {
					JSONObject obj = resultList.getJSONObject(i);
					CourseInfo item = new CourseInfo();
					item.id = obj.getInt("id");
					item.name = obj.getString("name");
					item.teacher = obj.getString("teacher");
					item.memo = obj.getString("memo");
					// The image URL comes from the id alone: id 7 gives .../wp7head/7.jpg.
					item.img = "http://course.example/iosMobileVideo/open/wp7head/"
							+ String.valueOf(item.id) + ".jpg";
					courseList.add(item);
				}

				if (courseList != null) {
					result = 2;
				}
			} catch (Exception e) {
				// Any network or JSON error, including a missing key, sends the view to
				// changeLayout instead of the gallery.
				result = -1;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 2) {
				_mainView.LoadGallary(courseList);
			} else {
				_mainView.changeLayout();
			}
		}
	}

	class VideoListAsyncLoader extends AsyncTask<String, Void, Integer> {
		List<CourseDetail> infoList;
		String strUrl;

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			String body = null;
			try {
				// The second argument is never fetched; it passes unchanged to the view's
				// LoadList.
				strUrl = params[1];
				body = MyConnector.getContent(params[0]);
				infoList = new ArrayList<CourseDetail>();
				JSONArray resultList = new JSONArray(body);
				for (int i = 0; i < resultList.length(); i++) {
					JSONObject obj = resultList.getJSONObject(i);
					CourseDetail item = new CourseDetail();
					// The chapter label is one-based and zero-padded to two digits: index 0 gives
					// 第01节 and index 11 gives 第12节.
					item.chapter = "第"
							+ (i + 1 < 10 ? "0" + String.valueOf(i + 1) : String
									.valueOf(i + 1)) + "节";
					item.id = obj.getInt("id");
					item.name = obj.getString("name").replace("节名：", "");

					// "len" is "hh:mm:ss"; any hour part other than "00" counts as over an hour
					String timer = obj.getString("len");
					int hourpos = timer.indexOf(":");
					String hour = timer.substring(0, hourpos);
					// For "00:42:10" the hour is "00", so min becomes "42:10" and len becomes
					// 约42分, while "01:05:00" gives >1小时. A value with no colon makes substring
					// throw and fails the whole load.
					if (hour.indexOf("00") == -1) {
						item.len = ">1小时";
					} else {
						String min = timer.substring(hourpos + 1);
						int minpos = min.indexOf(":");
						item.len = "约" + min.substring(0, minpos) + "分";
					}

					item.memo = obj.getString("memo");
					item.httpUrl = obj.getString("httpUrl");
					infoList.add(item);
				}

				if (infoList != null) {
					result = 2;
				}
			} catch (Exception e) {
				result = -1;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 2) {
				_mainView.LoadList(infoList, strUrl);
			} else {
				// This failure only shows a short toast; unlike the info loader, it leaves the
				// layout unchanged.
				Toast.makeText(_mainView.getContext(), "网络有错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
