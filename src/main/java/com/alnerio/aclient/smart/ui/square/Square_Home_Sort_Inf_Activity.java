/*
 * Shows one listing's detail page, identified by the "id" intent extra. onCreate builds the detail
 * view and an image view, then getModeInf fetches the listing on a background thread and reports
 * back through handler message codes. Code 0 fills the detail view and starts getImages, which
 * downloads each picture in turn into bitmap_vectors. The first image sends code 1, later ones
 * send code 2, and code -1 shows an error and finishes. isDestroy and the lock on this let
 * onDestroy stop downloads and recycle bitmaps while threads may still be running.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnerio.aclient.smart.square.square_bin.DatasMode;
import com.alnerio.aclient.smart.square.square_bin.User;
import com.alnerio.aclient.smart.square.square_json.Json_DatasMode;
import com.alnerio.aclient.smart.util.ImageUtil;
import com.alnerio.aclient.smart.util.Network;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class Square_Home_Sort_Inf_Activity extends BaseActivity {

	private ImageView imageView;

	private Square_Home_Sort_Inf square_Home_Sort_Inf;

	private Square_Home_Sort_Image_Inf square_Home_Sort_Image_Inf;

	private String[] purls = null;

	/**
	 * Set after the first downloaded bitmap, so only that one sends code 1 and later ones send
	 * code 2.
	 */
	private boolean image_ok = false;

	private Vector<Bitmap> bitmap_vectors;

	private DatasMode datasMode;

	private Network network;

	private String id;

	/**
	 * True while the image view is on screen; back_Action then switches back to the detail view
	 * and clears it.
	 */
	private boolean isBack = false;

	/**
	 * Set in onDestroy and read by the handler and by the download loop on another thread.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent tempIntent = getIntent();
		id = tempIntent.getExtras().getString("id");

		square_Home_Sort_Inf = new Square_Home_Sort_Inf(this);
		square_Home_Sort_Image_Inf = new Square_Home_Sort_Image_Inf(this);
		square_Home_Sort_Inf.showCurrentView();
		imageView = square_Home_Sort_Inf.getImageView();

		network = Network.getNetwork(this);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Messages delivered after onDestroy are ignored.
				if (isDestroy) {
					return;
				}
				switch (msg.what) {
				case -1: {

					String error_message = (String) msg.obj;
					Toast.makeText(Square_Home_Sort_Inf_Activity.this,
							error_message, Toast.LENGTH_LONG).show();
					finish();
				}
					break;
				case 0: {
					if (datasMode != null) {
						square_Home_Sort_Inf.resetData(datasMode);
						getImages(datasMode);
					} else {
						Toast.makeText(Square_Home_Sort_Inf_Activity.this,
								"无详情信息", Toast.LENGTH_LONG).show();
						finish();
					}

				}
					break;
				// Reached once, after the first bitmap has been added, so get(0) has an element.
				case 1: {
					imageView
							.setImageBitmap((bitmap_vectors.get(0)));
					if (square_Home_Sort_Image_Inf != null) {
						square_Home_Sort_Image_Inf.notifyDataSetChanged();
					}

					// Before switching views, the image view gets the detail view and one contact
					// line. Mobile comes first if it has more than one character after trimming,
					// then phone, then QQ, then MSN, otherwise a placeholder.
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							square_Home_Sort_Image_Inf
									.setSquare_Home_Sort_Inf(square_Home_Sort_Inf);
							User user_temp = datasMode.getUser();
							if (user_temp != null) {
								String mobile = user_temp.getMobile();
								String phone = user_temp.getPhone();
								if (mobile != null && mobile.trim().length() > 1) {
									square_Home_Sort_Image_Inf.setPhoneInf(
											user_temp.getUser_name(), mobile);
								} else if (phone != null
										&& phone.trim().length() > 1) {
									square_Home_Sort_Image_Inf.setPhoneInf(
											user_temp.getUser_name(), phone);
								} else {
									String qq = user_temp.getQq();
									String msn = user_temp.getMSN();
									if (qq != null && !"".equals(qq.trim())
											&& !"null".equals(qq.trim())) {
										square_Home_Sort_Image_Inf
												.setOtherInf(
														user_temp.getUser_name(),
														"QQ:" + qq);
									} else if (msn != null
											&& !"".equals(msn.trim())
											&& !"null".equals(msn.trim())) {
										square_Home_Sort_Image_Inf
												.setOtherInf(
														user_temp.getUser_name(),
														"MSN:" + msn);
									} else {
										square_Home_Sort_Image_Inf
												.setOtherInf(
														user_temp.getUser_name(),
														"联系方式：暂无");
									}
								}
							}

							isBack = true;
							square_Home_Sort_Image_Inf.showCurrentView();
						}
					});
				}
					break;
				case 2: {
					if (square_Home_Sort_Image_Inf != null) {
						square_Home_Sort_Image_Inf.notifyDataSetChanged();
					}

					break;
				}
				default:
					break;
				}
			}

		};

		// A missing or blank id starts no request, so the page keeps its empty layout.
		if (id != null && !"".equals(id.trim())) {
			getModeInf("http://classifieds.example/android_api_info_detail.jsp?iid=" + id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false, reporting them as unhandled.
		boolean isBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_Action();
			isBack = true;
		}
		return isBack;
	}

	private void back_Action() {
		if (isBack) {
			square_Home_Sort_Inf.showCurrentView();
			isBack = false;
		} else {
			finish();
		}
	}

	private void getImageUrl(String url) throws ClientProtocolException,
			IOException {
		Bitmap tempBitmap = ImageUtil.getImageFromSever(url);
		if (tempBitmap != null) {

			// Sharing this lock with onDestroy means a new bitmap is either added before the
			// vector is cleared and recycled there, or finds the vector null and is recycled here.
			synchronized (this) {
				if (bitmap_vectors != null) {
					bitmap_vectors.add(tempBitmap);

					if (!image_ok) {
						sendMessage(1, null);
						image_ok = true;
					} else {
						sendMessage(2, null);
					}
				} else {
					if (!tempBitmap.isRecycled()) {
						tempBitmap.recycle();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		synchronized (this) {
			if (bitmap_vectors != null) {
				int size = bitmap_vectors.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						Bitmap bitmap = bitmap_vectors.get(i);
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
					bitmap_vectors.clear();
				}
			}
			bitmap_vectors = null;
		}
		datasMode = null;
		square_Home_Sort_Inf = null;
		square_Home_Sort_Image_Inf = null;
		purls = null;
	}

	/**
	 * With no picture URLs, bitmap_vectors stays null and code 1 is never sent.
	 */
	private void getImages(DatasMode temp_mode) {
		purls = temp_mode.getpUrls();
		if (purls != null) {
			final String[] urls = purls;
			bitmap_vectors = new Vector<Bitmap>(purls.length);
			square_Home_Sort_Image_Inf.setImageDatas(bitmap_vectors);
			new Thread() {
				public void run() {
					int size = urls.length;
					// Downloads run one after another, and each entry of urls is rewritten in
					// place by getUrl. A failed download is skipped, and setting isDestroy stops
					// the loop before the next URL.
					for (int i = 0; i < size && !isDestroy; i++) {
						urls[i] = getUrl(urls[i]);
						try {
							getImageUrl("http://classifieds.example/" + urls[i]);
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Strips a leading "//", then "/", then a backslash (each at most once) from strings longer
	 * than 4 characters. It then URL-encodes only the part after the last slash and keeps brackets
	 * literal. For example, "/img/a b[1].jpg" becomes "img/a+b[1].jpg".
	 */
	private String getUrl(String url_1) {
		String url = null;
		if (url_1 != null) {
			url = url_1.trim();
			if (url.length() > 4) {
				if (url.startsWith("//")) {
					url = url.replaceFirst("//", "");
				}
				if (url.startsWith("/")) {
					url = url.replaceFirst("/", "");
				}
				if (url.startsWith("\\")) {
					url = url.replaceFirst("\\\\", "");
				}
			}
		}
		int startIndex = url.lastIndexOf("/") + 1;
		String str = url.substring(startIndex);

		url = url.substring(0, startIndex);
		str = URLEncoder.encode(str).replaceAll("%5B", "[").replaceAll("%5D",
				"]");
		return url + str;
	}

	/**
	 * A null result or a JSONException sends the busy message, and any other exception sends the
	 * network message. All of these use code -1, so the activity finishes.
	 */
	private void getModeInf(final String url) {
		new Thread() {
			public void run() {
				Json_DatasMode json_mode = new Json_DatasMode();
				try {
					// datasMode is written before code 0 is sent, and the handler reads it only on
					// that code.
					datasMode = json_mode.getDatasModeInf(url);
					if (datasMode != null) {
						sendMessage(0, null);
					} else {
						sendMessage(-1, "网络繁忙，请稍后重试!");
					}
				} catch (JSONException e) {
					sendMessage(-1, "网络繁忙，请稍后重试!");
				} catch (Exception e) {
					sendMessage(-1, "网络异常，请设置网络!");
				}

			}
		}.start();
	}

}
