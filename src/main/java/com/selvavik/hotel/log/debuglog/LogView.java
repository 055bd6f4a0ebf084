/*
 * Pages through one day's log file in chunks of about LIMIT characters and lists each entry as one
 * row in a ListView. setLogSource takes today's file from the source and shows the first page, and
 * the last and next buttons call showLog with -1 and 1. Each showLog reopens the file, skips to
 * the page's start offset, reads lines until the first requestEnd separator past LIMIT characters,
 * and updates the paging buttons. The Log holder keeps the page's start offset and consumed length
 * between calls. LogAdapter shows up to 200 characters per row and the full entry in a dialog on
 * tap.
 */
package com.selvavik.hotel.log.debuglog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class LogView extends RelativeLayout implements View.OnClickListener {
    LogSource logSource;

    File logFile;

    /**
     * Today's date in the same yyyy-MM-dd pattern that FileLoggerSource uses for file names,
     * captured once in init.
     */
    String date;
    BufferedReader reader;

    @ViewInject(id = R.id.lastpage)
    View lastpage;

    @ViewInject(id = R.id.nextpage)
    View nextpage;

    @ViewInject(id = R.id.more_controll_view)
    View more_controll_view;

    @ViewInject(id = R.id.loglist)
    ListView loglistview;

    /**
     * 1024 * 1024 * 3 / 2 = 1572864 characters; a page stops at the first entry end after this
     * many characters.
     */
    static final long LIMIT = 1024L * 1024 * 3 / 2;

    public LogView(Context context) {
        super(context);
        init(null);
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.logview, this, true);
        // Runs after the inflate so that the annotated views exist in this layout.
        InjectHelper.inject(this, this, 0);
        date = TimeUtil.getTodayStr("yyyy-MM-dd");

        nextpage.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
        lastpage.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
        nextpage.setOnClickListener(this);
        lastpage.setOnClickListener(this);

    }

    public void setLogSource(LogSource source) {
        this.logSource = source;
        // The file is fixed to the date captured in init; showLog(0) then starts at start + count,
        // which is 0 when Log is new.
        logFile = logSource.getLog(date);
        showLog(0);
    }

    private void initReader() {
        // The reader is reopened for every page because skip counts from the beginning of the
        // file.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            reader = new BufferedReader(new FileReader(logFile));
        } catch (FileNotFoundException e) {
            MyToast.makeText(getContext(), "未找到日志文件", MyToast.LENGTH_LONG).show();
        }
    }

    private void showLog(int direction) {
        initReader();
        // Stays null only when the file was never opened, and the toast has already reported that.
        if (reader == null) {
            return;
        }
        if (log == null) {
            log = new Log();
        }
        final int PAGE_FORWARD = 1;
        // Direction 0 (first load) and 1 both move start past the characters read last time.
        if (direction == 0 || direction == PAGE_FORWARD) {
            log.start += log.count;

        } else if (direction == -1) {
            // Back moves a fixed LIMIT characters and clamps at 0; for example, start 2000000
            // becomes 427136.
            log.start = log.start - LIMIT;
            if (log.start < 0) {
                log.start = 0;
            }
        }

        try {
            log.count = 0;

            if (log.start > 0) {
                reader.skip(log.start);
            }

            String lineStr = null;
            StringBuffer oneReq = new StringBuffer();
            final List<String> logs = new LinkedList<String>();
            boolean hasnext = false;
            while ((lineStr = reader.readLine()) != null) {
                // Adds each line's length plus one for the newline that readLine removed, so count
                // tracks the file offset for the next skip.
                log.count += lineStr.length() + 1;
                if (!lineStr.startsWith("requestEnd-------")) {
                    // The lines of one entry are joined without line breaks.
                    oneReq.append(lineStr);
                } else {
                    logs.add(oneReq.toString());
                    oneReq = new StringBuffer();
                    // A page can end only at a separator, so it always holds whole entries, and
                    // count ends up somewhat above LIMIT.
                    if (log.count > LIMIT) {
                        hasnext = true;
                        break;
                    }
                }
            }

            // With more to read, next is shown and last is shown only away from offset 0. With
            // nothing more but a nonzero start, both buttons are shown, and at offset 0 with
            // nothing more the controls are hidden.
            if (hasnext) {
                more_controll_view.setVisibility(View.VISIBLE);
                nextpage.setVisibility(View.VISIBLE);
                if (log.start == 0) {
                    lastpage.setVisibility(View.GONE);
                } else {
                    lastpage.setVisibility(View.VISIBLE);
                }
            } else if (log.start > 0) {
                more_controll_view.setVisibility(View.VISIBLE);
                lastpage.setVisibility(View.VISIBLE);
                nextpage.setVisibility(View.VISIBLE);
            } else {
                more_controll_view.setVisibility(View.GONE);
            }

            // An empty page keeps the previous adapter, and text after the last separator is never
            // listed.
            if (Util.getListSize(logs) > 0) {
                loglistview.setAdapter(new LogAdapter(logs));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * start is the character offset the current page was read from; count is how many characters
     * it consumed, so start + count is where a forward page begins.
     */
    Log log;

    static class Log {
        public long start;

        public long count;
    }

    class LogAdapter extends BaseAdapter implements View.OnClickListener {

        private List<String> logs;

        LogAdapter(List<String> logs) {
            this.logs = logs;
        }

        public void setLogs(List<String> logs) {
            this.logs = logs;
        }

        @Override
        public int getCount() {
            return Util.getListSize(logs);
        }

        @Override
        public Object getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView textview = null;
            // Rows are plain TextViews created here, so a recycled view is cast back directly.
            if (convertView == null) {
                textview = new TextView(getContext());
                textview.setTextColor(0xFFF6F1F8);
                textview.setTextSize(13);
                view = textview;
            } else {
                textview = (TextView) convertView;
            }
            String info = (String) getItem(position);
            // Rows show at most the first 200 characters; the full entry is kept as the tag for
            // the click dialog.
            if (!TextUtils.isEmpty(info) && info.length() > 200) {
                final int LIMIT = 200;
                String subString = info.substring(0, LIMIT);
                textview.setText(subString);
            } else {
                textview.setText(info);
            }
            view.setTag(info);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Shows the full entry taken from the tapped row's tag.
            String logInfo = (String) v.getTag();

            CustomAlertDialog dialog = new CustomAlertDialog(getContext());
            dialog.setMessage(logInfo);
            dialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 pages back by LIMIT characters and 1 pages forward from the end of the current page.
        switch (id) {
        case R.id.lastpage:
            showLog(-1);
            break;
        case R.id.nextpage:
            showLog(1);
            break;
        }
    }
}
