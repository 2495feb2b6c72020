/*
 * View callbacks the presenter invokes on the UI thread, with loaded course lists, a failure
 * layout switch, or a Context request.
 */
package com.alriTix.views;

import android.content.Context;

import com.alriTix.models.CourseDetail;
import com.alriTix.models.CourseInfo;

import java.util.List;

public interface IMainView {
	void changeLayout();
	void changeListLayout();

	void LoadGallary(List<CourseInfo> list);
	void LoadList(List<CourseDetail> list, String strImg);

	Context getContext();
}
