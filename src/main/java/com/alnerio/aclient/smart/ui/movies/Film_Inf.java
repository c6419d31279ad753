/*
 * Fills a movie detail view from a MovieBean: a coloured HTML score line, the director, up to two
 * lead performers, the duration, the description, an optional review and the poster. The poster
 * comes from the bean's bitmap if set; otherwise from a local file, which is then stored on the
 * bean; otherwise it is downloaded on a background thread and posted back.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.movies.MovieBean;
import com.alnerio.aclient.smart.util.ImageUtil;

public class Film_Inf
{
	private Activity currentActivity;

	public Film_Inf(Activity currentActivity)
	{
		this.currentActivity = currentActivity;
	}

	/**
	 * The Handler made for the download binds to the calling thread's Looper, so call this from
	 * the main thread.
	 */
	public void reSetFilmData(View view, MovieBean bean)
	{
		((TextView) view.findViewById(R.id.pingfen))
				.setText(Html.fromHtml("<font size='18' color='#084356'>"
						+ currentActivity.getString(R.string.film_pingfen)
						+ "</font><font size='15' color='#FF9118'>"
						+ "   " + bean.getScore()
						+ currentActivity.getString(R.string.film_inf_score)
						+ "</font>"));
		((TextView) view.findViewById(R.id.director))
				.setText(currentActivity.getString(R.string.film_director)
						+ bean.getDirector());
		// The performers string is split on "/": "A/B/C" shows A and B and drops C, and a string
		// with no slash fills only leading_role1.
		String[] performers = bean.getPerformers().split("/");
		if (performers != null)
		{
			if (performers.length > 0)
			{
				((TextView) view.findViewById(R.id.leading_role1))
						.setText(currentActivity
								.getString(R.string.film_protagonist)
								+ performers[0]);
			}
			if (performers.length > 1)
			{
				((TextView) view.findViewById(R.id.leading_role2))
						.setText(currentActivity
								.getString(R.string.film_protagonist)
								+ performers[1]);
			}
		}
		((TextView) view.findViewById(R.id.timer))
				.setText(currentActivity.getString(R.string.film_last_time)
						+ bean.getDuration()
						+ currentActivity
								.getString(R.string.film_inf_time));
		((TextView) view.findViewById(R.id.message_inf)).setText(""
				+ bean.getDescription());

		/**
		 * 影评信息读取
		 */
		if (bean.getComment() == null || "".endsWith(bean.getComment().trim()))
		{
			((TextView) view.findViewById(R.id.comment_text))
					.setVisibility(View.GONE);
		} else
		{
			((TextView) view.findViewById(R.id.comment_text)).setText(Html
					.fromHtml("<font color='#123456'>"
							+ currentActivity.getString(R.string.film_review)
							+ "</font>" + bean.getComment()));
		}

		/**
		 * 电影海报图片快速显示
		 * */
		ImageView imageView = (ImageView) view
				.findViewById(R.id.move_inf_image);

		// Poster order: the bitmap already on the bean, then the local file path, then the server
		// URL.
		if (bean.getImage() != null)
			imageView.setImageBitmap(bean.getImage());
		else
		{
			if (bean.getLocalImageUrl() != null
					&& !"".equals(bean.getLocalImageUrl().trim()))
			{
				Bitmap tempBitmap = ImageUtil.getLocalBitmap(bean
						.getLocalImageUrl());
				if (tempBitmap != null)
				{
					// Storing the bitmap on the bean lets the next call use the first branch
					// without reading the file again.
					bean.setImage(tempBitmap);
					imageView.setImageBitmap(tempBitmap);
				}
			} else
			{
				// The server URL is skipped when blank or the literal text "null" (in any case). A
				// downloaded bitmap is only set on the view and is not stored on the bean.
				final String image_url = bean.getServerImageUrl();
				if (image_url != null && !"".equals(image_url.trim())
						&& !"null".equalsIgnoreCase(image_url.trim()))
				{
					// Downloaded on its own thread; only the bitmap is posted to the main thread.
					final Handler handle = new Handler();
					new Thread()
					{
						public void run()
						{
							final Bitmap tImage = ImageUtil
									.getHttpBitmap(image_url);
							// A failed download leaves the ImageView unchanged.
							if (tImage != null)
							{
								handle.post(new Runnable()
								{
									public void run()
									{
										imageView.setImageBitmap(tImage);
									}
								});
							}
						};
					}.start();
				}
			}
		}
	}
}
