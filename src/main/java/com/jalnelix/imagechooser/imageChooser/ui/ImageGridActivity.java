/*
 * Lists device images from the media store, newest first, as file URIs in a three-column grid.
 * Tapping an unpicked image adds it while under the limit and dims it. With a limit of 1 or less,
 * any tap answers at once; otherwise reaching the limit answers. OK answers whatever is picked,
 * even nothing.
 */
package com.jalnelix.imagechooser.imageChooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.imagechooser.imageChooser.ImageChooserConfig;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.loader.ImageLoader;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's images (media store) in a grid. A tap picks one (up to the config's limit; with a
 * limit of 1 it answers at once); "OK" answers the picks: result code 1004 with
 * extra_result_items, an ArrayList of ImageItem.
 */
public class ImageGridActivity extends Activity {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<ImageItem> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageChooserConfig config = ImageChooserConfig.getInstance();
        // Falls back to WdImageLoader when the shared config has no loader.
        final ImageLoader loader = config.getImageLoader() != null ? config.getImageLoader() : new WdImageLoader();
        // A null cursor is allowed; the loop then adds nothing and the grid is empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(Uri.fromFile(new File(cursor.getString(0))).toString());
            }
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return paths.size(); }
            public Object getItem(int position) { return paths.get(position); }
            public long getItemId(int position) { return position; }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                view.setAdjustViewBounds(true);
                loader.displayImage(view, paths.get(position));
                // Alpha is set on every bind, because recycled views keep the dim of an earlier
                // position.
                view.setAlpha(isPicked(paths.get(position)) ? 0.5f : 1f);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Math.max keeps at least one pick possible when the limit is 0 or negative.
                if (!isPicked(paths.get(position)) && picked.size() < Math.max(1, config.getSelectLimit())) {
                    ImageItem item = new ImageItem();
                    item.path = paths.get(position);
                    item.name = Uri.parse(item.path).getLastPathSegment();
                    picked.add(item);
                    view.setAlpha(0.5f);
                }
                // With a limit of 3, picking A and B waits; picking C makes 3 and answers. Tapping
                // an already picked image adds nothing, but still answers when the limit is 1 or
                // already reached.
                if (config.getSelectLimit() <= 1 || picked.size() >= config.getSelectLimit()) {
                    answer();
                }
            }
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // Width -1 is MATCH_PARENT; height 0 with weight 1 lets the grid fill the space above the
        // button.
        page.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        page.addView(ok);
        setContentView(page);
    }

    private boolean isPicked(String path) {
        for (ImageItem item : picked) {
            // Compares file-URI strings, so the same image is never added twice.
            if (path.equals(item.path)) {
                return true;
            }
        }
        return false;
    }

    private void answer() {
        // The list goes out as a Serializable extra under result code 1004, not RESULT_OK.
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, picked));
        finish();
    }
}
