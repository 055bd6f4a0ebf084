/*
 * Lets the user pick specific room numbers for an order. The order comes in as the "order" extra,
 * and GetRoomLayoutTask loads a RoomLayout filtered by the chosen floor type and a comma-joined
 * list of feature types. The layout is shown three ways: a floor-plan image with tappable room
 * points, a checkable room list, and a strip of chosen rooms with delete buttons. Selection state
 * lives in _selectedFloor, _selectedFeatures and _selectedRooms, which survive each reload and are
 * re-bound by type or room number to the new layout's objects in restoreData. Changes made in the
 * list or the picture are mirrored into the other through pushTxtSelect2PicSelect and
 * pushPicSelect2TxtSelect. Submitting sends the room numbers through SubmitRoomNoTask, and only
 * when their count equals hotelInfo.roomNum.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.RoomLayout;
import com.selvavik.hotel.task.GetRoomLayoutTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.SubmitRoomNoTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.ChooseRoomFeatureDialog;
import com.selvavik.hotel.widget.ChooseRoomFloorDialog;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomAlertDialog.MDialogClickListener;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.ZoomableImageView.RoomPhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for lay_floor and lay_feature; every other view gets its own
 * anonymous listener in ready() or in the view builders.
 */
public class ChooseRoomActivity extends InnBaseActivity implements
        OnClickListener {
    @ViewInject(id = R.id.header_name)
    TextView header_name;
    @ViewInject(id = R.id.header_summary)
    TextView header_summary;
    @ViewInject(id = R.id.lay_floor)
    View lay_floor;
    @ViewInject(id = R.id.lay_feature)
    View lay_feature;
    @ViewInject(id = R.id.lay_selection)
    LinearLayout lay_selection;
    @ViewInject(id = R.id.lv_rooms)
    ListView lv_rooms;
    @ViewInject(id = R.id.tv_floor)
    TextView tv_floor;
    @ViewInject(id = R.id.tv_feature)
    TextView tv_feature;
    @ViewInject(id = R.id.tv_selectionMore)
    TextView tv_selectionMore;
    @ViewInject(id = R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(id = R.id.img_floor)
    com.selvavik.hotel.widget.ZoomableImageView.RoomPhotoView img_floor;
    @ViewInject(id = R.id.tv_empty)
    TextView tv_empty;

    /**
     * Last layout whose task returned stat 1. It is null until the first load completes and is
     * replaced as a whole on each refresh, so the Room objects in _selectedRooms may come from an
     * older layout until restoreData re-binds their flags by room number.
     */
    private RoomLayout _layout;
    private Order _order;

    /**
     * Kept across reloads and matched to the new layout's floor by its type string, not by object
     * identity.
     */
    private RoomLayout.Floor _selectedFloor;
    /**
     * Rebuilt in refresh from the selected flags on _layout.features, so restoreData can later map
     * these types onto the freshly loaded Feature objects.
     */
    private List<RoomLayout.Feature> _selectedFeatures = new ArrayList<RoomLayout.Feature>();
    /**
     * Kept in the order the rooms were picked. Lookups are by roomno through foundRoomInSelection,
     * because entries may be objects from an earlier layout.
     */
    private List<RoomLayout.Room> _selectedRooms = new ArrayList<RoomLayout.Room>(); // 当前最后为选择的房间号
    /**
     * Set in updateSelection only when the selected count equals the room limit exactly; the
     * submit button ignores clicks while it is false.
     */
    private boolean _selectionOK = false;

    /**
     * The Order travels as a Serializable extra under "order", which onCreate reads back. The
     * caller gets RESULT_OK after a successful submit, or RESULT_OK with "option"="pay" from the
     * waive prompt in tryFinish.
     */
    public static void launchForResult(Activity context, Order order, int requestCode) {
        Intent it = new Intent(context, ChooseRoomActivity.class);
        it.putExtra("order", order);
        context.startActivityForResult(it, requestCode);
        ActivityAnimate.showActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_room);

        // refresh calls _order.getOrderId() without a null check, so the activity must be started
        // with this extra, as launchForResult does.
        _order = (Order) getIntent().getSerializableExtra("order");

        initUI();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Back is consumed (returns true) while tryFinish shows its prompt; that prompt's buttons
     * finish the activity themselves. Otherwise the default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!tryFinish())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ready() wires all listeners before the first request. refresh(true) suppresses the task's
     * own dialog because showLoading already covers the first load.
     */
    private void initUI() {
        ready();

        setTitle("自助选房");
        setLeftClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tryFinish())
                    finish();
            }
        });

        showLoading();
        refresh(true);
    }

    /**
     * Returns false and shows a prompt when the layout has checkedWaiveInfo. Both prompt buttons
     * finish the activity: the positive one first sets RESULT_OK with "option"="pay", the negative
     * one sets no result. Returns true when there is no such info, and the caller then finishes or
     * continues.
     */
    private boolean tryFinish() {
        // 如果勾选了担保，则需要提示处理
        if (_layout != null && _layout.checkedWaiveInfo != null) {
            CustomAlertDialog d = new CustomAlertDialog(this);
            d.setMessage(_layout.checkedWaiveInfo.tip);
            d.setPositiveButton(_layout.checkedWaiveInfo.successDesc, new MDialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reusing the launching intent means the returned data still carries the
                    // "order" extra next to the option flag.
                    Intent it = getIntent();
                    it.putExtra("option", "pay"); // 标识去免担保
                    setResult(Activity.RESULT_OK, it);
                    finish();
                }
            });
            d.setNegativeButton(_layout.checkedWaiveInfo.cancelDesc, new MDialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            d.show();
            return false;
        }
        return true;
    }

    /**
     * Picks the floor flagged selected in the current layout; if no floor is flagged, the previous
     * _selectedFloor is kept, or the first floor is used when none is set yet. It then collects
     * the selected features and requests a new layout. Example: features with types "a" and "b"
     * both selected give the parameter "a,b"; with no floor known, an empty floor type is sent.
     */
    private void refresh(boolean firstLoad) {
        if (_layout != null && _layout.floors != null) {
            for (RoomLayout.Floor floor : _layout.floors) {
                if (floor.selected) {
                    _selectedFloor = floor;
                    break;
                }
            }

            // 服务器没有，则兼容做兼容
            if (_selectedFloor == null && !_layout.floors.isEmpty())
                _selectedFloor = _layout.floors.get(0);
        }

        // Cleared first so features deselected in the dialog drop out before the selected ones are
        // re-added.
        _selectedFeatures.clear();
        List<String> featureTypeList = new ArrayList<String>();
        if (_layout != null && _layout.features != null) {
            for (RoomLayout.Feature f : _layout.features) {
                if (f.selected) {
                    featureTypeList.add(f.type);
                    _selectedFeatures.add(f);
                }
            }
        }

        GetRoomLayoutTask task = new GetRoomLayoutTask(this,
                _order.getOrderId(),
                // 如果服务器没有给楼层，则不传楼层
                (_selectedFloor == null ? "" : _selectedFloor.type),
                TextUtils.join(",", featureTypeList.toArray()));
        // initUI passes true, so no task dialog appears on first load; the floor and feature
        // dialog callbacks pass false, so the reload shows the task dialog.
        task.setShowDialog(!firstLoad);
        task.addOnTaskFinishedListener(new OrderDetailTaskCompleted());
        TaskManager.getInstance().executeTask(task);
    }

    private void ready() {
        lay_floor.setOnClickListener(this);
        lay_feature.setOnClickListener(this);
        tv_selectionMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup covers the display height minus 60dp, is anchored to the top of
                // lay_selection's window and lists every room in _selectedRooms with its
                // description. Passing false keeps it non-focusable, and outside touches are
                // allowed.
                View popViewRoot = getLayoutInflater().inflate(R.layout.choose_room_selection_popup_view, null);
                WindowManager wm = getWindowManager();
                Display d = wm.getDefaultDisplay();
                final PopupWindow popup = new PopupWindow(popViewRoot, LayoutParams.MATCH_PARENT,
                        d.getHeight() - UIUtils.dip2px(getSelfContext(), 60), false);
                popup.setAnimationStyle(R.style.PopupOpacityAnimation);
                popup.setOutsideTouchable(true);
                popup.setClippingEnabled(false);

                popup.setTouchable(true);
                popup.showAtLocation(lay_selection, Gravity.TOP, 0, 0);
                // Re-enables the "more" button 200 ms after dismissal; it was disabled at the end
                // of this handler, so rapid taps cannot stack several popups.
                popup.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // 防止弹出遮罩层的时候快速点击导致重复弹出遮罩层
                        tv_selectionMore.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                tv_selectionMore.setEnabled(true);
                            }
                        }, 200);
                    }
                });

                // 初始化
                ListView items = (ListView) popViewRoot.findViewById(R.id.items);
                // The adapter gets the live _selectedRooms reference, so it shows the selection as
                // it was when the popup opened.
                items.setAdapter(new RoomMoreAdapter(getSelfContext(), _selectedRooms));

                // Tapping anywhere on the popup's root view closes it.
                popViewRoot.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popup != null)
                            popup.dismiss();
                    }
                });

                tv_selectionMore.setEnabled(false);
            }
        });
        tv_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // tryFinish runs first, so a pending waive prompt takes precedence over
                // submitting; after that, nothing happens until the room count matches the limit.
                if (!tryFinish()) {
                    return;
                }
                if (!_selectionOK)
                    return;

                // Builds two parallel lists: the JSON array sent to the server and a plain list
                // for the success text. Example: selected rooms "801" and "802" give the JSON
                // ["801","802"] and the text "801,802".
                final List<String> roomNoList = new ArrayList<String>();
                final JSONArray json = new JSONArray();
                if (_selectedRooms != null) {
                    for (RoomLayout.Room r : _selectedRooms) {
                        json.add(r.roomno);
                        roomNoList.add(r.roomno);
                    }
                }
                SubmitRoomNoTask task = new SubmitRoomNoTask(ChooseRoomActivity.this,
                        _order.getOrderId(), json);
                task.setShowDialog(true);
                task.addOnTaskFinishedListener(new OnTaskFinishedListener<RoomLayout>() {
                    @Override
                    public void onTaskFinish(RoomLayout result, InnmallTask task, Exception e) {
                        // With stat 1, a success dialog is shown; either of its buttons sets
                        // RESULT_OK and finishes. Any other stat toasts the server message. A null
                        // result toasts the exception with a generic fallback string, and the
                        // activity stays open.
                        if (result != null) {
                            if (result.getStat() == 1) {
                                final ChooseRoomSuccessDialog d = new ChooseRoomSuccessDialog(
                                        ChooseRoomActivity.this);
                                d.setText(TextUtils.join(",", roomNoList.toArray()),
                                        "如因客人临时续住或房间维修使您无法入住该房间，酒店会第一时间为您更换同品质的房间。");
                                d.setOnDialogClick(new ChooseRoomSuccessDialog.OnDialogClick() {

                                    @Override
                                    public void click(boolean yes) {
                                        if (d != null)
                                            d.dismiss();
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });
                                d.show();
                            } else {
                                MyToast.showLoadFailText(getActivity(), result.getMsg());
                            }
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
                        }
                    }
                });
                TaskManager.getInstance().executeTask(task);
            }
        });

        // Taps on the floor plan go through picRoomClick, which checks the room limit and then
        // syncs the picture state into the list.
        img_floor.setOnRoomChangeListener(picRoomClick);
    }

    /**
     * Both dialogs get the live floors or features list of _layout, and their callbacks call
     * refresh(false), which reads the selected flags on those same objects. Both branches use
     * _layout without a null check, so they assume a layout has already loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lay_floor:
            ChooseRoomFloorDialog floorDialog = new ChooseRoomFloorDialog(getSelfContext());
            floorDialog.setData(_layout.floors, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refresh(false);
                }
            });
            floorDialog.show();
            break;
        case R.id.lay_feature:
            ChooseRoomFeatureDialog featureDialog = new ChooseRoomFeatureDialog(getSelfContext());
            featureDialog.setData(_layout.features, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refresh(false);
                }
            });
            featureDialog.show();
            break;
        default:
            break;
        }
    }

    /**
     * Merges the picture's point flags into _selectedRooms. Room numbers whose point on the
     * current floor is unselected are dropped, and selected points are added. Example: selection
     * [801, 805]; floor points 801 unselected and 802 selected; 805 on no point. This gives
     * _selectNumbers [805] and _curSelectNumbers [802]. Walking _layout.rooms then removes 801,
     * keeps 805 and appends 802, so the selection becomes [805, 802].
     */
    private void pushPicSelect2TxtSelect() {
        // 按照当前图片选择，更新_selectedRooms
        List<String> _selectNumbers = new ArrayList<String>();
        if (_selectedRooms != null && !_selectedRooms.isEmpty()) {
            for (RoomLayout.Room room : _selectedRooms) {
                _selectNumbers.add(room.roomno);
            }
        }

        // 首先要将以前的选择去掉，这样上翻才不会出现问题。
        List<String> _curSelectNumbers = new ArrayList<String>(); // 本次选择的房间号，这里用来处理要被移除的数据
        if (_selectedFloor != null && _selectedFloor.roomPoints != null) {
            for (RoomLayout.RoomPoint pointer : _selectedFloor.roomPoints) {
                if (pointer.selected) {
                    _curSelectNumbers.add(pointer.roomno);
                } else {
                    // List.remove(Object) drops only the first matching string; room numbers are
                    // added once per selected room here.
                    if (_selectNumbers.contains(pointer.roomno))
                        _selectNumbers.remove(pointer.roomno);
                }
            }
        }

        // Only rooms present in _layout.rooms are added or removed; an entry in _selectedRooms
        // whose number is absent from the current list is left untouched.
        if (_layout.rooms != null && !_layout.rooms.isEmpty()) {
            for (RoomLayout.Room room : _layout.rooms) {
                // 判断是否在普通房间列表中被选择，如果是，则保留选择，
                // 如果否，则要看一下是在不是上翻popWindow中被选择，如果是，则要删除
                if (_curSelectNumbers.contains(room.roomno) || _selectNumbers.contains(room.roomno)) {
                    RoomLayout.Room f = foundRoomInSelection(room.roomno);
                    // foundRoomInSelection returns an element of _selectedRooms itself, so
                    // contains(f) is true whenever f is non-null; the add only happens for numbers
                    // not yet selected.
                    if (f == null || !_selectedRooms.contains(f))
                        _selectedRooms.add(room);
                } else {
                    RoomLayout.Room f = foundRoomInSelection(room.roomno);
                    if (f != null) {
                        if (_selectedRooms.contains(f))
                            _selectedRooms.remove(f);
                    }
                }
            }
        }
    }

    /**
     * The reverse of pushPicSelect2TxtSelect: every point on the current floor is flagged by
     * membership of its room number in _selectedRooms, then img_floor.update() applies the flags
     * to the image.
     */
    private void pushTxtSelect2PicSelect() {
        // 按照_selectedRooms，更新图片选择
        List<String> _selectNumbers = new ArrayList<String>();
        if (_selectedRooms != null && !_selectedRooms.isEmpty()) {
            for (RoomLayout.Room room : _selectedRooms) {
                _selectNumbers.add(room.roomno);
            }
        }

        if (_selectedFloor != null && _selectedFloor.roomPoints != null) {
            for (RoomLayout.RoomPoint pointer : _selectedFloor.roomPoints) {
                if (_selectNumbers.contains(pointer.roomno)) {
                    pointer.selected = true;
                } else {
                    pointer.selected = false;
                }
            }
        }

        img_floor.update();
    }

    /**
     * Linear scan that returns the first selected room with an equal roomno, or null. Matching by
     * number rather than by object works even when the selection holds Room objects from a
     * previous layout.
     */
    private RoomLayout.Room foundRoomInSelection(String roomno) {
        RoomLayout.Room room = null;
        if (_selectedRooms != null) {
            for (RoomLayout.Room f : _selectedRooms) {
                if (TextUtils.equals(f.roomno, roomno)) {
                    room = f;
                    break;
                }
            }
        }
        return room;
    }

    /**
     * validate does nothing when reset is true. Otherwise, when the count is already at or above
     * the limit, it either frees the single selected room for replacement and returns false, or
     * toasts the limit and returns true. Example: a limit of 2 with 2 selected gives the toast and
     * true; a limit of 1 with 1 selected clears it and returns false.
     */
    private RoomPhotoView.OnRoomChangeListener picRoomClick = new RoomPhotoView.OnRoomChangeListener() {
        @Override
        public boolean validate(boolean reset) {
            if (!reset) {
                if (!selectionValid(_selectedRooms == null ? 0 : _selectedRooms.size())) {
                    // 如果只有一间，就让用户可以替换
                    if (_selectedRooms != null && _selectedRooms.size() == 1) {
                        // The whole selection is cleared and its point unflagged, so the following
                        // onChange rebuilds _selectedRooms from the picture with only the newly
                        // tapped room.
                        String roomno = _selectedRooms.get(0).roomno;
                        _selectedRooms.clear();

                        // 清除图片焦点
                        for (RoomLayout.RoomPoint p : _selectedFloor.roomPoints) {
                            if (TextUtils.equals(p.roomno, roomno))
                                p.selected = false;
                        }
                        return false;
                    }
                    MyToast.makeText(getSelfContext(),
                            String.format("您已选择了%d间，如需修改，请先取消勾选",
                                    TypeUtils.StringToInt(_layout.hotelInfo != null ? _layout.hotelInfo.roomNum : "0")),
                            MyToast.LENGTH_SHORT).show();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onChange(boolean reset) {
            pushPicSelect2TxtSelect();
            update();
        }
    };

    /**
     * restoreData must come first so the header, image, floor label, list and strip all read flags
     * bound to the current _layout; updateImage also hands the re-bound floor's points to the
     * view.
     */
    private void update() {
        restoreData();
        updateHeader();
        updateImage();
        updateFloor();
        updateRoom();
        updateSelection();
    }

    /**
     * 为 {@link #_selectedFloor} 和 {@link #_selectedRooms} 校正对应{@link #_layout} 的数据状态
     */
    private void restoreData() {
        // Does nothing before the first load. When no floor is chosen yet, the floor whose
        // isChecked is "1" is used, or else the first floor. Then the chosen floor is swapped for
        // the new layout's object with the same type. Example: the old floor has type "F8" and the
        // new floors include "F8", so that new object becomes _selectedFloor and is flagged
        // selected.
        if (_layout == null)
            return;

        if (_layout.floors != null && !_layout.floors.isEmpty()) {
            // 校正 选择的楼层 楼层是英文标识
            if (_selectedFloor == null) {
                for (RoomLayout.Floor f : _layout.floors) {
                    if ("1".equals(f.isChecked)) {
                        _selectedFloor = f;
                        break;
                    }
                }
                if (_selectedFloor == null)
                    _selectedFloor = _layout.floors.get(0);
            }
            // 校正 选择的楼层 楼层是英文标识
            RoomLayout.Floor f = null;
            for (RoomLayout.Floor floor : _layout.floors) {
                if (TextUtils.equals(_selectedFloor.type, floor.type)) {
                    f = floor;
                    break;
                }
            }
            if (f != null) {
                // Only this floor's flag is set here; the flags of other floors are left as the
                // server sent them.
                f.selected = true;
                _selectedFloor = f;
            }
        }

        // 校正 选择的特色
        List<String> _selectFeatureTypeList = new ArrayList<String>();
        if (_selectedFeatures != null && !_selectedFeatures.isEmpty()) {
            for (RoomLayout.Feature room : _selectedFeatures) {
                _selectFeatureTypeList.add(room.type);
            }
        }
        // Rebuilt from types, so a previously selected feature missing from the new list silently
        // drops out of the selection.
        _selectedFeatures.clear(); // 重新校正
        if (_layout.features != null && !_layout.features.isEmpty()) {
            for (RoomLayout.Feature room : _layout.features) {
                if (_selectFeatureTypeList.contains(room.type)) {
                    room.selected = true;
                    _selectedFeatures.add(room);
                }
            }
        }

        // 校正 列表 选择的房间
        List<String> _selectNumbers = new ArrayList<String>();
        if (_selectedRooms != null && !_selectedRooms.isEmpty()) {
            for (RoomLayout.Room room : _selectedRooms) {
                _selectNumbers.add(room.roomno);
            }
        }

        // Only the selected flags on the new Room objects change; _selectedRooms keeps its own
        // objects, and later lookups stay number-based.
        if (_layout.rooms != null && !_layout.rooms.isEmpty()) {
            for (RoomLayout.Room s : _layout.rooms) {
                if (_selectNumbers.contains(s.roomno)) {
                    s.selected = true;
                } else {
                    s.selected = false;
                }
            }
        }

        // 校正 图片 选择的房间
        if (_selectedFloor != null && _selectedFloor.roomPoints != null) {
            for (RoomLayout.RoomPoint pointer : _selectedFloor.roomPoints) {
                if (_selectNumbers.contains(pointer.roomno)) {
                    pointer.selected = true;
                } else {
                    pointer.selected = false;
                }
            }
        }
    }

    /**
     * Fills the summary from four values: check-in, the booking description from the order, the
     * room name and the room count, followed by the room unit. Nothing changes when the layout,
     * hotel info or order is missing.
     */
    private void updateHeader() {
        if (_layout != null && _layout.hotelInfo != null && _order != null) {
            header_name.setText(_layout.hotelInfo.hotelName);
            header_summary.setText(String.format("入住 %s %s %s %s间",
                    _layout.hotelInfo.checkIn, _order.getBooking().getDesc(),
                    _layout.hotelInfo.roomName, _layout.hotelInfo.roomNum));
        }
    }

    /**
     * Looks up the chosen floor by type to get its image URL and points. If that floor has no URL,
     * the layout-level floorRoomUrl is used, and the image is hidden when both are empty.
     */
    private void updateImage() {
        String floorRoomUrl = "";
        ArrayList<RoomLayout.RoomPoint> floorRooms = null;
        if (_selectedFloor != null && _layout.floors != null) {
            for (RoomLayout.Floor f : _layout.floors) {
                if (TextUtils.equals(f.type, _selectedFloor.type)) {
                    floorRoomUrl = f.floorRoomUrl;
                    floorRooms = f.roomPoints;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(floorRoomUrl)) {
            floorRoomUrl = _layout.floorRoomUrl;
        }
        if (_layout != null && !TextUtils.isEmpty(floorRoomUrl)) {
            img_floor.setVisibility(View.VISIBLE);
            boolean isLoad = true; // 认为 都不一样。 需要img_floor.setTag(currentUrl);
            // The tag holds the URL last loaded. A matching URL skips reloading the image; the
            // points are always reset to the current layout's objects.
            if (img_floor.getTag() != null
                    && TextUtils.equals(img_floor.getTag().toString(), floorRoomUrl)) {
                isLoad = false; // 认为 url一样。
            }
            if (isLoad) {
                // A placeholder is shown first so the previous floor's picture does not stay
                // visible while the new URL loads.
                img_floor.setImageResource(R.drawable.hoteldetail_defaultimg);
                img_floor.setImageUrl(floorRoomUrl);
                img_floor.setTag(floorRoomUrl);
            }
            // Points are set on every update even when the URL is unchanged, because each reload
            // produces new RoomPoint objects whose flags restoreData has just set.
            img_floor.setPoints(floorRooms);
        } else {
            img_floor.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the label unchanged when no floor is known, for example when the layout has no
     * floors.
     */
    private void updateFloor() {
        if (_selectedFloor == null)
            return;
        tv_floor.setText(_selectedFloor.name);
    }

    /**
     * Shows tv_empty instead of the list when there are no rooms. Otherwise a new adapter and
     * click listener are created over _layout.rooms on each call, so clicks always act on the
     * current layout's Room objects.
     */
    private void updateRoom() {
        if (_layout == null || _layout.rooms == null || _layout.rooms.isEmpty()) {
            tv_empty.setVisibility(View.VISIBLE);
            lv_rooms.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            lv_rooms.setVisibility(View.VISIBLE);

            final RoomAdapter adapter = new RoomAdapter(getSelfContext(), _layout.rooms);
            lv_rooms.setAdapter(adapter);
            lv_rooms.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RoomLayout.Room room = (RoomLayout.Room) parent.getAdapter().getItem(position);
                    if (room == null)
                        return;

                    // 如果当前未被选择，则要判断一下是否有某个选择，有，则删除。否，则验证是否被允许增加选择
                    if (!room.selected) {
                        // Example: with a limit of 2 and 2 selected, tapping an unselected room
                        // toasts and returns. With a limit of 1 and 1 selected, the old choice and
                        // every list flag are cleared, and the tapped room is then added below as
                        // its replacement.
                        if (!selectionValid(_selectedRooms == null ? 0 : _selectedRooms.size())) {
                            // 如果只有一间，就让用户可以替换
                            if (_selectedRooms != null && _selectedRooms.size() == 1) {
                                // After this reset room.selected is false, so the code below takes
                                // the add branch for the tapped room.
                                _selectedRooms.clear();
                                // 清除列表焦点
                                for (RoomLayout.Room r : _layout.rooms) {
                                    r.selected = false;
                                }
                            } else {
                                MyToast.makeText(getSelfContext(),
                                        String.format("您已选择了%d间，如需修改，请先取消勾选",
                                                TypeUtils.StringToInt(_layout.hotelInfo != null ? _layout.hotelInfo.roomNum : "0")),
                                        MyToast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    // 更新当前选择
                    if (room.selected) {
                        RoomLayout.Room m = foundRoomInSelection(room.roomno);
                        if (m != null) {
                            _selectedRooms.remove(m);
                        }
                    } else {
                        if (!_selectedRooms.contains(room)) {
                            _selectedRooms.add(room);
                        }
                    }
                    // 更新列表选择
                    room.selected = !room.selected;
                    // Only the list, the strip and the picture points are refreshed here, not the
                    // full update, so the header and image URL are not re-evaluated on a list tap.
                    adapter.notifyDataSetChanged();

                    updateSelection();

                    // 更新选择到图片
                    pushTxtSelect2PicSelect();
                }
            });
        }
    }

    /**
     * True while the count is strictly below the limit taken from hotelInfo.roomNum. Example: with
     * roomNum "2", counts 0 and 1 pass and 2 fails. Without hotelInfo the limit comes from "0", so
     * no count passes.
     */
    private boolean selectionValid(int selected) {
        return (selected < TypeUtils.StringToInt(_layout.hotelInfo != null ? _layout.hotelInfo.roomNum : "0"));
    }

    /**
     * Rebuilds the strip from scratch. An empty selection shows one placeholder box and hides the
     * "more" button; otherwise there is one box per selected room in selection order. The submit
     * colour and _selectionOK need an exact match with the limit; with a limit of 2, one room
     * leaves submit disabled.
     */
    private void updateSelection() {
        if (lay_selection.getChildCount() > 0) {
            lay_selection.removeAllViews();
        }
        // 更新“待选”视图
        if (_selectedRooms == null || _selectedRooms.isEmpty()) {
            tv_selectionMore.setVisibility(View.GONE);
            lay_selection.addView(generateRoomView(true, ""));
        } else {
            tv_selectionMore.setVisibility(View.VISIBLE);
            for (RoomLayout.Room room : _selectedRooms) {
                lay_selection.addView(generateRoomView(false, room.roomno));
            }
        }

        // 更新是否可以提交
        int limit = TypeUtils.StringToInt(_layout.hotelInfo != null ? _layout.hotelInfo.roomNum : "0");
        _selectionOK = _selectedRooms != null && _selectedRooms.size() == limit;
        tv_submit.setBackgroundColor(getResources().getColor(
                _selectionOK ? R.color.brandcolor : R.color.bluetexttrans));
    }

    /**
     * pending builds the placeholder box, which has no visible delete button; otherwise the box
     * shows roomno, and the delete button carries it as its tag so the click handler knows which
     * room to drop.
     */
    private View generateRoomView(boolean pending, final String roomno) {
        View root = getLayoutInflater().inflate(R.layout.choose_room_selection_view, null);
        View me = root.findViewById(R.id.root);
        TextView mText = (TextView) root.findViewById(R.id.text);
        View mDelete = root.findViewById(R.id.delete);

        me.setBackgroundDrawable(getResources().getDrawable(
                pending ? R.drawable.bg_choose_room_dash : R.drawable.bg_choose_room_blue_dash));
        mText.setText(pending ? "待选" : roomno);
        mText.setTextColor(getResources().getColor(
                pending ? R.color.textgraycc : R.color.main_color));
        mDelete.setTag(roomno);
        mDelete.setVisibility(pending ? View.GONE : View.VISIBLE);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                // Removes the first selected room with this number, then refreshes the list flags,
                // list, strip and picture points without a new request.
                String roomno = v.getTag().toString();
                RoomLayout.Room deleteRoom = null;
                if (_selectedRooms != null) {
                    for (RoomLayout.Room room : _selectedRooms) {
                        if (TextUtils.equals(room.roomno, roomno)) {
                            deleteRoom = room;
                            break;
                        }
                    }
                }
                if (deleteRoom != null) {
                    _selectedRooms.remove(deleteRoom);
                }
                // restoreData clears the deleted room's list flag; updateRoom then rebuilds the
                // adapter so its check icon turns off.
                restoreData();
                updateRoom();
                updateSelection();

                // 更新选择到图片
                pushTxtSelect2PicSelect();
            }
        });
        return root;
    }

    /**
     * Handles each GetRoomLayoutTask result. Stat 1 replaces _layout and redraws everything; any
     * other stat shows the server message in a dialog whose confirm button closes the activity. A
     * null result only toasts the exception and leaves the current layout in place.
     */
    private class OrderDetailTaskCompleted implements OnTaskFinishedListener<RoomLayout> {
        @Override
        public void onTaskFinish(RoomLayout result, InnmallTask task, Exception e) {
            if (result != null) {
                if (result.getStat() == 1) {
                    _layout = result;
                    showLoadSuccess();
                    update();
                } else {
                    CustomAlertDialog d = new CustomAlertDialog(ChooseRoomActivity.this);
                    d.setMessage(result.getMsg());
                    d.setPositiveButton("确定", new MDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    d.show();
                }
            } else {
                ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
            }
        }
    }

    /**
     * Read-only adapter for the popup, showing each selected room's number and description. It
     * holds the list reference it was given and returns 0 for every item id.
     */
    private class RoomMoreAdapter extends BaseAdapter {
        private Context context;
        private List<RoomLayout.Room> items;

        public RoomMoreAdapter(Context context, List<RoomLayout.Room> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows reuse the Template stored in the view tag, so findViewById runs only when
         * a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Template t = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.choose_room_selection_popup_item_view, null);
                t = new Template();
                t.no = (TextView) convertView.findViewById(R.id.no);
                t.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(t);
            } else {
                t = (Template) convertView.getTag();
            }

            RoomLayout.Room item = (RoomLayout.Room) getItem(position);

            t.no.setText(item.roomno);
            t.desc.setText(item.descript);
            return convertView;
        }

        private class Template {
            TextView no;
            TextView desc;
        }
    }

    /**
     * Adapter for the main room list. It draws a check or uncheck icon from each Room's selected
     * flag, so flag changes appear after notifyDataSetChanged or when a new adapter is set.
     */
    private class RoomAdapter extends BaseAdapter {
        private Context context;
        private List<RoomLayout.Room> items;

        public RoomAdapter(Context context, List<RoomLayout.Room> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Same holder reuse as the popup adapter, with an extra check icon looked up once per
         * inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Template t = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.choose_room_item_template_view, null);
                t = new Template();
                t.check = (ImageView) convertView.findViewById(R.id.check);
                t.no = (TextView) convertView.findViewById(R.id.no);
                t.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(t);
            } else {
                t = (Template) convertView.getTag();
            }

            RoomLayout.Room item = (RoomLayout.Room) getItem(position);

            t.no.setText(item.roomno);
            t.desc.setText(item.descript);
            // The icon mirrors item.selected, which the item click toggles and restoreData
            // re-derives from _selectedRooms.
            t.check.setImageDrawable(context.getResources().getDrawable(
                    item.selected ? R.drawable.icon_check : R.drawable.icon_uncheck));
            return convertView;
        }

        private class Template {
            ImageView check;
            TextView no;
            TextView desc;
        }
    }
}
