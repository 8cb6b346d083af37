package com.RH.TypeNoteAdFree;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one image of a note full screen: <external>/TypeNote/<_id2><_ext>.jpg. A tap closes it.
 * NoteEdit starts it with the same request code as the album pick, so it returns no result.
 */
public class ImageViewer extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String path = Environment.getExternalStorageDirectory() + "/TypeNote/"
                + extras.getLong("_id2") + extras.getString("_ext", "") + ".jpg";
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
    }
}
