/*
 * Turns text into a QR code bitmap: ZXing encodes it into a bit matrix, each set bit becomes an
 * opaque black pixel and each clear one opaque white, and the pixels are copied into an ARGB
 * bitmap. Encoding failures reach the caller as WriterException.
 */
package com.elvador.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具：生成二维码
 */
public class ToolPicture {

	public ToolPicture(Context context) {
	}

	/** 把文字生成 width x height 的黑白二维码 */
	public Bitmap makeQRImage(String text, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-Latin text, such as Chinese, be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are stored row by row, so pixel (x, y) sits at index y * w + x; the size
				// comes from the matrix, not the arguments.
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
