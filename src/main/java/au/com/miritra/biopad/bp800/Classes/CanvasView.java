/*
 * Gathers finger strokes into one shared Path and paints it, and SaveCanvas renders that same Path
 * to PNG bytes. onTouchEvent adds to the Path, onDraw paints it, ClearCanvas empties it, and
 * SaveCanvas reuses the view's own drawing on an offscreen canvas.
 */
package au.com.miritra.biopad.bp800.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad: draws the strokes of a finger. SaveCanvas gives the drawing as PNG bytes.
 */
public class CanvasView extends View {

    /**
     * Holds every stroke drawn since the last ClearCanvas, each begun as its own subpath by
     * moveTo, so separate strokes are never joined by a line.
     */
    private Path path = new Path();
    private Paint paint = new Paint();

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Any other action, such as a cancel or a second finger, returns false and leaves the path
        // and display unchanged; returning true for ACTION_DOWN is what keeps this view receiving
        // the gesture's MOVE and UP events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        // Schedules onDraw so the new segment shows.
        invalidate();
        return true;
    }

    public void ClearCanvas() {
        path.reset();
        invalidate();
    }

    /**
     * The view is drawn on a white bitmap of its own size and encoded as PNG.
     */
    public byte[] SaveCanvas() {
        // Uses the laid-out size, so this must run after layout, because a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Runs the view's normal drawing, including onDraw, onto the bitmap, so the strokes land
        // on the white fill.
        draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
