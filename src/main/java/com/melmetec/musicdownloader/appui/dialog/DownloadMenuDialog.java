/*
 * Builds and shows a bottom-anchored menu dialog with a title and four clickable rows. Callers
 * chain the Builder setters to store listeners, the title and the cancel flags, then call show().
 * show() runs the private create() to inflate the layout, bind the rows and apply the flags, shows
 * the dialog, and only then swaps in the inflated view and sizes the window. Each show() call
 * inflates a fresh view, so one Builder can show the menu more than once, with the view fields
 * pointing at the latest one.
 */
package com.melmetec.musicdownloader.appui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetec.musicdownloader.R;

/**
 * Bottom menu for a downloaded item: play, delete, share and set as ringtone.
 * 
 */
public class DownloadMenuDialog extends AlertDialog {

	public DownloadMenuDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		/**
		 * Both cancel flags default to false, so unless their setters are called, the back key and
		 * taps outside leave the dialog open.
		 */
		private boolean cancelable = false;
		private boolean canceledOnTouchOutside = false;
		private String titleStr;
		private View.OnClickListener playListener;
		private View.OnClickListener deleteListener;
		private View.OnClickListener shareListener;
		private View.OnClickListener ringtoneListener;

		LayoutInflater inflater;
		View rootView;
		private LinearLayout native_ad_container;

		public Builder(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public Builder setDeleteListener(View.OnClickListener deleteListener) {
			this.deleteListener = deleteListener;
			return this;
		}

		/**
		 * A listener that was never set is passed to the row as null.
		 */
		public Builder setPlayListener(View.OnClickListener playListener) {
			this.playListener = playListener;
			return this;
		}

		public Builder setShareListener(View.OnClickListener shareListener) {
			this.shareListener = shareListener;
			return this;
		}

		public Builder setRingtoneListener(View.OnClickListener ringtoneListener) {
			this.ringtoneListener = ringtoneListener;
			return this;
		}

		public Builder setTitle(String title) {
			this.titleStr = title;
			return this;
		}

		/**
		 * Private, so it runs only through show(); it creates the dialog and inflates rootView but
		 * does not attach the view, which show() does after the dialog is on screen.
		 */
		private DownloadMenuDialog create() {
			final DownloadMenuDialog dialog = new DownloadMenuDialog(context);
			rootView = inflater.inflate(R.layout.download_menu_dialog, null);

			tv_title = rootView.findViewById(R.id.tv_title);
			tv_menu_play = rootView.findViewById(R.id.tv_menu_play);
			tv_menu_delete = rootView.findViewById(R.id.tv_menu_delete);
			tv_menu_share = rootView.findViewById(R.id.tv_menu_share);
			tv_menu_ringtone = rootView.findViewById(R.id.tv_menu_ringtone);
			ll_menu_play = rootView.findViewById(R.id.ll_menu_play);
			ll_menu_delete = rootView.findViewById(R.id.ll_menu_delete);
			ll_menu_share = rootView.findViewById(R.id.ll_menu_share);
			ll_menu_ringtone = rootView.findViewById(R.id.ll_menu_ringtone);
			native_ad_container = rootView.findViewById(R.id.native_ad_container);

			// Each row gets whatever listener was stored, including null when its setter was never
			// called, so that row does nothing on tap.
			ll_menu_delete.setOnClickListener(deleteListener);
			ll_menu_play.setOnClickListener(playListener);
			ll_menu_share.setOnClickListener(shareListener);
			ll_menu_ringtone.setOnClickListener(ringtoneListener);

			// A null title and an empty title both become an empty string, which clears any
			// placeholder text from the layout.
			if (!TextUtils.isEmpty(titleStr)) {
				tv_title.setText(titleStr);
			} else {
				tv_title.setText("");
			}
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;

		}

		private TextView tv_title, tv_menu_play, tv_menu_delete, tv_menu_share;
		private View tv_menu_ringtone;
		private LinearLayout ll_menu_play, ll_menu_delete, ll_menu_share, ll_menu_ringtone;

		public DownloadMenuDialog show() {
			DownloadMenuDialog dialog = create();
			// The view is set after show() because AlertDialog builds its own content when it is
			// first shown, and that content would replace a view set earlier.
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lLayoutParams = window.getAttributes();
			// Full width, wrapped height and bottom gravity turn the dialog into a sheet pinned to
			// the bottom edge of the screen.
			lLayoutParams.height = LayoutParams.WRAP_CONTENT;
			lLayoutParams.width = LayoutParams.MATCH_PARENT;
			lLayoutParams.gravity = Gravity.BOTTOM;
			window.setAttributes(lLayoutParams);

			window.setContentView(rootView);
			// The transparent background removes the default dialog frame, so only the inflated
			// layout's own background shows.
			window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

			return dialog;
		}

	}
}
