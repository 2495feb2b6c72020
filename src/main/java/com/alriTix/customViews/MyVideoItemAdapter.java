/*
 * Lists video entries from a list of maps, one row per map, reading the keys "ItemImageUrl",
 * "VideoTitle", "VideoChapter" and "VideoTime" as strings. getView inflates or recycles a row,
 * sizes its image, detail panel and time box as fractions of the screen, and fills in the texts.
 * Images come from MainView.videoImageCache under the URL with the position appended. On a miss,
 * the row shows the "videobackground_non_load" bitmap and starts a LoadImageTask, which downloads
 * a half-scale bitmap, caches it under the same key and sets it only if the row's image tag still
 * matches.
 */
package com.alriTix.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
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

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class MyVideoItemAdapter extends BaseAdapter {
	private ArrayList<HashMap<String,Object>> data;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Leaves data, context and inflater unset; getCount and getView need the two-argument
	 * constructor.
	 */
	public MyVideoItemAdapter(){	
	}
	public MyVideoItemAdapter(Context context,ArrayList<HashMap<String,Object>>iData){
		this.context=context;
		this.data=iData;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup obj) {
		View vi=convertView;
		Bitmap bimage= null;

		if (convertView == null){
			vi = inflater.inflate(R.layout.myvideo, null);
            ViewHolder holder = new ViewHolder();
            
            holder.tvTitle=(TextView) vi.findViewById(R.id.VideoTitle);
            holder.ivCourse=(ImageView) vi.findViewById(R.id.VideoImage);
            holder.layout=(RelativeLayout) vi.findViewById(R.id.RLVideoItem);
        	holder.tvChapter=(TextView) vi.findViewById(R.id.tvChapter);
        	holder.tvTime=(TextView) vi.findViewById(R.id.tvTime);
            vi.setTag(holder);
        }
		// Inflated or recycled, the row looks up this position's image and loads it when missing;
		// the image view's tag names the image that the row now waits for.
		ViewHolder holder=(ViewHolder) vi.getTag();
		String url=(String) data.get(position).get("ItemImageUrl");
		// The key joins the URL and the position, so the same URL at two positions is cached
		// twice; for position 4, "4" is appended to the URL.
		bimage=MainView.videoImageCache.get(url+String.valueOf(position));
		holder.ivCourse.setTag(url+String.valueOf(position));
		if(bimage==null)//没有时，重新加载图片
		{
			bimage=MainView.videoImageCache.get("videobackground_non_load");
			LoadImageTask task = new LoadImageTask(holder.ivCourse);
			// Passes the position as a second argument so the task can rebuild the same key.
			task.execute(url,String.valueOf(position));
		}
		
		RelativeLayout.LayoutParams lpMainPanel;
		DisplayMetrics dm =context.getApplicationContext()
			.getResources().getDisplayMetrics();

	    //对Image的处理
	    lpMainPanel= (RelativeLayout.LayoutParams) holder.layout.findViewById(R.id.VideoImage).getLayoutParams();
		// On a 1080x1920 screen, the image is 410 pixels wide and 768 high.
		lpMainPanel.width = (int) (dm.widthPixels * 0.38);
		lpMainPanel.height = (int) ((dm.heightPixels * 0.4));
		
		holder.ivCourse.setImageBitmap(bimage);
		holder.ivCourse.invalidate();
		holder.ivCourse.setLayoutParams(lpMainPanel);
		
		
		//对详情面板的处理	    
		
		lpMainPanel =(RelativeLayout.LayoutParams)holder.layout.findViewById(R.id.RLVideoDetail).getLayoutParams();
		lpMainPanel.width =(int) (dm.widthPixels * 0.38);
		// The detail panel matches the image's width and, on a 1920-pixel-tall screen, is 288 high
		// with a 57-pixel bottom margin.
		lpMainPanel.height =(int) ((dm.heightPixels * 0.15) );
		lpMainPanel.bottomMargin =(int)( dm.heightPixels * 0.03);
		holder.layout.findViewById(R.id.RLVideoDetail).setLayoutParams(lpMainPanel);
		
		//对TextView的处理	    
		
		lpMainPanel =(RelativeLayout.LayoutParams)holder.layout.findViewById(R.id.VideoTitle).getLayoutParams();
		lpMainPanel.topMargin = 3;
		lpMainPanel.leftMargin = -10;
		TextView VideoTitle =(TextView)holder.layout.findViewById(R.id.VideoTitle);
		VideoTitle.setLayoutParams(lpMainPanel);
		VideoTitle.setText((String)data.get(position).get("VideoTitle"));
		VideoTitle.setTextColor(Color.WHITE);
		
		//对LinearView的处理	    
		
		lpMainPanel =(RelativeLayout.LayoutParams)holder.layout.findViewById(R.id.LLVideoTime).getLayoutParams();
		lpMainPanel.width =(int) ((dm.widthPixels * 0.13));
		// Both sides of the time box scale with screen width, giving 140 by 108 on a
		// 1080-pixel-wide screen.
		lpMainPanel.height = (int)(dm.widthPixels * 0.1);
		lpMainPanel.leftMargin = 0;
		lpMainPanel.rightMargin = 2;
		lpMainPanel.topMargin = 2;
		LinearLayout VideoTimeLL =(LinearLayout)holder.layout.findViewById(R.id.LLVideoTime);
		VideoTimeLL.setLayoutParams(lpMainPanel);
		// 对TextView的处理
		holder.tvChapter.setText((String)data.get(position).get("VideoChapter"));
		holder.tvChapter.setTextColor(Color.WHITE);
		holder.tvTime.setText((String)data.get(position).get("VideoTime"));
		holder.tvTime.setTextColor(Color.WHITE);
		return vi;
	}
	
	
	
	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvChapter;
		public TextView tvTime;
        public ImageView ivCourse;
        public RelativeLayout layout;
        
    }
	class LoadImageTask extends AsyncTask<String, Void, Bitmap>{
		 private View resultView;
		 private String key;
		 Bitmap image=null;
		
		 LoadImageTask(View resultView) {
	        this.resultView = resultView;
	    }
			@Override
			protected void onPostExecute(Bitmap result) {
				// Shown only while the row still waits for this image; a recycled row may have
				// moved on to another position.
				if (result != null && key.equals(resultView.getTag()))
					((ImageView) resultView).setImageBitmap(result);
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap hBitmap=null;
				// Rebuilds the key from both arguments, the same way getView built the tag.
				key=params[0]+params[1];
				try {
	                URL imageUrl = new URL(params[0]);
	                URLConnection conn = imageUrl.openConnection();
	                conn.connect();
	                InputStream is = conn.getInputStream();
	                BitmapFactory.Options options = new BitmapFactory.Options();
                	options.inJustDecodeBounds = false;
                	// A sample size of 2 decodes at half the width and half the height, a quarter
                	// of the pixels.
                	options.inSampleSize = 2;  
	                try {
	                	hBitmap=BitmapFactory.decodeStream(is,null,options);
	                } finally {
	                	is.close();
	                }
	                image=hBitmap;
	                // Stored under the same URL-plus-position key that getView looks up.
	                MainView.videoImageCache.put(params[0]+params[1], image);
	                
		            }
	                catch(OutOfMemoryError e)
	                {
	                	e.printStackTrace();
	                }
		            catch (Exception e) {
		                e.printStackTrace();
		            }
				
				// Returns the field, which is set only after the stream is decoded, so it stays
				// null when connecting or reading fails.
				return image;
				
			}	 
		 }
}
