package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.comment.CommentActivity;
import com.selvavik.hotel.view.comment.CustomTagShowingImageView;
import com.selvavik.hotel.widget.TagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/** Reviews: rating a stay from its order, and the picture comment flow. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private MainActivity main;
    private Activity detail;

    /** A signed-in user's order booked and paid through the app's own calls, its stay then past its check-out. */
    private String pastStay(String phone) throws Exception {
        main = AppRun.startMain();
        AppRun.login(phone);
        AppRun.backend().state().setBalance(phone, 1000);
        String in = TimeUtil.getTodayStr("yyyy-MM-dd");
        Hotel hotel = InmallProtocol.searchHotels("上海", "31.2304", "121.4737", in, TimeUtil.getTomorowStr("yyyy-MM-dd"), "10", "0").getHotels().get(0);
        Order order = new Order();
        order.setHid(hotel.getHid());
        order.setRoomType(AppRun.backend().state().hotelById.get(hotel.getHid()).getJSONArray("rooms").getJSONObject(0).getString("id"));
        order.setRatePlanId("std");
        order.setCheckIn(in);
        order.setRoomNum(1);
        order.setRealCheckName("张三");
        order.setRealCheckPhone(phone);
        String innerId = InmallProtocol.orderCreate(order).getInnerId();
        InmallProtocol.payCommit(innerId, "balance", "", "", "0");
        State.Order stored = AppRun.backend().state().orders.get(innerId);
        stored.checkIn = LocalDate.now().minusDays(2).toString();
        stored.checkOut = LocalDate.now().minusDays(1).toString();
        return innerId;
    }

    /** The order's detail screen as the order list opens it, then its comment button showing the given text. */
    private Activity fromDetail(String innerId, String button) throws Exception {
        if (detail == null) {
            OrderDetailActivity.launch(main, innerId, OrderDetailActivity.ORDER_LIST);
            detail = AppRun.next();
        }
        final TextView b = (TextView) detail.findViewById(R.id.btn_comment);
        AppRun.waitFor(() -> button.equals(b.getText().toString()));
        b.performClick();
        final Activity rating = AppRun.next();
        AppRun.waitFor(() -> !tags(rating).isEmpty()); // loaded, and the impressions faded in
        return rating;
    }

    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static List<RatingBar> bars(Activity a) {
        return all(a.getWindow().getDecorView(), RatingBar.class, new ArrayList<RatingBar>());
    }

    private static List<String> tags(Activity a) {
        List<String> out = new ArrayList<String>();
        for (TagGroup.TagView t : all(a.getWindow().getDecorView(), TagGroup.TagView.class, new ArrayList<TagGroup.TagView>())) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** The showing dialog with the given text. */
    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView v : all(root, TextView.class, new ArrayList<TextView>())) {
            out.add(v.getText().toString());
        }
        return out;
    }

    /** The visible text view showing exactly the given text. */
    private static TextView text(Activity a, String text) {
        for (TextView v : all(a.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The text of the latest toast (the app's toasts show it in their own view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.support.v4.R.id.text)).getText().toString();
    }

    @Test
    public void rateAStayAndReadItBack() throws Exception {
        String innerId = pastStay("13900015001");
        Activity rating = fromDetail(innerId, "去点评");
        List<String> screen = AppRun.screen(rating);
        assertTrue(screen.toString(), screen.contains("发表点评") && screen.contains("双床房") && screen.contains("1晚"));
        for (RatingBar bar : bars(rating)) {
            bar.setRating(4);
        }
        text(rating, "干净卫生").performClick();
        ((EditText) rating.findViewById(R.id.content_container)).setText("房间干净，早餐不错，下次还来");
        rating.findViewById(R.id.rating_commit).performClick();
        AppRun.waitFor(() -> dialog("评论成功") != null);
        dialog("评论成功").findViewById(R.id.positive_btn).performClick();
        assertTrue(rating.isFinishing());
        JSONObject review = AppRun.backend().state().orders.get(innerId).review;
        assertEquals(4, review.getIntValue("score"));
        assertEquals("4.0", review.getJSONObject("scores").getString("facility"));
        assertEquals("[\"1\"]", review.getJSONArray("tags").toJSONString());

        Activity mine = fromDetail(innerId, "查看点评"); // the detail reloaded on the review posted
        screen = AppRun.screen(mine);
        assertTrue(screen.contains("我的点评") && screen.contains("房间干净，早餐不错，下次还来") && screen.contains("4分"));
        assertEquals("[干净卫生]", tags(mine).toString());
        assertEquals(5, bars(mine).size());
        for (RatingBar bar : bars(mine)) {
            assertEquals(4f, bar.getRating(), 0f);
            assertTrue(bar.isIndicator());
        }
        assertEquals(View.GONE, mine.findViewById(R.id.rating_commit).getVisibility());
    }

    @Test
    public void reviewRulesOnTheScreen() throws Exception {
        String innerId = pastStay("13900015003");
        Activity rating = fromDetail(innerId, "去点评");
        assertTrue(AppRun.screen(rating).toString(), tags(rating).contains("干净卫生"));
        bars(rating).get(0).setRating(2); // a low total score offers the low impressions
        AppRun.idle(1000);
        assertEquals("[房间偏小, 隔音较差, 服务一般]", tags(rating).toString());

        rating.findViewById(R.id.rating_commit).performClick();
        Dialog tips = dialog("请填写点评内容");
        assertNotNull(tips);
        tips.findViewById(R.id.negtive_btn).performClick();
        ((EditText) rating.findViewById(R.id.content_container)).setText("还行");
        rating.findViewById(R.id.rating_commit).performClick();
        assertNotNull(dialog("至少写5个字"));
        AppRun.idle(500);
        assertNull(AppRun.backend().state().orders.get(innerId).review);
        assertFalse(rating.isFinishing());
    }

    /** The device's media store: the photo taken. */
    public static class Media extends ContentProvider {
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {photo});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void postAPictureCommentWithATag() throws Exception {
        String innerId = pastStay("13900015002");
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "stay.jpg");
        try (FileOutputStream fo = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fo);
        }
        Media.photo = photo.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        // the hotel's picture comments for the order (nothing in the app opens them: launched as the app would)
        CommentActivity.launch(main, InmallProtocol.orderDetail(innerId), true);
        final Activity comments = AppRun.next();
        AppRun.idle(500);
        text(comments, "发表评论").performClick();
        dialog("从相册选择").findViewById(R.id.txt_Album).performClick();
        Intent pick = shadowOf(comments).getNextStartedActivityForResult().intent;
        Activity album = AppRun.next();
        GridView grid = all(album.getWindow().getDecorView(), GridView.class, new ArrayList<GridView>()).get(0);
        grid.performItemClick(null, 0, 0);
        text(album, "完成(1/1)").performClick();
        shadowOf(comments).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        Activity crop = AppRun.next();
        text(crop, "下一步").performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity tagEdit = AppRun.next();
        Bitmap square = BitmapFactory.decodeFile(tagEdit.getIntent().getStringExtra("path"));
        assertEquals(720, square.getWidth());
        assertEquals(720, square.getHeight());
        text(tagEdit, "下一步").performClick();
        assertEquals("至少创建一个标签!", toast());

        View pic = tagEdit.findViewById(R.id.pic_view);
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        tap(pic, w / 3, w / 4); // the new tag menu
        tap(pic, w / 2 + 2, w / 2 + 2); // its text tag button
        Intent tagPick = shadowOf(tagEdit).getNextStartedActivityForResult().intent;
        final Activity tagList = AppRun.next();
        final ExpandableListView list = (ExpandableListView) tagList.findViewById(R.id.tag_list_view);
        AppRun.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        text(tagList, "完成").performClick(); // nothing typed
        assertEquals("请输入标签内容", toast());
        assertFalse(tagList.isFinishing());
        String first = ((TagsListModel.Tags) list.getItemAtPosition(1)).name;
        list.performItemClick(null, 1, 0);
        shadowOf(tagEdit).receiveResult(tagPick, shadowOf(tagList).getResultCode(), shadowOf(tagList).getResultIntent());
        text(tagEdit, "下一步").performClick();

        final Activity commit = AppRun.next();
        ((EditText) commit.findViewById(R.id.commentContent_tv)).setText("海景房的阳台很美");
        ((CheckBox) commit.findViewById(R.id.btn_hotel_like)).setChecked(true);
        text(commit, "完成").performClick();
        AppRun.waitFor(() -> commit.isFinishing());
        assertTrue(crop.isFinishing() && tagEdit.isFinishing());
        JSONObject stored = AppRun.backend().state().picComments.get(0);
        assertEquals("海景房的阳台很美", stored.getString("content"));
        assertEquals("0", stored.getString("vated"));
        assertEquals(innerId, stored.getString("order_id"));
        assertEquals(first, stored.getJSONArray("tags").getJSONObject(0).getString("name"));
        assertTrue(AppRun.backend().state().files.get(stored.getString("pic")).length > 0);

        final List<CustomTagShowingImageView> shown = new ArrayList<CustomTagShowingImageView>();
        AppRun.waitFor(() -> !all(comments.getWindow().getDecorView(), CustomTagShowingImageView.class, shown).isEmpty());
        assertTrue(AppRun.screen(comments).contains("用户5002"));
        assertEquals(first, shown.get(0).getAllTags().get(0).content);
        assertFalse(AppRun.screen(comments).contains("发表评论"));
    }
}
