/*
 * Builds a recovery image and saves it to the shared image gallery. A named drawable is decoded as
 * the background, and user id, recovery code, localized labels, hints, device info and the current
 * time are drawn on a 600x920 ARGB canvas. The result is written as JPEG through MediaStore, and a
 * media-scan broadcast is sent. Failures are logged rather than thrown.
 */
package com.tortatix.easdk_base.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureUtil {

	/**
	 * Shared static that holds the last decoded background; it is replaced on each
	 * drawRecoverImage call.
	 */
	private static Bitmap logoBitmap;

	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel with no alpha. Returns null after
	 * logging when decoding fails, and closes the stream in every case.
	 */
	private static Bitmap decodeResource(Context context, int resId){
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = null;
		try{
			is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is,null,options);
		}catch (Exception e){
			Logger.logError("PictureUtil---readBitmap error : " + e.getMessage());
		}finally {
			if (is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static Uri saveBitmapToGallery(Context context, Bitmap bitmap) {
		ContentValues contentValues = new ContentValues();
		// File name is the current millis plus "CODE.JPG", so a time of 12345 ms gives
		// "12345CODE.JPG".
		contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis()+ "CODE.JPG");
		contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		ContentResolver contentResolver = context.getContentResolver();
		// A null uri means the row was not created; then nothing is written and null is returned.
		Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		if (uri != null) {
			OutputStream os = null;
			try {
				os = contentResolver.openOutputStream(uri);
				// Quality 100 is the highest JPEG setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				if (null != os) {
					os.flush();
				}
			} catch (FileNotFoundException e) {
                e.printStackTrace();
			} catch (IOException e) {
                e.printStackTrace();
			} catch (Exception e) {
                e.printStackTrace();
			}finally {
                if (os!=null){
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			}
			// The scan broadcast goes out even if compressing or writing threw, because those
			// exceptions are only printed.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);
		}

		return uri;
	}

	public static void drawRecoverImage(final Context context, String userId, String recoverCode){

		int bgColor = Color.TRANSPARENT;//背景色
		Paint background = new Paint();
		background.setColor(bgColor);

		int titleColor = Color.parseColor("#333333");//文字1颜色
		int hintColor =  Color.parseColor("#999999");//文字3颜色

		try {

			// Looks up the background drawable id by resource name.
			int backgroundId = com.tortatix.easdk_base.res.Prefs.getDrawableId(context, "ea_recover_code");
			logoBitmap = decodeResource(context, backgroundId );

			// A null background is only logged here. The drawBitmap call below then fails, the
			// outer catch logs it, and no image is saved.
			if (logoBitmap == null) {
				Logger.logError("PictureUtil---unknown error : logo = null");
			}

			//图片设置
			int code_image_width = 600;
			int code_image_height =  920;

			Bitmap logoImage = Bitmap.createBitmap(code_image_width, code_image_height, Bitmap.Config.ARGB_8888);//创建一个背景图片

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			bitmapOptions.outWidth = 600;
			bitmapOptions.outHeight = 920;
			bitmapOptions.inJustDecodeBounds = false;

			Canvas canvas = new Canvas(logoImage);// 初始化画布绘制的图层到logoImage上

			Paint backgroundPaint = new Paint();

			backgroundPaint.setAntiAlias(true);// 设置画笔无锯齿

			// The negative offset shifts the background up and left, so its top 180 and left 60
			// pixels fall outside the canvas.
			canvas.drawBitmap(logoBitmap, -60f, -180f ,backgroundPaint); // 先画背景图

			// 画文字
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(titleColor);
			textPaint.setTextAlign(Paint.Align.CENTER);

			// 画标题
			textPaint.setTextSize(26.0F);
			Rect sharedtitleRect = new Rect(0,20,600,70);
			canvas.drawRect(sharedtitleRect,background);
			Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			// Centers text vertically in the 20..70 band. With fontMetrics top -28 and bottom 7,
			// (50-7-28)/2 = 7 and subtracting top adds 28, giving baseline 20+7+28 = 55.
			int baseline = sharedtitleRect.top + (sharedtitleRect.bottom - sharedtitleRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			canvas.drawText(com.tortatix.easdk_base.res.Prefs.getString(context, "ea_base_temp_recover_title_text"),sharedtitleRect.centerX(), baseline, textPaint);

			// 显示userid
			textPaint.setTextSize(26.0F);
			String title =  com.tortatix.easdk_base.res.Prefs.getString(context, "ea_base_temp_recover_id_text");
			Rect textBounds = new Rect();
			textPaint.getTextBounds(title, 0, title.length(), textBounds);
			// With CENTER alignment, an x of half the width plus 90 puts the label's left edge at
			// about 90; a 200-pixel label is centered at 190 and spans 90..290.
			canvas.drawText(title, textBounds.width()/2f+90, textBounds.height() / 2f + 135, textPaint);

			textPaint.getTextBounds(userId, 0, userId.length(), textBounds);
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Values are centered horizontally at 300, the middle of the canvas, and each sits
			// below its label.
			canvas.drawText(userId, code_image_width / 2f, textBounds.height() / 2f + 220, textPaint);

			//显示recovercode
			textPaint.setTextSize(26.0F);
			String recover=  com.tortatix.easdk_base.res.Prefs.getString(context, "ea_base_temp_recover_code_text");
			textPaint.getTextBounds(recover, 0, recover.length(), textBounds);
			canvas.drawText(recover, textBounds.width()/2f+90, textBounds.height() / 2f + 305, textPaint);

			// The recovery code is drawn slightly larger than the other text, at 28.
			textPaint.setTextSize(28.0F);
			textPaint.getTextBounds(recoverCode, 0, recoverCode.length(), textBounds);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(recoverCode, code_image_width / 2f, textBounds.height() / 2f + 390, textPaint);

			// 下面的提示文字
			textPaint.setTextSize(26.0F);
			textPaint.setColor(hintColor);

			String line1 =  com.tortatix.easdk_base.res.Prefs.getString(context, "ea_base_temp_recover_bottom_line_one_hint");
			textPaint.getTextBounds(line1, 0, line1.length(), textBounds);
			canvas.drawText(line1, code_image_width/2f, textBounds.height() /2f+500, textPaint);

			String line2 =  com.tortatix.easdk_base.res.Prefs.getString(context, "ea_base_temp_recover_bottom_line_two_hint");
			textPaint.getTextBounds(line2, 0, line2.length(), textBounds);
			// Adds the full text height rather than half, unlike the other lines.
			canvas.drawText(line2, code_image_width/2f, textBounds.height()+520, textPaint);

			// Device info and timestamp are drawn in red.
			textPaint.setColor(Color.RED);
			String deviceInfo = DeviceInfo.getDeviceInfo(context);
			textPaint.getTextBounds(deviceInfo, 0, deviceInfo.length(), textBounds);
			canvas.drawText(deviceInfo, code_image_width/2f, textBounds.height() / 2f + 650, textPaint);

			// Timestamp pattern is fixed but uses the default locale's digits.
			SimpleDateFormat
					formatter =
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String timeText = formatter.format(new Date());

			textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
			canvas.drawText(timeText, code_image_width/2f, textBounds.height()+680, textPaint);
			// The returned uri is not used; success shows only in the gallery.
			PictureUtil.saveBitmapToGallery(context, logoImage);

		}catch (Exception e){
			e.printStackTrace();
			Logger.logError("PictureUtil---" + e.getMessage());
		}
	}

}
