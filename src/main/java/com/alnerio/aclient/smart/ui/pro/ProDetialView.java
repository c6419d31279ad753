/*
 * Shows one ProSubItem in a full-screen translucent dialog: a title, an optional header picture,
 * then a body built from its content as text blocks and inline images. The contentGen counter goes
 * up on each setData and each dismiss. Image callbacks capture it when the request is made and
 * drop bitmaps that arrive after it has changed, so a reused dialog never receives pictures for
 * earlier content. setLoader must come before setData whenever there is an image URL, because
 * aLoader is used without a null check. Tapping an inline image opens a second dialog, created
 * once, that shows the bitmap enlarged.
 */
package com.alnerio.aclient.smart.ui.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.util.ViewOnThouchListener;
import com.alnerio.aclient.smart.util.AsyncImageLoader;
import com.alnerio.aclient.smart.util.FunctionUtil;

public class ProDetialView extends Dialog {

    /**
     * Shared by every body text view: full width, height wrapping the text.
     */
    ViewGroup.LayoutParams lparams;
    Context mContext;
    private TextView tvTitle;
    private ImageView ivpic;
    private LinearLayout layout;
    AsyncImageLoader aLoader;
    Dialog picDialog;
    /**
     * Generation of the content now shown, compared against the value each pending image callback
     * captured.
     */
    private int contentGen;

    public ProDetialView(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        LayoutInflater inflater;

        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inflater = LayoutInflater.from(mContext);

        View mView = inflater.inflate(R.layout.procedure_detial, null);
        layout = (LinearLayout) mView.findViewById(R.id.layout);
        tvTitle = (TextView) mView.findViewById(R.id.tvpdtitle);
        ivpic = (ImageView) mView.findViewById(R.id.ivpic);
        mView.findViewById(R.id.btnpdback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mView);
        // Resets the picture, clears the body and bumps the generation, so loads still pending for
        // the closed content are ignored.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ivpic.setImageResource(R.drawable.logo_default);
                layout.removeAllViews();
                contentGen++;
            }
        });
    }

    public void setLoader(AsyncImageLoader loader) {
        aLoader = loader;
    }

    public void setData(ProSubItem psItem) {
        // Clearing and bumping before the null check means setData(null) empties the body and
        // cancels pending images, but keeps the old title and picture.
        layout.removeAllViews();
        contentGen++;
        if (psItem != null) {
            String title = psItem.getTitle();
            tvTitle.setText("" + title);
        } else {
            return;
        }


        String pic = psItem.getImageurl();
        // Once hidden, the header picture only becomes visible again when a later item's bitmap is
        // delivered.
        if (TextUtils.isEmpty(pic)) {
            ivpic.setVisibility(View.GONE);
        } else {
            final int gen = contentGen;
            // The code handles both a bitmap returned at once and one delivered later through the
            // callback.
            Bitmap bit = aLoader.loadDrawable(pic, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    // Drops the bitmap if setData or a dismiss has happened since this request was
                    // made.
                    if (imageDrawable != null && gen == contentGen) {
                        ivpic.setVisibility(View.VISIBLE);
                        ivpic.setImageBitmap(imageDrawable);
                    }
                }
            });
            if (bit != null) {
                ivpic.setVisibility(View.VISIBLE);
                ivpic.setImageBitmap(bit);
            }
        }
        setContent(psItem);
    }

    private void setContent(ProSubItem psItem) {

        String content = psItem.getContent();
        final int gen = contentGen;
        if (!TextUtils.isEmpty(content)) {
            // Pieces are split on "##". Each non-empty piece starting with "http" is an image URL;
            // the others are rendered as HTML text. For example, "Intro##httpPIC$$##Outro" gives a
            // text view, an image loaded from "httpPIC" after the "$$" is removed and changeUrl is
            // applied, and a second text view.
            String[] str = content.split("##");
            for (int i = 0; i < str.length; i++) {
                if (!TextUtils.isEmpty(str[i])) {
                    if (str[i].startsWith("http")) {
                        String imageurl = str[i].replace("$$", "");
                        imageurl = FunctionUtil.changeUrl(imageurl);
                        final ImageView iView = new ImageView(mContext);
                        iView.setTag(imageurl);
                        iView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        final Bitmap bit = aLoader.loadDrawable(imageurl,
                                new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(
                                            final Bitmap imageDrawable, final String imageUrl) {
                                        if (imageDrawable != null && gen == contentGen) {

                                            iView.setImageBitmap(imageDrawable);
                                            iView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    setMapPic(imageDrawable);

                                                }
                                            });
                                            // An image that was not cached is added here, in the
                                            // callback. It therefore appears in the order the
                                            // bitmaps arrive, after any text views already added,
                                            // rather than in content order.
                                            layout.addView(iView);
                                        }
                                    }
                                });
                        // A bitmap returned at once is added right away, so it keeps its place in
                        // content order.
                        if (bit != null) {
                            iView.setImageBitmap(bit);
                            iView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setMapPic(bit);
                                }
                            });
                            layout.addView(iView);
                        }
                    } else {
                        TextView tView = new TextView(mContext);
                        tView.setLayoutParams(lparams);
                        tView.setTextColor(Color.BLACK);
                        tView.setTextSize(18);
                        tView.setText(Html.fromHtml(str[i]));
                        layout.addView(tView);
                    }
                }
            }
        } else {
            // Empty or null content still gets one text view, and the null guard keeps
            // Html.fromHtml from receiving null.
            TextView tView = new TextView(mContext);
            tView.setLayoutParams(lparams);
            tView.setTextColor(Color.BLACK);
            tView.setTextSize(18);
            tView.setText(Html.fromHtml(content == null ? "" : content));
            layout.addView(tView);
        }

    }

    private void setMapPic(Bitmap imageDrawable) {

        // The enlarged-image dialog is built once and reused; later calls only replace its bitmap
        // and touch listener.
        if (picDialog == null) {
            picDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
            View view = View.inflate(mContext, R.layout.pro_image_large, null);

            Button brnButton = (Button) view.findViewById(R.id.btncancle);
            brnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picDialog != null) {
                        picDialog.dismiss();
                    }
                }
            });
            picDialog.setContentView(view);
        }
        ImageView wView = (ImageView) picDialog.findViewById(R.id.ivpic);
        wView.setImageBitmap(imageDrawable);

        // setOnTouchListener replaces the listener from the previous call, so each shown image
        // gets a fresh handler.
        wView.setOnTouchListener(new ViewOnThouchListener(wView));
        // Avoids calling show again while the dialog is already on screen.
        if (!picDialog.isShowing()) {
            picDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog when it is cancelable, which also runs the
        // dismiss listener's reset.
        layout.removeAllViews();
        super.onBackPressed();
    }
}
