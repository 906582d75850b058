/*
 * Builds and shows a bottom-anchored menu with play, download and CC rows under a title; the CC
 * row can be hidden. Callers chain the Builder setters and then call show(). show() runs the
 * private create() to inflate the layout, bind the three rows and apply the visibility and cancel
 * flags, shows the dialog, and then swaps in the view and sizes the window. Each show() inflates a
 * fresh view, so the view fields always refer to the most recent dialog.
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
 * Bottom menu with play, download and an optional CC item.
 *
 */
public class MenuDialog extends AlertDialog {

	public MenuDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private boolean cancelable = false;
		private boolean canceledOnTouchOutside = false;
		private String titleStr;
		private View.OnClickListener playListener;
		private View.OnClickListener ccListener;
		/**
		 * Defaults to false, so the CC row is shown unless hideCC(true) is called before show().
		 */
		private boolean mHideCC;
		private View.OnClickListener downloadListener;

		LayoutInflater inflater;
		View rootView;
		private LinearLayout native_ad_container;
		private View home_menu_line;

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

		public Builder setCCListener(View.OnClickListener ccListener) {
			this.ccListener = ccListener;
			return this;
		}

		/**
		 * Read only in create(), so changing it after show() has no effect on a dialog already on
		 * screen.
		 */
		public Builder hideCC(boolean isHide) {
			this.mHideCC = isHide;
			return this;
		}

		public Builder setPlayListener(View.OnClickListener playListener) {
			this.playListener = playListener;
			return this;
		}

		public Builder setDownloadListener(View.OnClickListener downloadListener) {
			this.downloadListener = downloadListener;
			return this;
		}

		public Builder setTitle(String title) {
			this.titleStr = title;
			return this;
		}

		private MenuDialog create() {
			final MenuDialog dialog = new MenuDialog(context);
			rootView = inflater.inflate(R.layout.folder_menu_dialog, null);

			tv_title = rootView.findViewById(R.id.tv_title);
			tv_home_download = rootView.findViewById(R.id.tv_home_download);
			tv_home_play = rootView.findViewById(R.id.tv_home_play);
			tv_home_cc = rootView.findViewById(R.id.tv_home_cc);
			home_menu_line = rootView.findViewById(R.id.home_menu_line);
			ll_item_play = rootView.findViewById(R.id.ll_item_play);
			ll_item_cc = rootView.findViewById(R.id.ll_item_cc);
			ll_item_download = rootView.findViewById(R.id.ll_item_download);
			native_ad_container = rootView.findViewById(R.id.native_ad_container);

			// A listener left unset is bound as null, leaving that row without a click action.
			ll_item_cc.setOnClickListener(ccListener);
			ll_item_play.setOnClickListener(playListener);
			ll_item_download.setOnClickListener(downloadListener);

			// GONE rather than INVISIBLE, so the hidden CC row takes no space and the sheet
			// shrinks to fit the remaining rows.
			if(mHideCC){
				ll_item_cc.setVisibility(View.GONE);
			}else {
				ll_item_cc.setVisibility(View.VISIBLE);
			}

			// Null and empty titles both clear the title text.
			if (!TextUtils.isEmpty(titleStr)) {
				tv_title.setText(titleStr);
			} else {
				tv_title.setText("");
			}
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;

		}

		private TextView tv_title, tv_home_download, tv_home_play, tv_home_cc;
		private LinearLayout ll_item_play, ll_item_cc, ll_item_download;

		public MenuDialog show() {
			MenuDialog dialog = create();
			// The view is attached after show() because AlertDialog installs its own content on
			// first show, which would overwrite a view set earlier.
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lLayoutParams = window.getAttributes();
			lLayoutParams.height = LayoutParams.WRAP_CONTENT;
			lLayoutParams.width = LayoutParams.MATCH_PARENT;
			// Bottom gravity with full width and wrapped height anchors the menu as a sheet along
			// the bottom edge.
			lLayoutParams.gravity = Gravity.BOTTOM;
			window.setAttributes(lLayoutParams);

			window.setContentView(rootView);
			window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

			return dialog;
		}

	}
}
