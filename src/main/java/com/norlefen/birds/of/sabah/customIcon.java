package com.norlefen.birds.of.sabah;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Grid icons: the picture with rounded corners inside a rounded border of two colours.
 */
public class customIcon {

	/**
	 * Returns a new bitmap, border wider on each side than the picture: an outer ring in
	 * outer_color, an inner ring in inner_color, each half the border wide, then the picture with
	 * corners of radius corner.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int corner, int border,
			int outer_color, int inner_color) {
		// The border is added on both sides, so a 100x80 picture with border 6 gives a 112x92
		// icon.
		int width = bitmap.getWidth() + 2 * border;
		int height = bitmap.getHeight() + 2 * border;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(outer_color);
		// The outer radius is corner + border so the ring stays even around the corner; corner 8
		// and border 4 give 12.
		canvas.drawRoundRect(new RectF(0, 0, width, height), corner + border, corner + border, paint);
		// Float division, so an odd border such as 5 splits into 2.5 and 2.5 rather than 2 and 3.
		float half = border / 2f;
		paint.setColor(inner_color);
		canvas.drawRoundRect(new RectF(half, half, width - half, height - half), corner + half,
				corner + half, paint);

		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Translating moves both the rectangle and the shader's origin, so the picture is sampled
		// from its own top-left corner.
		canvas.translate(border, border);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner,
				corner, paint);
		return output;
	}
}
