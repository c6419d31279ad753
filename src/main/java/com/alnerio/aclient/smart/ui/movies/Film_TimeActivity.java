/*
 * Shows the movies of a city as a poster gallery, with the selected movie's details and links to
 * its info, schedule, trailer, upcoming films and cinemas. onCreate wires the views, registers a
 * LoadMoveInf listener with WirelessMgr and asks MoviesMgr to load the movie list.
 * OnMovieInfoReady stores that list in movieDatas and sets move_load_finish, which most buttons
 * check before acting. Each gallery selection keeps decoded posters only near the current
 * position: it recycles bitmaps outside a window, decodes those inside it from local files and
 * refreshes the detail panel. Info and schedule screens open for a result, and a RESULT_OK return
 * re-enables gallery taps.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.movies.MovieBean;
import com.alnerio.aclient.smart.movies.MoviesMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;
import com.alnerio.aclient.smart.ui.util.AlwaysMarqueeTextView;
import com.alnerio.aclient.smart.ui.util.Screen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Film_TimeActivity extends MActivity {

    /* Main Page */
    private Button back_button;
    private Gallery gallery;
    private TextView film_inf;
    private TextView film_Schedule;

    /* Inflate View Xml Layout */
    private LayoutInflater mInflater;

    private ImageAdapter simpleAdapter;
    private List<MovieBean> movieDatas;

    /**
     * Pixel size read once in onCreate; getBlankSpaceHight derives every poster and sampling size
     * from the height.
     */
    private int screen_height = 0;
    private int screent_width = 0;
    private Handler handler;
    /**
     * Movie currently selected in the gallery; the info and schedule links act on it.
     */
    private MovieBean tempMovieBean;

    /**
     * Half-width of the window of positions whose posters stay decoded; -1 means not yet computed,
     * and the first selection fills it in.
     */
    private int item_count = -1;

    /**
     * Cleared when a detail screen is opened and set again only on a RESULT_OK return, so repeated
     * gallery taps cannot stack several detail screens.
     */
    private boolean isOnClick = true;
    private boolean isFinish = false;
    /**
     * Becomes true once the movie list has arrived; the back, coming and cinema buttons do nothing
     * or show a toast until then.
     */
    private boolean move_load_finish = false;
    private View main_page_view;
    private View cinema_layout_View;

    /* Cinema Page */
    private Film_Cinema film_Cinema;

    private View progressbar;

    private LoadMoveInf loadMoveInf_Listener;

    /**
     * "ALL" means the whole list was requested; any other value is a single movie id from the
     * launching intent, whose info screen opens as soon as data arrives.
     */
    private String moveId = "ALL";

    /**
     * Static, so its value is shared by all instances of this activity and outlives any one of
     * them.
     */
    public static int back = 0; // 当back == 0 # back退出整个ACTIVITY back == 1 # 返回到mainview

    // back == 2 #back 返回 smiinfview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = this.getIntent().getExtras();
        // Module URL is stored in the static Film_Set.url, so other screens reading that field see
        // the value from the latest launch.
        Film_Set.url = bundle.getString("module_url");
        String workCityId = bundle.getString("work_cityid");
        Log.e("workCityId", "workCityId: " + workCityId);
        // The movie id extra is optional; without it moveId keeps its "ALL" default.
        if (bundle.containsKey("movieid")) {
            moveId = bundle.getString("movieid");
        }
        Log.e("moveId", "moveId: " + moveId);
        setContentView(R.layout.film_main);

        mInflater = LayoutInflater.from(this);
        cinema_layout_View = findViewById(R.id.cinema_layout);
        main_page_view = findViewById(R.id.main_page_layout);
        // The cinema page uses both layouts, so it can switch between the main page and its own
        // view.
        film_Cinema = new Film_Cinema(cinema_layout_View, main_page_view,
                mInflater);
        film_Cinema.setContent(this);
        film_Cinema.setHandle(handler);

        // Screen size is read before the gallery adapter is built, because the adapter constructor
        // sizes its items from screen_height.
        screen_height = (int) Screen.getInstance(this).getScreenHeight();
        screent_width = (int) Screen.getInstance(this).getScreenWidth();

        // 左上角退出按钮
        progressbar = main_page_view.findViewById(R.id.progressbar);
        back_button = (Button) main_page_view.findViewById(R.id.back_bt);
        // Ignored until loading finishes, so the activity cannot be closed while the list is still
        // being fetched.
        back_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (move_load_finish) {
                    finish();
                }
            }
        });

        // 查看即将上映电影
        View coming_button_View = main_page_view
                .findViewById(R.id.coming_move_bt_part);
        // The coming-movies area and its button both get the same handler, so a tap anywhere in
        // the area works.
        coming_button_View.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (move_load_finish) {
                    Intent coming_intent = new Intent(Film_TimeActivity.this,
                            Film_Advance_Activity.class);
                    startActivity(coming_intent);
                } else {
                    Toast.makeText(Film_TimeActivity.this,
                            R.string.film_inf_load, Toast.LENGTH_LONG).show();
                }

            }
        });

        Button coming_button = (Button) main_page_view
                .findViewById(R.id.coming_move_bt);
        coming_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (move_load_finish) {
                    Intent coming_intent = new Intent(Film_TimeActivity.this,
                            Film_Advance_Activity.class);

                    startActivity(coming_intent);
                } else {
                    Toast.makeText(Film_TimeActivity.this,
                            R.string.film_inf_load, Toast.LENGTH_LONG).show();
                }

            }
        });

        // 查看影院
        View cinema_bt_View = main_page_view.findViewById(R.id.cinema_bt_part);
        // Like the coming-movies pair, the cinema area and its button share the same action: show
        // the cinema page and fill it with every cinema MoviesMgr holds.
        cinema_bt_View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (move_load_finish) {
                    film_Cinema.setShow();
                    film_Cinema.setData(MoviesMgr.getInstance()
                            .getAllCinemaInfos());
                } else {
                    Toast.makeText(Film_TimeActivity.this,
                            R.string.film_inf_load, Toast.LENGTH_LONG).show();
                }
            }
        });

        Button cinema_bt_button = (Button) main_page_view
                .findViewById(R.id.cinema_bt);
        cinema_bt_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (move_load_finish) {
                    film_Cinema.setShow();
                    film_Cinema.setData(MoviesMgr.getInstance()
                            .getAllCinemaInfos());
                } else {
                    Toast.makeText(Film_TimeActivity.this,
                            R.string.film_inf_load, Toast.LENGTH_LONG).show();
                }
            }
        });

        // 定义首页Gallery
        gallery = (Gallery) main_page_view.findViewById(R.id.gallery);

        simpleAdapter = new ImageAdapter(this);

        gallery.setAdapter(simpleAdapter);

        registerForContextMenu(gallery);

        gallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Guarded by isOnClick, so taps are ignored while a detail screen opened from here
                // has not yet returned RESULT_OK.
                if (movieDatas != null && position < movieDatas.size()
                        && isOnClick) {
                    tempMovieBean = movieDatas.get(position);
                    if (tempMovieBean != null)
                        transPortIntent(tempMovieBean, 1);
                }
            }
        });

        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

                if (!isFinish) {

                    // item_count is computed once as (screen width / poster width + 2) / 2, at
                    // least 3; e.g. screen 480x800 gives poster width 274, so (1 + 2) / 2 = 1,
                    // raised to 3.
                    if (item_count < 0) {
                        item_count = ((screent_width
                                / getImageScalWidth() + 2) / 2);
                        if (item_count < 3) {
                            item_count = 3;
                        }
                    }

                    // Posters are freed only when the full list is shown; with a single requested
                    // movie they are only reloaded.
                    if ((moveId).equals("ALL")) {
                        recycleBitmap(position - item_count, position
                                + item_count);
                    }

                    // Decodes the posters in the window around the current position; the window
                    // end is exclusive, so position 10 with item_count 3 loads 7 to 12.
                    reLoadImage(position - item_count, position + item_count);

                    if (movieDatas != null && position < movieDatas.size()) {
                        tempMovieBean = movieDatas.get(position);
                        if (tempMovieBean != null)
                            reSetFilmData(tempMovieBean);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selection callbacks, and the bitmap work they trigger, are held back during a fling
        // until the gallery settles.
        gallery.setCallbackDuringFling(false);

        film_inf = (TextView) main_page_view.findViewById(R.id.film_inf);

        // The two links are styled as underlined orange HTML text with a ">>" prefix.
        Spanned text_inf = Html.fromHtml("<u> <font color='#FF9118'> >>  "
                + getString(R.string.film_inf_title) + "</font></u>");
        film_inf.setText(text_inf);

        film_inf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the info screen with flag 0; the schedule link and gallery taps use flag
                // 1.
                transPortIntent(tempMovieBean, 0);
            }
        });

        film_Schedule = (TextView) main_page_view
                .findViewById(R.id.film_Schedule);

        Spanned text_Schedule = Html
                .fromHtml("<u> <font color='#FF9118'> >>  "
                        + getString(R.string.film_Schedule_title)
                        + "</font></u>");
        film_Schedule.setText(text_Schedule);

        film_Schedule.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tempMovieBean != null)
                    transPortIntent(tempMovieBean, 1);
            }

        });

        // 注册网络响应机制
        if (loadMoveInf_Listener == null)
            loadMoveInf_Listener = new LoadMoveInf();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                int action = msg.what;
            }
        };

        WirelessMgr.getInstance().addListener(loadMoveInf_Listener);

        // For "ALL" the load is asked with a null movie id; otherwise the requested id is passed
        // on.
        if (moveId.equals("ALL"))
            MoviesMgr.getInstance().loadMovieInfos(workCityId, Film_Set.url,
                    null);
        else
            MoviesMgr.getInstance().loadMovieInfos(workCityId, Film_Set.url,
                    moveId);
    }

    /**
     * Frees poster bitmaps for indices below start and from end upward, keeping start..end-1. E.g.
     * start 7 and end 13 on a 20-item list free 0..6 and 13..19. A negative start frees nothing
     * below, and a start beyond the list frees everything.
     */
    private void recycleBitmap(int start, int end) {

        int currentDataSize;

        if (movieDatas != null && movieDatas.size() > 0) {

            // Clamping to the list size keeps the first loop inside the list when the window has
            // moved past the end.
            if (start < movieDatas.size())
                currentDataSize = start;
            else
                currentDataSize = movieDatas.size();

            for (int i = 0; i < currentDataSize; i++) {

                MovieBean tempMovieBean = movieDatas.get(i);
                Bitmap temp_Movie_Image = tempMovieBean.getImage();

                // A bitmap may already be recycled, so it is checked before recycle is called.
                if (temp_Movie_Image != null && !temp_Movie_Image.isRecycled()) {
                    temp_Movie_Image.recycle();
                }

                // The bean's image is cleared so the adapter shows the default poster and
                // reLoadImage decodes the file again later.
                tempMovieBean.setImage(null);

                if (simpleAdapter != null)
                    simpleAdapter.notifyDataSetChanged();

            }

            currentDataSize = movieDatas.size();

            // When end is at or beyond the list size this loop does not run.
            for (int i = end; i < currentDataSize; i++) {
                MovieBean tempMovieBean = movieDatas.get(i);
                Bitmap temp_Movie_Image = tempMovieBean.getImage();

                if (temp_Movie_Image != null && !temp_Movie_Image.isRecycled()) {
                    temp_Movie_Image.recycle();
                }

                tempMovieBean.setImage(null);

                if (simpleAdapter != null)
                    simpleAdapter.notifyDataSetChanged();

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the listener means WirelessMgr no longer delivers movie callbacks to this
        // activity after it is destroyed.
        if (loadMoveInf_Listener != null)
            WirelessMgr.getInstance().removeListener(loadMoveInf_Listener);

        gallery.setVisibility(View.GONE);
    }

    /**
     * Decodes posters for indices start..end-1, clamped to 0..size. Only beans without an image
     * are decoded, so calling it again for the same window does no file work. Expects movieDatas
     * to be set, which holds once the gallery has items to select.
     */
    private void reLoadImage(int start, int end) {

        int current_start;
        int current_end;

        if (start < 0) {
            current_start = 0;
        } else {
            current_start = start;
        }

        if (end > movieDatas.size()) {
            current_end = movieDatas.size();
        } else {
            current_end = end;
        }

        for (int i = current_start; i < current_end; i++) {
            MovieBean tempMovieBean = movieDatas.get(i);

            if (tempMovieBean.getImage() == null) {

                String localUrl = tempMovieBean.getLocalImageUrl();

                Bitmap tempBitmap = getImage(localUrl);

                // A missing or undecodable file leaves the bean without an image, so the default
                // poster stays and a later selection tries again.
                if (tempBitmap != null) {
                    tempMovieBean.setImage(tempBitmap);
                    simpleAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Only the back key is handled and consumed; every other key returns false without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean is_On_Key_Down = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The static back value picks the action: 0 or any unknown value closes the activity,
            // 1 hides the cinema page, 2 hides its child view.
            if (back == 0) {
                finish();
            } else if (back == 1) {
                film_Cinema.hide();
            } else if (back == 2) {
                film_Cinema.hideChild();
            } else {
                finish();
            }

            is_On_Key_Down = true;

        }

        return is_On_Key_Down;
    }

    /**
     * Checks the tempMovieBean field rather than the bean argument, so nothing opens until a movie
     * has been selected. The "" prefixes turn the extras into strings, and a null name or id is
     * sent as "null".
     */
    private void transPortIntent(MovieBean bean, int isMoveInf) {

        if (tempMovieBean != null) {
            isOnClick = false;

            Intent intent = new Intent(Film_TimeActivity.this,
                    Film_Inf_Activity.class);

            intent.putExtra("film_name", "" + bean.getMovieName());
            intent.putExtra("film_id", "" + bean.getMovieId());
            intent.putExtra("is_film_inf", "" + isMoveInf);

            // Request code 0 is not checked in onActivityResult; only the result code is read.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On RESULT_OK taps are enabled again, the progress bar is hidden and moveId goes back to
        // "ALL", so later selections recycle posters like the full list does. Any other result
        // code changes nothing.
        switch (resultCode) {

        case RESULT_OK:
            isOnClick = true;
            progressbar.setVisibility(View.GONE);
            moveId = "ALL";
            break;

        default:
            break;

        }
    }

    /**
     * Posters use a 3:4 width-to-height ratio; a 166 px height gives 166 * 3 / 4 = 124 px.
     */
    private int getImageScalWidth() {
        return getImageScalHeight() * 3 / 4;
    }

    /**
     * The poster takes two thirds of the free height; e.g. 250 * 2 / 3 = 166.
     */
    private int getImageScalHeight() {
        return getBlankSpaceHight() * 2 / 3;
    }

    /**
     * Free height is the screen height minus a fixed margin for each height band: 0 below 150,
     * minus 210 below 330, minus 230 below 490, else minus 250; e.g. 480 gives 250.
     */
    private int getBlankSpaceHight() {
        int blankSpaceHight;

        if (screen_height < 150) {
            blankSpaceHight = 0;
        } else if (screen_height < 330) {
            blankSpaceHight = screen_height - 210;
        } else if (screen_height < 490) {
            blankSpaceHight = screen_height - 230;
        } else
            blankSpaceHight = screen_height - 250;

        return blankSpaceHight;
    }

    /**
     * Fills the detail panel from the bean. A null bean hides the open button and both links.
     */
    private void reSetFilmData(MovieBean bean) {

        Button button_Open = (Button) main_page_view
                .findViewById(R.id.open_button);

        if (bean != null) {

            AlwaysMarqueeTextView move_name = (AlwaysMarqueeTextView) main_page_view
                    .findViewById(R.id.move_name);

            // Name and score are drawn as orange HTML text, with 分 after the score.
            Spanned text = Html.fromHtml("<font size='18' color='#FF9118'>"
                    + bean.getMovieName() + "  " + bean.getScore()
                    + "分</font>");
            move_name.setText(text);

            TextView move_director = (TextView) main_page_view
                    .findViewById(R.id.move_director);
            move_director.setText(getString(R.string.film_director)
                    + bean.getDirector());

            TextView move_protagonist = (TextView) main_page_view
                    .findViewById(R.id.move_protagonist);
            move_protagonist.setText(getString(R.string.film_protagonist)
                    + bean.getPerformers());

            TextView move_type = (TextView) main_page_view
                    .findViewById(R.id.move_type);
            move_type.setText(getString(R.string.film_type)
                    + bean.getCategory());

            TextView move_last_time = (TextView) main_page_view
                    .findViewById(R.id.move_last_time);
            move_last_time.setText(getString(R.string.film_last_time)
                    + bean.getDuration() + " 分钟");

            String datat_time;

            // A new formatter is made on each call; "MM-dd E" with the Chinese locale shows
            // month-day and a Chinese weekday name.
            SimpleDateFormat simple_Date_Format = new SimpleDateFormat(
                    "MM-dd E", Locale.CHINESE);

            // Without a start date the start-time label keeps the text of the previously selected
            // movie.
            if (bean.getStartDate() != null) {

                datat_time = simple_Date_Format.format(bean.getStartDate());

                TextView move_start_time = (TextView) findViewById(R.id.move_start_time);
                move_start_time.setText(getString(R.string.film_start_time)
                        + datat_time);
            }

            film_inf.setVisibility(View.VISIBLE);
            film_Schedule.setVisibility(View.VISIBLE);

            final String videoUrl = bean.getSampleVideoUrl();

            // The trailer button shows only when the URL is non-blank; otherwise it stays
            // INVISIBLE and keeps its layout space.
            if (videoUrl == null || videoUrl.trim().equals("")) {
                button_Open.setVisibility(View.INVISIBLE);
            } else {
                button_Open.setVisibility(View.VISIBLE);
                button_Open.setVisibility(View.VISIBLE);

                // The listener uses the final videoUrl of this bean, and each selection replaces
                // the previous listener.
                button_Open.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Film_TimeActivity.this,
                                Film_VideoPlayerActivity.class);

                        intent.putExtra("url", "" + videoUrl);
                        startActivity(intent);
                    }
                });
            }

        } else {

            button_Open.setVisibility(View.INVISIBLE);
            film_inf.setVisibility(View.INVISIBLE);
            film_Schedule.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Opens the info screen for a movie id from the launching intent; the name is sent empty and
     * the flag is 0.
     */
    private void transToFilmInf(String moveId) {

        Intent intent = new Intent(Film_TimeActivity.this,
                Film_Inf_Activity.class);

        intent.putExtra("film_name", "");
        intent.putExtra("film_id", "" + moveId);
        intent.putExtra("is_film_inf", "" + 0);

        startActivityForResult(intent, 0);

    }

    /**
     * Supplies one poster per movie in movieDatas. An image that is missing or was freed by
     * recycleBitmap is replaced by the default poster, so each item still draws.
     */
    private class ImageAdapter extends BaseAdapter {

        int mGalleryItemBackground;
        private Context mContext;
        private int show_image_hight = 0;
        private int show_image_width = 0;
        /**
         * Decoded once here and shared by every item that has no image of its own; it is never
         * recycled.
         */
        private Bitmap deaflut_Image;

        public ImageAdapter(Context c) {

            getResources().getDrawable(R.drawable.green_background);

            deaflut_Image = BitmapFactory.decodeResource(getResources(),
                    R.drawable.default_movie_post);

            mContext = c;
            // Item background comes from the first attribute of the Gallery styleable, read and
            // then released through recycle.
            TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();

            // show_image_hight always starts at 0, so this branch always runs and takes the size
            // from the screen-based helpers.
            if (show_image_hight < 50) {
                show_image_hight = getImageScalHeight();
                show_image_width = getImageScalWidth();
            }
        }

        public int getCount() {
            return movieDatas != null ? movieDatas.size() : 0;
        }

        public MovieBean getItem(int position) {
            return (movieDatas != null && position < movieDatas.size()) ? movieDatas
                    .get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View tempView = null;
            ImageView imageView;

            // New views are ImageViews sized to the poster and stretched with FIT_XY; recycled
            // views keep that setup and only get a new bitmap.
            if (convertView == null) {

                imageView = new ImageView(mContext);
                tempView = imageView;

                imageView.setLayoutParams(new Gallery.LayoutParams(
                        show_image_width, show_image_hight));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundResource(mGalleryItemBackground);

            } else {
                tempView = convertView;
            }

            MovieBean tempMovieBean = getItem(position);

            if (tempMovieBean != null) {
                Bitmap temp_Movie_Image = tempMovieBean.getImage();
                if (temp_Movie_Image != null) {
                    ((ImageView) tempView).setImageBitmap(temp_Movie_Image);
                } else {
                    ((ImageView) tempView).setImageBitmap(deaflut_Image);
                }
            }

            return tempView;
        }

    }

    /**
     * Decodes a local poster file with a sample size picked from the poster width; e.g. width 124
     * falls in the below-150 band and uses 3, giving a third of each side. For widths of 205 or
     * more the sample size keeps its default, which BitmapFactory treats as 1. Returns null if the
     * file is missing or decoding throws, since the exception is caught and dropped. It is
     * synchronized on the activity, so only one decode runs at a time.
     */
    public synchronized Bitmap getImage(String filePath) {

        Bitmap tempBitmap = null;

        try {
            Options options = new Options();
            int image_width = getImageScalWidth();

            if (image_width < 70) {
                options.inSampleSize = 5;
            } else if (image_width < 100) {
                options.inSampleSize = 4;
            } else if (image_width < 150) {
                options.inSampleSize = 3;
            } else if (image_width < 175) {
                options.inSampleSize = 2;
            } else if (image_width < 205) {
                options.inSampleSize = 1;
            }

            File file = new File(filePath);

            if (file.exists()) {
                tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                        options);
            }

        } catch (Exception e) {
        }

        return tempBitmap;
    }

    /*
     * 网络监听器
     */
    private class LoadMoveInf extends WirelessMgrEvent {
        @Override
        public void OnMovieInfoReady(List<MovieBean> list) {

            // The list from MoviesMgr is used as it is, without a copy, as the adapter's data.
            movieDatas = list;

            // When a single movie was requested, its info screen opens at once with the progress
            // bar showing; onActivityResult hides it again on RESULT_OK.
            if (!moveId.equals("ALL")) {
                progressbar.setVisibility(View.VISIBLE);
                transToFilmInf(moveId);
            } else
                progressbar.setVisibility(View.GONE);

            if (simpleAdapter != null && movieDatas != null
                    && movieDatas.size() > 0) {
                // Selecting position 1 fires onItemSelected, which loads the first window of
                // posters and fills the detail panel.
                gallery.setSelection(1);
                simpleAdapter.notifyDataSetChanged();
            }

            // Set last, so the buttons gated on it stay off until the list and gallery are in
            // place.
            move_load_finish = true;
        }

        @Override
        public void OnMovieImageReady(MovieBean bean) {
            // Only redraws the gallery; the bean argument is not used here.
            if (simpleAdapter != null) {
                simpleAdapter.notifyDataSetChanged();
            }
        }
    }

}
