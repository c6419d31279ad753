/*
 * Builds the detail page for one listing from a DatasMode. The constructor inflates a layout with
 * a header bar and a top block. resetData fills the top block's title, price, hit count and date,
 * then appends one inflated label/value row per field into content_container. Contact numbers pass
 * through showPhone and the isSame, isMobiel and isBlank checks, and their rows get dial and SMS
 * buttons when the number is long enough. The owning activity calls showCurrentView to put this
 * view on screen and may set the top picture later through setImageView.
 */
package com.alnerio.aclient.smart.ui.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.square.square_bin.DatasMode;
import com.alnerio.aclient.smart.square.square_bin.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Square_Home_Sort_Inf {

	private Activity currentActivity;

	private View currentView;

	private LayoutInflater mInflater;

	/**
	 * Rows are appended here by setThreeDataItem and setThreeDataLastItem and this class never
	 * clears the container, so rows accumulate across resetData calls.
	 */
	private LinearLayout content_container;

	private View top_content;

	private ImageView imageView;

	/**
	 * Inflating with a null parent gives the root no container layout params; the view is attached
	 * later by setContentView. The header is wired here so its back button works before any data
	 * arrives.
	 */
	public Square_Home_Sort_Inf(Activity currentActivity) {
		super();
		this.currentActivity = currentActivity;
		mInflater = LayoutInflater.from(this.currentActivity);
		currentView = mInflater.inflate(R.layout.square_sort_three_list_page,
				null);

		content_container = (LinearLayout) currentView
				.findViewById(R.id.content_container);

		top_content = currentView.findViewById(R.id.three_top_content);
		imageView = (ImageView) top_content.findViewById(R.id.three_top_pic);
		setTopHead(currentView);
	}

	public void showCurrentView() {
		currentActivity.setContentView(currentView);
	}

	/**
	 * Does nothing when the top picture view was not found in the layout.
	 */
	public void setImageView(Bitmap bm) {
		if (imageView != null) {
			imageView.setImageBitmap(bm);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * The left header button finishes the activity directly, without going through the activity's
	 * own back-key handling.
	 */
	private void setTopHead(View view) {
		View top_Heand_View = view.findViewById(R.id.top_title_head);
		Button back_Button = (Button) top_Heand_View
				.findViewById(R.id.left_button);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				currentActivity.finish();
			}
		});
		TextView titleTextView = (TextView) top_Heand_View
				.findViewById(R.id.head_text);
		titleTextView.setText(R.string.film_inf_title);

		top_Heand_View.findViewById(R.id.head_image).setVisibility(View.GONE);
	}

	/**
	 * Fills the top block, then appends rows in a fixed order: subtitle, price (unless type is
	 * zhjy or null), address, details, then contact rows when a user is present. A missing text
	 * field, whether null, blank or the literal string "null", gets a placeholder row instead of
	 * being skipped.
	 */
	public void resetData(DatasMode temp_mode) {
		final String title = temp_mode.getTitle();
		((TextView) top_content.findViewById(R.id.three_title))
				.setText(title + "");
		final String price = temp_mode.getPrice();
		final String type = temp_mode.getParent_type();
		// A parent type of "zhjy" after trimming hides the top price. Any other type shows the
		// price label plus the price. When the price is null or equals the no-money string, it
		// shows the alternative label plus the raw price instead.
		if (type != null && "zhjy".equals(type.trim())) {
			((TextView) top_content.findViewById(R.id.three_price))
					.setVisibility(View.GONE);
		} else {
			if (price != null
					&& !price.equals(currentActivity.getResources().getString(
							R.string.square_no_money))) {
				((TextView) top_content.findViewById(R.id.three_price))
						.setText(currentActivity.getResources().getString(
								R.string.square_price)
								+ price);
			} else {
				((TextView) top_content.findViewById(R.id.three_price))
						.setText(currentActivity.getResources().getString(
								R.string.square_treatment)
								+ price);
			}
		}
		// The hit count shown is at least 1. For example, "25" shows 25, while "0", "-3", null or
		// "abc" all leave "1" because the parse either fails or gives a non-positive value.
		final String hits = temp_mode.getHits();
		String show_hits = "1";
		try {
			int hitsCount = Integer.parseInt(hits);
			if (hitsCount > 0) {
				show_hits = hitsCount + "";
			} else {
				show_hits = "1";
			}
		} catch (Exception e) {
		}
		((TextView) top_content.findViewById(R.id.three_hites))
				.setText(currentActivity.getResources().getString(
						R.string.square_click_count)
						+ show_hits);
		long currentTime = System.currentTimeMillis();
		long topTime = temp_mode.getTopTime();
		String datat_time;
		// A top time later than now is shown as an end date with the "to" label. Otherwise the
		// current date, not the listing's time, is shown with the push-time label. Both use a
		// Chinese-locale year-month-day pattern followed by the weekday.
		if (topTime > currentTime) {
			Date date = new Date();
			date.setTime(topTime);
			SimpleDateFormat simple_Date_Format = new SimpleDateFormat(
					"yyyy-MM-dd E", Locale.CHINESE);
			datat_time = simple_Date_Format.format(date);
			((TextView) top_content.findViewById(R.id.three_time))
					.setText(currentActivity.getResources().getString(
							R.string.square_time_to)
							+ datat_time);
		} else {
			Date date = new Date();
			date.setTime(currentTime);
			SimpleDateFormat simple_Date_Format = new SimpleDateFormat(
					"yyyy-MM-dd E", Locale.CHINESE);
			datat_time = simple_Date_Format.format(date);
			((TextView) top_content.findViewById(R.id.three_time))
					.setText(currentActivity.getResources().getString(
							R.string.square_push_time)
							+ datat_time);
		}
		setThreeDataItem(currentActivity.getResources().getString(
				R.string.square_sub_title), title);
		// Unlike the top block, a null type skips the price row entirely, and a blank price shows
		// the no-money string.
		if (type != null && !"zhjy".equals(type.trim())) {
			if (price != null && !"".equals(price.trim())) {
				setThreeDataItem(currentActivity.getResources().getString(
						R.string.square_price), price);
			} else {
				setThreeDataItem(currentActivity.getResources().getString(
						R.string.square_price), currentActivity.getResources()
						.getString(R.string.square_no_money));
			}
		}
		String address = temp_mode.getAddress();
		if (address != null && !"".equals(address.trim())
				&& !"null".equals(address.trim())) {
			setThreeDataItem("地址:", address);
		} else {
			setThreeDataItem("地址:", "暂无");
		}
		String des = temp_mode.getDesc();
		if (des != null && !"".equals(des.trim()) && !"null".equals(des.trim())) {
			// Normalizes line endings to \n, then collapses one level of blank lines. "a\r\n\r\nb"
			// becomes "a\n\nb" and then "a\nb". A run of three newlines only shrinks to two,
			// because replaceAll does not rescan its own output.
			des = des.replaceAll("\r\n", "\n");
			des = des.replaceAll("\r", "\n");
			des = des.replaceAll("\n\n", "\n");
			setThreeDataItem("详细:", des);
		} else {
			setThreeDataItem("详细:", "暂无");
		}
		User user = temp_mode.getUser();
		if (user != null) {
			String user_name = user.getUser_name();
			if (user_name != null && !"".equals(user_name.trim())
					&& !"null".equals(user_name.trim())) {
				setThreeDataItem("联系人:", user_name);
			} else {
				setThreeDataItem("联系人:", "暂无");
			}
			String qq = user.getQq();
			if (qq != null && !"".equals(qq.trim()) && !"null".equals(qq.trim())) {
				setThreeDataItem("QQ:", qq);
			} else {
				setThreeDataItem("QQ:", "暂无");
			}
			String msn = user.getMSN();
			if (msn != null && !"".equals(msn.trim())
					&& !"null".equals(msn.trim())) {
				setThreeDataItem("MSN:", msn);
			} else {
				setThreeDataItem("MSN:", "暂无");
			}
			String mobile = user.getMobile();
			String phone = user.getPhone();
			// When both numbers exist and match after trimming, a single row is shown (as mobile
			// or landline depending on isMobiel) with its divider and no trailing mobile row. If
			// either number is null or they differ, showPhone lists them separately.
			if (mobile != null && phone != null) {
				if (isSame(mobile, phone)) {
					if (!isBlank(phone)) {
						if (isMobiel(phone)) {
							setThreeDataLastItem(
									currentActivity.getResources().getString(
											R.string.square_inf_mobile), phone,
									true);
						} else {
							setThreeDataLastItem(
									currentActivity.getResources().getString(
											R.string.phone_number), phone, true);
						}
					}

				} else {
					showPhone(phone, mobile);
				}

			} else {
				showPhone(phone, mobile);
			}

		}
	}

	/**
	 * Adds the phone row with a divider only when phone is not blank. It then always closes with a
	 * mobile row without a divider, using the placeholder when mobile is blank, so the mobile row
	 * is the last item in the list.
	 */
	private void showPhone(String phone, String mobile) {
		if (!isBlank(phone)) {
			if (isMobiel(phone)) {
				setThreeDataLastItem(currentActivity.getResources().getString(
						R.string.square_inf_mobile), phone, true);
			} else {
				setThreeDataLastItem(currentActivity.getResources().getString(
						R.string.phone_number), phone, true);
			}
		}
		if (!isBlank(mobile)) {
			setThreeDataLastItem(currentActivity.getResources().getString(
					R.string.square_inf_mobile), mobile.trim(), false);
		} else {
			setThreeDataLastItem(currentActivity.getResources().getString(
					R.string.square_inf_mobile), "暂无", false);
		}
	}

	private boolean isSame(String phone, String mobile) {
		return phone.trim().equals(mobile.trim());
	}

	/**
	 * A number counts as mobile when it has exactly 11 characters, no leading 0 and no hyphen. A
	 * pattern like "0xx-xxxxxxx" therefore counts as a landline.
	 */
	private boolean isMobiel(String phone) {
		return !phone.startsWith("0") && phone.length() == 11
				&& phone.indexOf("-") == -1;

	}

	/**
	 * Blank means null, empty after trimming, or the text "null" in any letter case; the other
	 * checks in resetData match "null" case-sensitively.
	 */
	private boolean isBlank(String phone) {
		return (phone == null || "".equals(phone.trim()) || "null"
				.equalsIgnoreCase(phone.trim()));
	}

	/**
	 * A null value adds no row; otherwise the value is trimmed before display.
	 */
	private void setThreeDataItem(String left_message, String right_message) {
		if (right_message != null) {
			View three_child_View = mInflater.inflate(
					R.layout.square_sort_three_list_item, null);
			((TextView) three_child_View.findViewById(R.id.left_text))
					.setText(left_message);
			TextView right_text = (TextView) three_child_View
					.findViewById(R.id.right_text);
			right_text.setText(right_message.trim());
			content_container.addView(three_child_View);
		}

	}

	/**
	 * Unlike setThreeDataItem, this row shows its value untrimmed, while its buttons use the
	 * trimmed number.
	 */
	private void setThreeDataLastItem(String left_message,
			final String right_message, boolean isShowDiver) {
		if (right_message != null) {
			View three_child_View = mInflater.inflate(
					R.layout.square_sort_three_list_last_item, null);
			((TextView) three_child_View.findViewById(R.id.left_text))
					.setText(left_message);
			((TextView) three_child_View.findViewById(R.id.right_text))
					.setText(right_message);
			final String phoneNumber = right_message.trim();
			// Values of 6 characters or fewer, including the placeholder text, get neither a dial
			// nor an SMS button.
			if (phoneNumber == null || phoneNumber.length() <= 6) {
				three_child_View.findViewById(R.id.email).setVisibility(
						View.GONE);
				three_child_View.findViewById(R.id.phone).setVisibility(
						View.GONE);
			} else {
				Button photo_button = (Button) three_child_View
						.findViewById(R.id.phone);
				photo_button.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + phoneNumber));
						currentActivity.startActivity(intent);
					}
				});

				// SMS is offered only for 11-character numbers without a hyphen. Otherwise the
				// button is made INVISIBLE rather than GONE, so it still occupies its space in the
				// row.
				if (phoneNumber.length() != 11 || phoneNumber.indexOf("-") > -1) {
					((Button) three_child_View.findViewById(R.id.email))
							.setVisibility(View.INVISIBLE);
				} else {
					Button message_button = (Button) three_child_View
							.findViewById(R.id.email);
					message_button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Uri smsUri = Uri.parse("smsto:"
									+ right_message.trim());
							Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
							currentActivity.startActivity(it);
						}
					});
				}

			}
			// showPhone passes false for the final mobile row, so only earlier contact rows show a
			// divider.
			if (isShowDiver) {
				three_child_View.findViewById(R.id.diver).setVisibility(
						View.VISIBLE);
			} else {
				three_child_View.findViewById(R.id.diver).setVisibility(
						View.GONE);
			}
			content_container.addView(three_child_View);
		}
	}

}
