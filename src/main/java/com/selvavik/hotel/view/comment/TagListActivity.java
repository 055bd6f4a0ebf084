/*
 * Lets the user pick one comment tag and returns it to the calling activity through setResult. The
 * choice can be a preset tag from a server-loaded list grouped by kind (sent as a Tags under
 * "tags"), a history tag (a TagU under "tagu"), or typed free text (also a TagU under "tagu").
 * onCreate builds the views, then starts GetTagListTask. When that task finishes with stat 1,
 * initTagsData groups the tags and binds them, with every group expanded, through
 * TagsBaseExpandableListAdapter wrapped in WrapperExpandableListAdapter, and builds the history
 * adapter. The static REQUESTCODE, set by launch and cleared in finish, decides whether leaving by
 * back or the left button posts a PicTagCancelEvent.
 */
package com.selvavik.hotel.view.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.model.TagsListModel.TagU;
import com.selvavik.hotel.model.TagsListModel.Tags;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.comment.CommentPicTagEditActivity.PicTagCancelEvent;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.WrapperExpandableListAdapter;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagListActivity extends InnBaseActivity implements OnClickListener, OnTouchListener {
    /**
     * Maps each tag kind to its tags. It stays null until a load succeeds and is rebuilt on every
     * successful load.
     */
    private Map<String, List<Tags>> resultList;
    /**
     * Holds the keys of resultList as a fixed-size list, so group order follows HashMap iteration
     * rather than the server's order.
     */
    private List<String> groups;
    private List<TagU> usertags;
    /**
     * Static, so it is shared by all instances and a second launch overwrites it. A value of 1
     * makes the back key and the left button post PicTagCancelEvent.
     */
    private static int REQUESTCODE;
    @ViewInject(id = R.id.tag_list_view)
    private FloatingGroupExpandableListView tag_list_view;
    @ViewInject(id = R.id.tag_et)
    private AutoCompleteTextView tag_et;
    @ViewInject(id = R.id.delete_btn)
    private ImageButton delete_btn;
    @ViewInject(id = R.id.searchLayout)
    private View searchLayout;
    @ViewInject(id = R.id.searchList)
    private ListView searchList;
    @ViewInject(id = R.id.transparentLayout)
    private View transparentLayout;
    /**
     * While true, the next text change is swallowed once and the flag is cleared, so that change
     * does not open the search overlay.
     */
    private boolean isInitText;
    private TextWatcher textTagWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isInitText) {
                isInitText = false;
                return;
            } else {
                textTagChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Stays null until initTagsData runs, so focusing the input before a successful load gives
     * searchList a null adapter.
     */
    private HistoryAdapter usertagsAdapter;
    private AdapterView.OnItemClickListener tagsHistoryItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            HistoryAdapter historyAdapter = (HistoryAdapter) adapterView.getAdapter();
            // getItem returns null for a position past the end. In that case no result is set and
            // the caller gets Android's default RESULT_CANCELED when mFinish runs.
            TagU hisTagu = (TagU) historyAdapter.getItem(position);
            if (hisTagu != null) {
                Intent intent = new Intent();
                intent.putExtra("tagu", hisTagu);
                setResult(Activity.RESULT_OK, intent);
            }
            mFinish();
        }
    };
    WrapperExpandableListAdapter wrapperAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI must run before the task starts, because the task's finish listener reaches
        // tag_list_view through setListAdapter.
        initUI();
        startTagsListTask();
    }

    private void initUI() {
        setContentView(R.layout.comment_tag_list_activity);
        setTitle("标签列表");
        setLeftClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With request code 1, the cancel event is posted before finishing so that
                // EventBus subscribers hear of the cancel as well as the caller.
                if (REQUESTCODE == 1)
                    EventBus.getDefault().post(new PicTagCancelEvent());
                mFinish();
            }
        });
        setRightBtn("完成", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input such as "  " becomes "" and the
                // page shows the toast and stays open.
                String str_tag = tag_et.getText().toString().trim();
                if (TextUtils.isEmpty(str_tag)) {
                    MyToast.makeText(TagListActivity.this.getSelfContext(), "请输入标签内容", 1000).show();
                    return;
                }
                // Only name is filled in. The tag goes back under "tagu", the same key as a
                // history pick, so the caller receives both in the same shape.
                TagU tagU = new TagU();
                tagU.name = str_tag;
                Intent intent = new Intent();
                intent.putExtra("tagu", tagU);
                setResult(Activity.RESULT_OK, intent);
                mFinish();
            }
        });
        tag_et.setOnTouchListener(this);
        tag_et.addTextChangedListener(textTagWatcher);
        delete_btn.setOnClickListener(this);
        transparentLayout.setOnClickListener(this);

        tag_list_view.setChildDivider(getResources().getDrawable(R.drawable.sepline_horizon_grey));
        tag_list_view.setBackgroundColor(Color.WHITE);
        TagChildClickListener childClickListener = new TagChildClickListener();
        tag_list_view.setOnChildClickListener(childClickListener);
        // Returning true consumes group clicks, so groups cannot be collapsed. Together with the
        // expandGroup loop in setListAdapter, this keeps every tag visible.
        tag_list_view.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });
    }

    private void initTagsData(TagsListModel tagsListModel) {
        // Grouping example with kinds [A,B,A,C,B]: A1 is taken, and the scan over [B,A,C,B] moves
        // A2 into it, giving {A:[A1,A2]} and leaving [B,C,B]. Then B gives [B1,B2] and C gives
        // [C1]. Items are removed from the list returned by getResult.
        resultList = new HashMap<String, List<Tags>>();
        List<Tags> tagslists = tagsListModel.getResult();
        // group the tags by kind, consuming the list from the front
        while (!tagslists.isEmpty()) {
            Tags tags = tagslists.get(0);
            String tagsKind = tags.kind;
            tagslists.remove(tags);
            List<Tags> tagslist = new ArrayList<TagsListModel.Tags>();
            tagslist.add(tags);
            int j = 0;
            // j advances only on a mismatch, because remove shifts the next element into index j.
            // Advancing after a removal would skip that element.
            while (j < tagslists.size()) {
                Tags tagsMore = tagslists.get(j);
                if (tagsMore.kind.equals(tags.kind)) {
                    tagslist.add(tagsMore);
                    tagslists.remove(tagsMore);
                } else {
                    j++;
                }
            }
            resultList.put(tagsKind, tagslist);
        }

        Set<String> groupSet = resultList.keySet();
        // The keys are taken only after grouping is complete, so each kind appears once in groups.
        if (groupSet != null)
            groups = Arrays.asList(groupSet.toArray(new String[] {}));
        // The adapter is bound before usertagsAdapter exists. Only the expandable list depends on
        // resultList and groups.
        setListAdapter();

        usertags = tagsListModel.getUsertags();
        usertagsAdapter = new HistoryAdapter(usertags);
    }

    /**
     * Looks up the tapped Tags through the wrapped adapter, not through the view. It finishes even
     * when the adapter is null, which leaves the default cancelled result.
     */
    private class TagChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView adapterView, View v, int positon1,
                int position2, long arg4) {
            ExpandableListAdapter adapter = adapterView.getExpandableListAdapter();
            if (adapter != null) {
                WrapperExpandableListAdapter wra = (WrapperExpandableListAdapter) adapter;
                // This cast holds only for the adapter that setListAdapter installs.
                TagsBaseExpandableListAdapter taa = (TagsBaseExpandableListAdapter) wra
                        .getWrappedAdapter();
                Object obj = taa.getChild(positon1, position2);
                if (obj != null) {
                    Tags tags = (Tags) obj;
                    Intent intent = new Intent();
                    intent.putExtra("tags", tags);
                    setResult(Activity.RESULT_OK, intent);
                }
            }
            mFinish();
            // Returning false does not matter here, because mFinish has already been called.
            return false;
        }
    }

    /**
     * Keeps the activity's map and group list by reference. Each reload builds a new instance
     * through setListAdapter.
     */
    private class TagsBaseExpandableListAdapter extends BaseExpandableListAdapter {
        private Map<String, List<Tags>> result;
        private List<String> groups;

        private TagsBaseExpandableListAdapter(Map<String, List<Tags>> result,
                List<String> groups) {
            super();
            this.result = result;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            if (groups != null && groups.size() > 0)
                return groups.size();
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groups != null && groupPosition < groups.size()) {
                String groupValue = groups.get(groupPosition);
                if (result != null && result.containsKey(groupValue)) {
                    // A group that is absent from the map reports 0 children instead of failing.
                    return result.get(groupValue).size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groups != null && groupPosition < groups.size())
                return groups.get(groupPosition);
            return null;
        }

        @Override
        public Object getChild(int groupPosition,
                int childPosition) {
            if (groups != null && groupPosition < groups.size()) {
                String groupValue = groups.get(groupPosition);
                if (result != null && result.containsKey(groupValue)) {
                    // childPosition must be below getChildrenCount for that group, because
                    // List.get does no clamping.
                    return result.get(groupValue).get(childPosition);
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, which matches hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupHodler hodler = null;
            if (convertView == null) {
                hodler = new GroupHodler();
                // The view is inflated against parent with attach false, so it gets the parent's
                // layout params while the list attaches it itself.
                convertView = getLayoutInflater().inflate(R.layout.group_city_item, parent, false);
                hodler.group_city_item = (TextView) convertView.findViewById(R.id.grouptitle);
                convertView.setTag(hodler);
            } else {
                hodler = (GroupHodler) convertView.getTag();
            }
            if (groups != null && groups.size() > 0) {
                String groutstr = groups.get(groupPosition);
                hodler.group_city_item.setText(groutstr);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHodler hodler = null;
            if (convertView == null) {
                hodler = new ChildHodler();
                convertView = getLayoutInflater()
                        .inflate(R.layout.layout_taglist_child_item, parent, false);
                hodler.cur_tag = (TextView) convertView.findViewById(R.id.cur_tag);
                convertView.setTag(hodler);
            } else {
                hodler = (ChildHodler) convertView.getTag();
            }
            if (groups != null && groups.size() > 0) {
                String groutstr = groups.get(groupPosition);
                if (!TextUtils.isEmpty(groutstr) && result != null
                        && result.containsKey(groutstr)) {
                    Tags tags = result.get(groutstr).get(childPosition);
                    hodler.cur_tag.setText(tags.name);
                    // The Tags object is kept on the TextView, next to the name it displays.
                    hodler.cur_tag.setTag(tags);
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @SuppressWarnings("unused")
        private class ChildHodler {
            private TextView cur_tag;
        }

        @SuppressWarnings("unused")
        private class GroupHodler {
            private TextView group_city_item;
        }
    }

    private void setListAdapter() {
        wrapperAdapter = new WrapperExpandableListAdapter(new TagsBaseExpandableListAdapter(
                resultList, groups));
        tag_list_view.setAdapter(wrapperAdapter);
        // The group count comes from the wrapper, which reports the wrapped adapter's groups. Each
        // group is expanded once right after binding.
        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
            tag_list_view.expandGroup(i);
        }
    }

    /**
     * 监听输入框改变事件
     */
    private void textTagChanged() {
        // Empty text hides the delete button and shows the history list. Non-empty text only shows
        // the delete button and leaves whatever adapter searchList already had. The overlay
        // becomes visible in both cases.
        String tagStr = tag_et.getText().toString().trim();
        if (TextUtils.isEmpty(tagStr)) {
            delete_btn.setVisibility(View.GONE);
            searchList.setAdapter(usertagsAdapter);
            searchList.setOnItemClickListener(tagsHistoryItemClick);
            searchLayout.setVisibility(View.VISIBLE);

        } else {
            delete_btn.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is handled. Returning false lets the EditText still place the cursor and
        // raise the keyboard.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        switch (v.getId()) {
        case R.id.tag_et:
            tag_et.requestFocus();
            textTagChanged();
            break;

        default:
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (!v.isEnabled())
            return;
        if (v.getId() == R.id.delete_btn) // 删除文字
        {
            // setText(null) fires the text watcher, and textTagChanged makes searchLayout visible
            // again. The GONE call below must therefore come after it to win.
            tag_et.setText(null);
            tag_et.clearFocus();
            searchLayout.setVisibility(View.GONE);
            closeKeyBoard();
        } else if (v.getId() == R.id.transparentLayout) { // 选择黑色遮罩层处理
            tag_et.setText(null);
            tag_et.clearFocus();
            // The visibility check is needed for the same reason as above: setText(null) has just
            // made the overlay visible again through the watcher.
            if (searchLayout.getVisibility() != View.GONE)
                searchLayout.setVisibility(View.GONE);
            closeKeyBoard();
        }
    }

    @SuppressWarnings("unused")
    private class HistoryAdapter extends BaseAdapter {
        private List<TagU> taghistorylist;

        public HistoryAdapter(List<TagU> taghistorylist) {
            this.taghistorylist = taghistorylist;
        }

        @Override
        public int getCount() {
            if (taghistorylist != null) {
                return taghistorylist.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {

            // An out-of-range position returns null, and the history click handler relies on that.
            if (taghistorylist == null || position >= taghistorylist.size())
                return null;
            return taghistorylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no root, so the item layout's own root layout params are not
                // applied.
                convertView = getLayoutInflater().inflate(R.layout.layout_taglist_history_item,
                        null);
                holder.cur_tag = (TextView) convertView.findViewById(R.id.tags_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This needs no null check, because getCount returns 0 for a null list and the list
            // then asks for no views.
            holder.cur_tag.setText(taghistorylist.get(position).name);
            holder.cur_tag.setTag(taghistorylist.get(position));
            return convertView;
        }

        private class ViewHolder {
            private TextView cur_tag;
        }

    }

    /**
     * 关闭输入法
     */
    private void closeKeyBoard() {
        // The keyboard is hidden using tag_et's window token, with flags 0.
        InputMethodManager inputManager = (InputMethodManager)
                tag_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(tag_et.getWindowToken(),
                0);
    }

    @Override
    protected void mFinish() {
        // The activity animation runs after the base class finish logic.
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        // REQUESTCODE is cleared on every path that reaches finish, so a later open that does not
        // go through launch with 1 posts no cancel event.
        REQUESTCODE = 0;
    }

    /**
     * 监听手机的 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is posted on key down and the key is not consumed, so the base class still
        // handles back normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && REQUESTCODE == 1) {
            EventBus.getDefault().post(new PicTagCancelEvent());
        }
        return super.onKeyDown(keyCode, event);
    }

    public static final void launch(Activity activity, int requestcode) {
        // The static must be set before the activity starts, because the new instance reads it and
        // the Intent does not carry it.
        REQUESTCODE = requestcode;
        activity.startActivityForResult(new Intent(activity, TagListActivity.class), requestcode);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * 获取标签
     */
    private class GetTagListTask extends InnmallTask<TagsListModel> {
        public GetTagListTask(Context context) {
            super(context);
        }

        @Override
        protected void onTaskPrepare() {
        }

        @Override
        protected TagsListModel onTaskLoading() throws Exception {
            try {
                return InmallProtocol.getCommentTagList();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onTaskCompleted(TagsListModel value) {
            // The success state is shown first and then replaced by the failure view when the
            // value is null or stat is not 1. The failure view offers a retry.
            showLoadSuccess();
            if (value == null || value.getStat() != 1) {
                showLoadFail(TagListActivity.this.getString(R.string.bad_network),
                        new TagsListRetryOnClickListener());
            }
        }

    }

    /**
     * Each call creates a new task. Binding the data happens in the finish listener, not in
     * onTaskCompleted.
     */
    private void startTagsListTask() {
        GetTagListTask task = new GetTagListTask(this);
        task.setShowDialog(false);
        TaskManager.getInstance().executeTask(task);

        task.addOnTaskFinishedListener(new OnTaskFinishedListener<TagsListModel>() {
            @Override
            public void onTaskFinish(TagsListModel result, InnmallTask task, Exception e) {
                // The error view is dismissed whatever the outcome. Only a non-null result with
                // stat 1 rebuilds the lists.
                mNetBaseContainer.dismissErrorView();
                if (result != null) {
                    if (result.getStat() == 1) {
                        initTagsData(result);
                    }
                }
            }
        });
    }

    /**
     * Retry reruns the whole load, which builds new groups and a new adapter on success.
     */
    class TagsListRetryOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            retryCLick();
        }
    }

    @Override
    protected void retryCLick() {
        startTagsListTask();
    }

    @Override
    protected String getPageName() {
        // No page name is supplied for this activity.
        return null;
    }
}
