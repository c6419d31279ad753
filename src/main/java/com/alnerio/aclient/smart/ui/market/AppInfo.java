/*
 * Fills an app detail view for one ApplicationBean with its name, version, size, price, icon, star
 * rating, a collapsible description, two screenshots in a Gallery and an install button.
 * setItemData stores the item, scrolls up, empties the gallery and calls dataChange; refresh
 * reruns dataChange for the same item. Screenshots load in an AsyncTask, and the UI thread shares
 * appItem and bitmaps with its callback: results for an item no longer shown are recycled, and the
 * old screenshot list is recycled when a new one replaces it. A share button opens an SMS composer
 * with recommendation text.
 */
package com.alnerio.aclient.smart.ui.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.util.AsyncImageLoader;
import com.alnerio.aclient.smart.util.AsyncImageLoader.ImageCallback;
import com.alnerio.aclient.smart.util.FileUtils;
import com.alnerio.aclient.smart.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInfo {
    private ApplicationBean appItem;
    private View parentView;
    private AsyncImageLoader myloader;
    private Context mContext;
    private GalleryAdapter mAdapter;
    private Gallery mGallery;
    private Button btnmore;
    private Button btnInstall;
    /**
     * True while the description is shown cut short; dataChange resets it for each item.
     */
    private boolean flag = true;
    private TextView tvmsg;
    private ScrollView scmarket;

    /**
     * The screenshots the adapter currently shows; recycled when a later load replaces them.
     */
    private List<Bitmap> bitmaps;

    public AppInfo(Context ct, AsyncImageLoader loader, View infoview) {
        mContext = ct;
        myloader = loader;
        parentView = infoview;
        btnmore = (Button) infoview.findViewById(R.id.btnmore);
        btnInstall = (Button) infoview.findViewById(R.id.btniinstall);
        tvmsg = (TextView) infoview.findViewById(R.id.tvappmsg);
        scmarket = (ScrollView) infoview.findViewById(R.id.scmarket);
        mGallery = (Gallery) infoview.findViewById(R.id.migallery);
        mAdapter = new GalleryAdapter(mContext);
        mGallery.setAdapter(mAdapter);

        // Opens an SMS composer with no recipient. The body is the config's recommendation text
        // when it is set and non-empty, and otherwise the main_share string. Any exception, such
        // as no app handling the intent, is swallowed.
        infoview.findViewById(R.id.btnmsend).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Uri smsUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    String msg = mContext.getString(R.string.main_share);
                    SuperConfig config = MaintainMgr.getSuperConfig();
                    if (config != null && !TextUtils.isEmpty(config.getRecommendInfo())) {
                        msg = config.getRecommendInfo();
                    }
                    intent.putExtra("sms_body", msg);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    public void setItemData(ApplicationBean item) {
        appItem = item;
        scmarket.scrollTo(1, 1);
        // Empties the gallery so the previous app's screenshots do not show while the new ones
        // download.
        mAdapter.setData(null);
        dataChange();
    }

    public void refresh() {
        dataChange();
    }

    private void dataChange() {
        // Does nothing until an item has been set.
        if (appItem != null) {
            ((TextView) parentView.findViewById(R.id.tviappname)).setText(appItem.getName());
            ((TextView) parentView.findViewById(R.id.tviversion)).setText("版本:" + appItem.getVersion());
            ((TextView) parentView.findViewById(R.id.tvisize)).setText("大小:" + appItem.getSize());
            btnmore.setText("阅读全文");
            flag = true;
            tvmsg.setText("");
            float price = appItem.getPrice();
            // A positive price shows the number; zero or a negative price shows the free label.
            if (price > 0) {
                ((TextView) parentView.findViewById(R.id.tviprice)).setText("价格:" + price);
            } else {
                ((TextView) parentView.findViewById(R.id.tviprice)).setText("价格:免费");
            }
            
            Bitmap bm = myloader.loadDrawable(appItem.getServerIconUrl(), new ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        ((ImageView) parentView.findViewById(R.id.ivicons))
                                .setImageBitmap(imageDrawable);
                    }
                }
            });
            // When loadDrawable returns null the default icon is set here, and the callback sets
            // the real icon if it later delivers a non-null bitmap.
            if (bm == null) {
                // 设置默认图片
                ((ImageView) parentView.findViewById(R.id.ivicons))
                        .setImageResource(R.drawable.tmp_icon);
            } else {
                ((ImageView) parentView.findViewById(R.id.ivicons)).setImageBitmap(bm);
            }
            ((RatingBar) parentView.findViewById(R.id.rbistars)).setRating(appItem.getScore() / 20f);
            final String msg = appItem.getDescription();
            if (!TextUtils.isEmpty(msg) && msg.length() > 30) {
                btnmore.setVisibility(View.VISIBLE);
                tvmsg.setText(msg.substring(0, 29) + "...");
                // Replaced on every dataChange, so each listener toggles the msg captured for the
                // current item.
                btnmore.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            btnmore.setText("收起全文");
                            tvmsg.setText(msg);
                            flag = false;
                        } else {
                            tvmsg.setText(msg.substring(0, 29) + "...");
                            flag = true;
                            btnmore.setText("阅读全文");
                        }

                    }
                });
            } else {
                if (!TextUtils.isEmpty(msg))
                    tvmsg.setText(msg);

                btnmore.setVisibility(View.GONE);
            }

            setGalleryByURL(appItem);
            // An installed package gets a disabled button; otherwise a click starts the download
            // only when getSDCardFreeSpace reports more than 1024, and shows a toast when it does
            // not.
            if (AppUtil.isPkgInstalled(mContext, appItem.getAppPackage())) {
                btnInstall.setEnabled(false);
                btnInstall.setText("已安装");
            } else {
                btnInstall.setEnabled(true);
                btnInstall.setText("安装");
                btnInstall.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ((new FileUtils()).getSDCardFreeSpace() > 1024) {
                            btnInstall.setEnabled(false);
                            btnInstall.setText("下载中...");
                            WirelessApp.getInstance().downloadAndInstallApps(
                                    Collections.singletonList(appItem));
                            // The name is added only when absent, so initlist holds no duplicates.
                            if (!MarketActivity.initlist.contains(appItem.getName())) {
                                MarketActivity.initlist.add(appItem.getName());
                            }
                        } else {
                            Toast.makeText(mContext, "SD不可用，或空间不足！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }

    }

    /**
     * Fetches the two screenshot images off the UI thread. The list always holds two entries, and
     * either may be null when a fetch fails; getView draws nothing for those.
     */
    private void setGalleryByURL(final ApplicationBean appBean) {
        new AsyncTask<ApplicationBean, Void, List<Bitmap>>() {

            @Override
            protected List<Bitmap> doInBackground(ApplicationBean... params) {
                Bitmap bm1 = ImageUtil.getImageFromSever(params[0].getServerImageUrl1());
                Bitmap bm2 = ImageUtil.getImageFromSever(params[0].getServerImageUrl2());
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                bitmaps.add(bm1);
                bitmaps.add(bm2);
                return bitmaps;
            }

            @Override
            protected void onPostExecute(List<Bitmap> result) {
                // Identity check: if another item was set while the task ran, the result is stale,
                // so its bitmaps are recycled and dropped.
                if (appBean != appItem) {
                    doOnDestroy(result);
                    return;
                }
                if (result != null && result.size() > 0) {
                    // The old list is recycled before the new one is swapped in; getView skips
                    // recycled bitmaps, so a redraw in between draws nothing instead of a freed
                    // image.
                    List<Bitmap> tmp = bitmaps;
                    if (tmp != null) {
                        doOnDestroy(tmp);
                    }
                    bitmaps = result;
                    mAdapter.setData(bitmaps);
                }
            }

        }.execute(appBean);
    }

    public class GalleryAdapter extends BaseAdapter {

        private Context mContext;
        private List<Bitmap> gmaps;

        public GalleryAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * A null list means zero items; setItemData uses this to empty the gallery.
         */
        public void setData(List<Bitmap> result) {
            gmaps = result;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gmaps != null ? gmaps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return gmaps != null ? gmaps.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ImageView itself is the item view, and its holder is kept in the tag so reused
            // views skip creation.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.ivIcon = new ImageView(mContext);
                convertView = holder.ivIcon;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Bitmap bm = gmaps.get(position);
            holder.ivIcon.setLayoutParams(new Gallery.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Null or recycled bitmaps clear the image, because drawing a recycled bitmap throws.
            if (bm != null && !bm.isRecycled()) {
                holder.ivIcon.setImageBitmap(gmaps.get(position));
            } else {
                holder.ivIcon.setImageDrawable(null);
            }
            holder.ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.ivIcon.setPadding(1, 1, 1, 1);
            return convertView;
        }

        class ViewHolder {
            ImageView ivIcon;
        };

    }

    /**
     * Recycles each bitmap in tmp that is non-null and not already recycled; a null list is
     * ignored.
     */
    public void doOnDestroy(List<Bitmap> tmp) {
        if (tmp != null) {
            for (Bitmap bm : tmp) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }

}
