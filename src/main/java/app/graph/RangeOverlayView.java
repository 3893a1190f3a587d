/*
 * Transparent overlay that highlights a horizontal span across its full height. It draws a
 * translucent band and two opaque edge lines into an offscreen bitmap sized to the view, then
 * copies that bitmap onto the screen canvas.
 */
package app.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class RangeOverlayView extends View {
  public boolean hasRange;
  public int rangeStart, rangeEnd;

  public int width, height;
  public Paint rectPaint, linePaint;
  public Bitmap bitmap;

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    // A size change recycles the old bitmap before the new one is created.
    if(w != width || h != height) {
      if(bitmap != null) {
        bitmap.recycle();
        bitmap = null;
      }
      width = w;
      height = h;
    }
    if(w > 0 && h > 0) {
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
    setMeasuredDimension(width, height);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(bitmap != null) {
      Canvas offscreen = new Canvas(bitmap);
      // Clearing the bitmap to fully transparent removes the previous band, so only the current
      // range shows.
      bitmap.eraseColor(0x00000000);

      if (hasRange) {
        // rangeStart and rangeEnd are x coordinates in pixels, and nothing is drawn unless
        // hasRange is set.
        offscreen.drawRect(rangeStart, 0, rangeEnd, height, rectPaint);
        offscreen.drawLine(rangeStart, 0, rangeStart, height, linePaint);
        offscreen.drawLine(rangeEnd, 0, rangeEnd, height, linePaint);
      }
      canvas.drawBitmap(bitmap, 0, 0, null);
    }
  }

  public RangeOverlayView(Context context) {
    super(context);
    rectPaint = new Paint();
    // Alpha 0x40 (64 of 255, about 25%) makes the fill translucent; the edge lines use the same
    // color fully opaque.
    rectPaint.setColor(0x40ADFFFF);
    linePaint = new Paint();
    linePaint.setColor(0xFFADFFFF);
  }
}
