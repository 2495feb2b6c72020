/*
 * Feeds a gallery with course pages that repeat endlessly: the item count is Integer.MAX_VALUE,
 * and each position maps to a course by position modulo the list size. getView inflates or
 * recycles a page, sizes its panels from the screen's display metrics, and fills in the memo text,
 * the thumbnail and one dot per course. It takes the background image from MainView.imagesCache.
 * On a cache miss it shows the bitmap cached under "background_non_load" and starts a
 * LoadImageTask, which downloads the image, caches it by URL and sets it on the view only if the
 * view's tag still holds that URL.
 */
package com.alriTix.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriTix.MainView;
import com.alriTix.R;
import com.alriTix.models.CourseInfo;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class MyVideoGallryAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares it; each call to the two-argument constructor
	 * replaces it, and getView needs it to be set.
	 */
	private static LayoutInflater inflater=null;
	Context _context;
	List<CourseInfo> _courseList;
	/**
	 * Thumbnails are picked by position modulo the course count; courses past this array get the
	 * placeholder picture.
	 */
	private Integer[] timgIds ={R.drawable.yml,R.drawable.pzs,R.drawable.lbl,R.drawable.jjl,R.drawable.zzf,R.drawable.cym,R.drawable.llh,R.drawable.lxl,R.drawable.ggf,R.drawable.xyh};
	
	public MyVideoGallryAdapter(Context context){
		_context=context;
	}
	/**
	 * Only this constructor sets the course list and the inflater that getView uses.
	 */
	public MyVideoGallryAdapter(Context context,List<CourseInfo> list){
		_context=context;
		_courseList=list;
		inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		//无限循环显示
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position rather than a course, since positions run far past the end of
		// the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Maps the endless position onto a course: with 10 courses, position 23 gives index 3. An
		// empty list throws ArithmeticException here, so the list must hold at least one course.
		int index=position%_courseList.size();
		CourseInfo info=_courseList.get(index);
		Bitmap bimage= null;
		if (convertView == null){
            vi = inflater.inflate(R.layout.video_gallery_items, null);
            ViewHolder holder = new ViewHolder();
            holder.mainPanel=(RelativeLayout)vi.findViewById(R.id.MainRLPanel);
            holder.infoPanel=(RelativeLayout)vi.findViewById(R.id.RLInfoPanel);
            holder.text=(TextView)vi.findViewById(R.id.textView1);
            holder.image=(ImageView)vi.findViewById(R.id.image);
            holder.tImage=(ImageView)vi.findViewById(R.id.tImage);
            holder.pageLayout=(LinearLayout)vi.findViewById(R.id.PagePanel);
            vi.setTag(holder);
        }
		// Inflated or recycled, the page looks up its course's image and loads it when missing;
		// the image view's tag names the image that the page now waits for.
		ViewHolder holder=(ViewHolder) vi.getTag();
		bimage=MainView.imagesCache.get(info.getImg());
		// The tag is set before any download starts, so a task still running for this view's
		// previous course fails its key check.
		holder.image.setTag(info.getImg());
		if(bimage==null)
		{
			bimage=MainView.imagesCache.get("background_non_load");
			// The download result is set on the image view when it arrives.
			LoadImageTask task = new LoadImageTask(holder.image);
			task.execute(info.getImg());
		}
		
		RelativeLayout.LayoutParams lpMainPanel,lpInfoPanel,lpImage,lpPage;
		DisplayMetrics dm =_context.getApplicationContext()
			.getResources().getDisplayMetrics();
	    lpMainPanel= (RelativeLayout.LayoutParams) holder.mainPanel.getLayoutParams();
	    lpMainPanel.width=dm.widthPixels;
	    // On a 1080-pixel-wide screen, each side margin is (int)(1080*0.035) = 37 pixels.
	    lpMainPanel.leftMargin =(int) (dm.widthPixels *0.035);
	    lpMainPanel.rightMargin =(int) (dm.widthPixels *0.035);
	    lpMainPanel.topMargin=0;
	    lpMainPanel.bottomMargin=0;
	    holder.mainPanel.setLayoutParams(lpMainPanel);
	    
	    //首先设置信息面板的位置和大小
	    lpInfoPanel= (RelativeLayout.LayoutParams) holder.infoPanel.getLayoutParams();
	    lpInfoPanel.width=lpMainPanel.width;
	    lpInfoPanel.height=(int) (dm.heightPixels *0.30);
	    // The negative top margin pulls the info panel up over the page: on a 1920-pixel-tall
	    // screen, the panel is 576 high and moves up by 633.
	    lpInfoPanel.topMargin=-(int) (dm.heightPixels *0.33);
		holder.infoPanel.setLayoutParams(lpInfoPanel);
		
		
		//背景图片
		lpImage= (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
		lpImage.width = lpMainPanel.width;
		holder.image.setImageBitmap(bimage);
		holder.image.invalidate();
		holder.image.setLayoutParams(lpImage);
		
		//信息面板中的图片
		lpImage = (RelativeLayout.LayoutParams) holder.tImage.getLayoutParams();
		// The thumbnail is a square sized at 90% of the panel height, with 5% margins, so a
		// 576-pixel panel gives 518 pixels with 28-pixel margins.
		lpImage.width=(int) (lpInfoPanel.height*0.9);
		lpImage.height=(int) (lpInfoPanel.height*0.9);
		lpImage.leftMargin=(int) (lpInfoPanel.height*0.05);
		lpImage.topMargin=(int) (lpInfoPanel.height*0.05);
		lpImage.bottomMargin=(int) (lpInfoPanel.height*0.05);
		// A course past the thumbnail array gets the placeholder picture.
		holder.tImage.setImageResource(index<timgIds.length ? timgIds[index] : R.drawable.course);
		holder.tImage.setLayoutParams(lpImage);
		
		//文字信息
		lpPage= (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
		lpPage.height=(int) (lpInfoPanel.height*0.9);
		lpPage.leftMargin=(int) (lpInfoPanel.height*0.05);
		lpPage.rightMargin=(int) (lpInfoPanel.height*0.05);
		lpPage.topMargin=(int) (lpInfoPanel.height*0.05);
		holder.text.setText(info.memo);
		// Lets a long memo scroll inside its fixed-height text view.
		holder.text.setMovementMethod(ScrollingMovementMethod.getInstance());
		holder.text.setTextSize(18);
		holder.text.setLayoutParams(lpPage);
		holder.text.setTextColor(Color.WHITE);

		
		//动态显示 页面
		lpPage=(RelativeLayout.LayoutParams) holder.pageLayout.getLayoutParams();
		lpPage.topMargin=-10;
		
		// One dot per course; a recycled page's old dots are removed first.
		holder.pageLayout.removeAllViews();
		for (int i=0;i<_courseList.size();i++)
		{
			TextView tvPage =new TextView(_context);
			tvPage.setText("●");
			// Only the dot at the shown course's index is blue, so position 23 with 10 courses
			// colours the fourth dot.
			if(i==(position%_courseList.size()))
			   tvPage.setTextColor(Color.BLUE);
			else
			   tvPage.setTextColor(Color.GRAY);
			holder.pageLayout.addView(tvPage);
		}
		
		holder.pageLayout.setLayoutParams(lpPage);
		
		return vi;
	}
	
	/**
	 * Stored as the page's tag when the page is first inflated, so a recycled page reuses the
	 * views already found.
	 */
	public static class ViewHolder {
        public LinearLayout layout;
        public RelativeLayout mainPanel; 
        public TextView text;
        public ImageView image;
        public LinearLayout pageLayout;
        public RelativeLayout infoPanel;
        public ImageView tImage;
    }
	
	/**
	 * Downloads one image off the UI thread, caches it by URL and shows it in the target view.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap>{
		 private View resultView;
		 private String key;
		
		 LoadImageTask(View resultView) {

	        this.resultView = resultView;

	    }
			@Override
			protected void onPostExecute(Bitmap result) {
				// Shown only while the page still waits for this image; a recycled page may have
				// moved on to another course.
				if (result != null && key.equals(resultView.getTag()))
					((ImageView) resultView).setImageBitmap(result);
				
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap hBitmap=null;
				// The key is recorded here, before onPostExecute reads it; the task gets the URL
				// as its only argument.
				key=params[0];
				try {
	                URL url = new URL(params[0]);
	                URLConnection conn = url.openConnection();
	                conn.connect();
	                InputStream in = conn.getInputStream();
	                try {
	                	hBitmap = BitmapFactory.decodeStream(in);
	                } finally {
	                	in.close();
	                }
	                // Cached under the bare URL, which is the same key getView looks up.
	                MainView.imagesCache.put(params[0], hBitmap);
		            } 
		            catch (Exception e) {
		                // Any failure is printed and leaves hBitmap null, so onPostExecute sets
		                // nothing and the placeholder stays.
		                e.printStackTrace();
		            }
				
				return hBitmap;
				
			}
			 
		 }
	
}
