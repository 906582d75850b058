/*
 * Shows a centered dialog that loads an image from a URL and collects text typed by the user. The
 * Builder stores the URL and a confirm listener. show() runs create(), which inflates the layout,
 * starts the image load and binds the confirm row; show() then displays the dialog and attaches
 * the view. getSms() reads the typed text back from the input field of the last dialog built.
 */
package com.melmetec.musicdownloader.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmetec.musicdownloader.R;
import com.melmetec.musicdownloader.base.GlideApp;

/**
 * Shows an image code loaded from a URL and lets the user type it in.
 *
 */
public class ImageCodeDialog extends Dialog {

	public ImageCodeDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		/**
		 * Unlike the menu dialogs, this one can be dismissed with the back key or an outside tap
		 * by default, and no setter changes that.
		 */
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;
		private View.OnClickListener okListener;

		private String imgUrl;
		LayoutInflater inflater;
		View rootView;
		private ImageView iv_img_code;
		private LinearLayout ll_sure;
		private EditText et_img_code;

		public Builder(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public ImageCodeDialog.Builder setOkListener(View.OnClickListener okListener) {
			this.okListener = okListener;
			return this;
		}


		public ImageCodeDialog.Builder setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
			return this;
		}

		/**
		 * Must be called after show(), since et_img_code is set only in create(); the text is
		 * trimmed, so input made only of spaces gives an empty string.
		 */
		public String getSms(){
			return et_img_code.getText().toString().trim();
		}


		private ImageCodeDialog create() {
			final ImageCodeDialog dialog = new ImageCodeDialog(context);
			rootView = inflater.inflate(R.layout.img_code_dialog, null);
			iv_img_code = rootView.findViewById(R.id.iv_img_code);
			et_img_code = rootView.findViewById(R.id.et_img_code);
			// Glide fetches imgUrl asynchronously, tied to the dialog's context, and fills
			// iv_img_code when the image arrives.
			GlideApp.with(dialog.getContext()).load(imgUrl).into(iv_img_code);
			ll_sure = rootView.findViewById(R.id.ll_sure);
			ll_sure.setOnClickListener(okListener);

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;

		}

		public ImageCodeDialog show() {
			ImageCodeDialog dialog = create();
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lLayoutParams = window.getAttributes();
			lLayoutParams.height = LayoutParams.WRAP_CONTENT;
			lLayoutParams.width = LayoutParams.MATCH_PARENT;
			// Centered rather than anchored at the bottom, at full width and wrapped height.
			lLayoutParams.gravity = Gravity.CENTER;
			window.setAttributes(lLayoutParams);
			window.setContentView(rootView);
			window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

			return dialog;
		}

	}
}
