/*
 * Draws the "liushui" intent extra as a QR code bitmap with ToolPicture and shows it in the image
 * view, sized to the screen width and half the screen height.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.elvador.app.utils.ToolPicture;

/**
 * 二维码
 * 
 */
public class ErWeiMa extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erweima);
		ImageView erweima_img = (ImageView) findViewById(R.id.erweima_img);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final int width = wm.getDefaultDisplay().getWidth()/* 窗口的宽度 */;
		final int height = wm.getDefaultDisplay().getHeight()/* 窗口高度 */;
		/**************************************** 显示二维码 ******************************************/
		ToolPicture tp = new ToolPicture(ErWeiMa.this);
		Bitmap mBitmap = null;
		try {
			// A 1080×1920 display asks for a 1080×960 image. On WriterException only the trace is
			// printed, and the view stays empty.
			mBitmap = tp.makeQRImage(getIntent().getStringExtra("liushui"),width, height/2);
			erweima_img.setImageBitmap(mBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
