/*
 * Decodes the picked image into a mutable bitmap, wraps it in a canvas, and draws red line
 * segments onto it as the finger moves. The ImageView displays that same bitmap, so invalidating
 * it reveals each stroke. Touches are converted from view to bitmap coordinates before drawing.
 * Saving compresses the edited bitmap to a new PNG and finishes with its path.
 */
package f.industries.fakemessagex.Utils.PhotoEditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import f.industries.fakemessagex.R;
import f.industries.fakemessagex.Utils.CommonUtils;

/**
 * Shows a picked photo and lets the user draw on it with one colour. Save writes the result into
 * the app's images folder and returns its path as "photoPath"; back returns nothing.
 */
public class PhotoEditorActivity extends AppCompatActivity {
    ImageView imgFoto;
    Bitmap photo;
    Canvas canvas;
    Paint paint;
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        try {
            Uri photoUri = Uri.parse(getIntent().getStringExtra("photoPath"));
            // The decoded bitmap is copied to a mutable ARGB_8888 one because a canvas can only
            // draw into a mutable bitmap. A null decode throws on copy and lands in the error
            // path.
            photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri)).copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        canvas = new Canvas(photo);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // Stroke width scales with the photo: a photo 2000 pixels wide gives 20, while anything
        // under 400 pixels wide keeps the minimum of 4.
        paint.setStrokeWidth(Math.max(4, photo.getWidth() / 100));
        paint.setStrokeCap(Paint.Cap.ROUND);
        imgFoto.setImageBitmap(photo);
        imgFoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Screen points are mapped back onto the photo's own pixels.
                Matrix inverse = new Matrix();
                // Inverting the image matrix undoes the view's scaling and offset, so a line lands
                // under the finger whatever the scale type.
                imgFoto.getImageMatrix().invert(inverse);
                float[] point = {event.getX(), event.getY()};
                inverse.mapPoints(point);
                // ACTION_DOWN only records the start point, so a new stroke does not join the
                // previous one.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    canvas.drawLine(lastX, lastY, point[0], point[1], paint);
                    imgFoto.invalidate();
                }
                lastX = point[0];
                lastY = point[1];
                return true;
            }
        });
        findViewById(R.id.btnSalvaFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
    }

    void savePhoto() {
        // The timestamp makes each save a new file rather than overwriting an earlier edit.
        File file = new File(CommonUtils.getImagesDir(this), "img_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("photoPath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
