/*
 * Lists every image path on shared storage, newest first, and shows them in a three-column grid of
 * downsampled thumbnails. Tapping a cell adds or removes its path in the selection, up to a cap
 * read from the launching intent. After each tap the grid redraws and the button label shows the
 * count. The button returns the selected paths to the caller. The photos, selected and selectedMax
 * fields are the state shared by the activity and its adapter.
 */
package com.selvavik.hotel.app.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvavik.hotel.view.InnActivity;

import java.util.ArrayList;

/**
 * 从系统相册（MediaStore）中选图片：最多 SELECTED_MAX 张，点“完成”后以 "albums"（文件路径列表）返回。
 */
public class PhotoAlbumSelectionActivity extends InnActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Image file paths in query order, newest added first; a cell's position in the grid is its
     * index here.
     */
    ArrayList<String> photos = new ArrayList<String>();
    /**
     * Chosen paths in the order they were tapped; this is also the order they are returned in.
     */
    ArrayList<String> selected = new ArrayList<String>();
    int selectedMax;
    Button done;
    PhotoAdapter adapter;

    @Override
    protected String getPageName() {
        return "PhotoAlbumSelectionActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to a cap of 9 when the launching intent has no SELECTED_MAX extra.
        selectedMax = getIntent().getIntExtra("SELECTED_MAX", 9);
        // Reads only the file path column. A null cursor leaves photos empty, so the grid shows no
        // cells.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setOnClickListener(this);
        root.addView(done, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        root.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        // Sets the label before any tap, e.g. "完成(0/9)" with the default cap.
        updateDone();
    }

    void updateDone() {
        done.setText("完成(" + selected.size() + "/" + selectedMax + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position);
        // Tapping a selected path removes it. An unselected path is added only while the count is
        // below selectedMax, so at 9 of 9 further taps change nothing, but the grid and label are
        // still refreshed.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < selectedMax) {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // The list goes in as a Serializable extra. It can be empty when nothing was tapped.
        data.putExtra("albums", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public String getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid passes one and builds a new ImageView
            // otherwise.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(PhotoAlbumSelectionActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Every cell is 240 pixels high and fills the width of its column.
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of the width and height, so 1/64 of the pixels. A 4000x3000 photo
            // becomes 500x375.
            options.inSampleSize = 8;
            image.setImageBitmap(BitmapFactory.decodeFile(getItem(position), options));
            // Marks a selected cell by dimming it to half opacity over an orange background;
            // unselected cells are opaque on a transparent background.
            boolean checked = selected.contains(getItem(position));
            image.setAlpha(checked ? 0.5f : 1f);
            image.setBackgroundColor(checked ? 0xffe65a00 : 0x00000000);
            return image;
        }
    }
}
