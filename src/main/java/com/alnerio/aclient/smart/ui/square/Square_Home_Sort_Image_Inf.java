/*
 * Holds a detail view for pictures and contact data without being an Activity of its own: it
 * inflates a layout once and swaps it in as the host activity's content. Callers set the bitmaps
 * with setImageDatas and the contact text with setPhoneInf or setOtherInf, then call
 * showCurrentView. showCurrentView refreshes the gallery before showing the view. The back button
 * returns to a linked Square_Home_Sort_Inf view if one was set, and finishes the activity
 * otherwise.
 */
package com.alnerio.aclient.smart.ui.square;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.util.Screen;

import java.util.Vector;

public class Square_Home_Sort_Image_Inf{
	private Activity currentActivity;
	private LayoutInflater mInflater;
	private View currentView;
	private Vector<Bitmap> bitmap_vectors;	
	private Gallery gallery;
	private int screen_height;
	private int screent_width;
	private ImageAdapter imageAdapter;
	/**
	 * Screen to return to on back; null makes back finish the activity.
	 */
	private Square_Home_Sort_Inf square_Home_Sort_Inf;
	private TextView phone_number;
	private TextView relation_person;
	private Button button;
	
	public Square_Home_Sort_Image_Inf(Activity currentActivity){
		this.currentActivity = currentActivity;
		mInflater = LayoutInflater.from(this.currentActivity);
		currentView = mInflater.inflate(R.layout.square_sort_three_list_image_page, null);
		setTopHead(currentView);
		phone_number = (TextView) currentView.findViewById(R.id.phone_number);
		relation_person  = (TextView) currentView.findViewById(R.id.relation_person);
		button = (Button) currentView.findViewById(R.id.phone);
		// Screen size is read here, before the adapter is built, because the adapter constructor
		// sizes its images from it.
		screen_height = (int) Screen.getInstance(currentActivity).getScreenHeight();
		screent_width = (int) Screen.getInstance(currentActivity).getScreenWidth();
		gallery = (Gallery) currentView.findViewById(R.id.gallery);
		imageAdapter = new ImageAdapter();
		gallery.setAdapter(imageAdapter);
	}
	
	public void showCurrentView(){
		// Refresh first so the gallery reflects bitmaps set since the view was last shown.
		notifyDataSetChanged();
		currentActivity.setContentView(currentView);
	}
	
	private void setTopHead(View view){
        View top_Heand_View = view.findViewById(R.id.top_title_head);
        Button back_Button = (Button) top_Heand_View.findViewById(R.id.left_button);
        back_Button.setVisibility(View.VISIBLE);
        back_Button.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if(square_Home_Sort_Inf!=null){
        			square_Home_Sort_Inf.showCurrentView();
        		}else{
        			currentActivity.finish();
        		}
        	}
        });
        TextView head_text = (TextView)top_Heand_View.findViewById(R.id.head_text);
        head_text.setText("图片详情");
        View head_image =  top_Heand_View.findViewById(R.id.head_image);
        head_image.setVisibility(View.GONE);     
	}
	
	public void setSquare_Home_Sort_Inf(Square_Home_Sort_Inf square_Home_Sort_Inf){
		this.square_Home_Sort_Inf = square_Home_Sort_Inf;
	}
	
	public void removeSquare_Home_Sort_Inf(){
		this.square_Home_Sort_Inf = null;
	}
	
    public Square_Home_Sort_Inf getSquare_Home_Sort_Inf(){
       return this.square_Home_Sort_Inf;
    }
	
	/**
	 * Stores the Vector as given; notifyDataSetChanged or showCurrentView must follow for the
	 * gallery to redraw.
	 */
	public void setImageDatas(Vector<Bitmap> bitmap_vectors){
		this.bitmap_vectors = bitmap_vectors;
	}
	
	public Vector<Bitmap> getBitmap_Vectors(){
		return this.bitmap_vectors;
	}
	
	public void notifyDataSetChanged(){
		if(imageAdapter!=null){
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	public void setPhoneInf(String relation_person, final String phone_number){
		// Contact details appear only when the trimmed number is longer than four characters; e.g.
		// 12345 is shown, while 1234 hides the button and both labels. INVISIBLE keeps their space
		// in the layout.
		if(phone_number!=null&&!"".equals(phone_number.trim())&&phone_number.trim().length()>4){
			this.phone_number.setText(currentActivity.getResources().getString(R.string.phone_number)+phone_number);
			this.relation_person.setText(currentActivity.getResources().getString(R.string.square_relation_person)+relation_person);
			button.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in, without placing the
					// call.
					Intent intent = new Intent(
							Intent.ACTION_DIAL, Uri
							.parse("tel:" + phone_number));
					currentActivity.startActivity(intent);
				}
			});
			button.setVisibility(View.VISIBLE);
			this.phone_number.setVisibility(View.VISIBLE);
			this.relation_person.setVisibility(View.VISIBLE);
		}else{
			button.setVisibility(View.INVISIBLE);
			this.phone_number.setVisibility(View.INVISIBLE);
			this.relation_person.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Puts the two labels to other use: the phone label shows the contact person, the person label
	 * shows the message, and GONE removes the dial button from the layout.
	 */
	public void setOtherInf(String relation_person, String message){
		this.phone_number.setText(currentActivity.getResources().getString(R.string.square_relation_person)+relation_person);
    	this.relation_person.setText(message);
    	button.setVisibility(View.GONE);
	}

	private class ImageAdapter extends BaseAdapter {
		
        private int mGalleryItemBackground;
        private int image_width;

        public ImageAdapter() {
            TypedArray typedArray = currentActivity.obtainStyledAttributes(R.styleable.Gallery);
            // Takes resource index 0 of the styleable as each item's background, where 0 means
            // none.
            mGalleryItemBackground = typedArray.getResourceId(0, 0);
            // Gives each image a square side that fits the screen: 120 pixels come off the height
            // first, so a 480x800 screen gives min(680, 480) = 480.
            image_width = Math.min(screen_height-120, screent_width);
            typedArray.recycle();
        }

        public int getCount() {
            return bitmap_vectors!=null?bitmap_vectors.size():0;
        }

        public Bitmap getItem(int position) {
        	// Returns null past the end instead of throwing, and getView then leaves the image
        	// empty.
        	if(bitmap_vectors!=null&&position<bitmap_vectors.size()){
          		return bitmap_vectors.get(position);	
        	}else{
        		return null;
        	}
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	// A new ImageView is built on every call; convertView is not reused.
        	ImageView imageView = new ImageView(currentActivity);
            imageView.setLayoutParams(new Gallery.LayoutParams(image_width, image_width));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(mGalleryItemBackground);
            Bitmap tempBitmap = getItem(position);
            if(tempBitmap!=null){
            	imageView.setImageBitmap(tempBitmap);
            }
            return imageView;
        }
    }
}
