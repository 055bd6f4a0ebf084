/*
 * Shows the member cards from GetMemberCardDetailTask and lets the user switch to one of them.
 * initUI starts the detail task, and a result with stat 1 is kept in _detail and turned into rows
 * by buildUI. Each row carries its MemberCard as the view tag, and a click sends that card's id
 * through CutMemberCardTask. A successful switch closes the screen, while a failed load or switch
 * shows the server message or a fixed fallback text.
 */
package com.selvavik.hotel.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.selvavik.hotel.model.BaseModel
import com.selvavik.hotel.model.MemberCard
import com.selvavik.hotel.model.MemberCardDetail
import com.selvavik.hotel.task.CutMemberCardTask
import com.selvavik.hotel.task.GetMemberCardDetailTask
import com.selvavik.hotel.task.InnmallTask
import com.selvavik.hotel.task.TaskManager
import com.selvavik.hotel.webhacker.UIUtils
import com.selvavik.hotel.widget.MyToast
import com.selvavik.hotel.widget.NoticeLayout

class MemberCardSelectionActivity : InnBaseActivity() {

    /**
     * Last successful detail result; it is set only when stat is 1 and read only by buildUI.
     */
    private var _detail: MemberCardDetail? = null

    companion object {
        fun launch(context: Context) {
            val i = Intent(context, MemberCardSelectionActivity::class.java)
            context.startActivity(i)
        }
    }

    override fun getPageName(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_member_card_selection)

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .fullScreen(false)
                .init()

        initUI()
    }

    fun initUI() {
        setTitle("等级切换")
        setLeftClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Puts the page into its loading state, which the listener below ends with either
        // showLoadSuccess or showLoadFail.
        startLoadingTask()
        val task = GetMemberCardDetailTask(this)
        task.setShowDialog(true)
        task.addOnTaskFinishedListener(object : InnmallTask.OnTaskFinishedListener<MemberCardDetail> {
            override fun onTaskFinish(result: MemberCardDetail?, task: InnmallTask<Any>, e: java.lang.Exception?) {
                // Success needs a non-null result with stat 1; anything else is a failure, and e
                // itself is not inspected.
                if (result != null && result.stat == 1) {
                    _detail = result
                    showLoadSuccess()
                    buildUI()
                } else {
                    // Prefers the server msg; a null result or empty msg falls back to the fixed
                    // failure text.
                    showLoadFail(if (result != null && !TextUtils.isEmpty(result.msg)) {
                        result.msg
                    } else {
                        "加载失败"
                    })
                }
            }
        })
        TaskManager.getInstance().executeTask(task)
    }

    private fun buildUI() {
        // Rows are appended to ll_items without clearing it, so each call adds another full set of
        // rows.
        if (_detail != null) {
            val detail = _detail!!

            //Title
            findViewById<TextView>(R.id.tv_title).text = detail.title
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE

            if (detail.cards != null) {
                val cards = detail.cards

                for (i in 0 until cards!!.size) {
                    val card = cards.get(i)
                    val item = layoutInflater.inflate(R.layout.member_card_item_template, null)
                    item.findViewById<TextView>(R.id.tv_title).text = card.vipName
                    item.findViewById<TextView>(R.id.tv_desc).text = card.cardno
                    // Only a status of exactly "1" shows the indicator; any other value, including
                    // empty, hides it with GONE so it takes no space.
                    item.findViewById<TextView>(R.id.tv_indicator).visibility = if ("1".equals(card.status)) View.VISIBLE else View.GONE

                    //Bind Data
                    item.tag = card

                    //Logo
                    if (!TextUtils.isEmpty(card.logo)) {
                        // Glide is asked to load only when a logo URL is present; otherwise
                        // img_logo keeps whatever the template sets.
                        Glide.with(this)
                                .load(card.logo)
                                .into(item.findViewById<ImageView>(R.id.img_logo))
                    }

                    //OnClick Event
                    item.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The card comes back from the clicked view's tag set above; a view
                            // whose tag is not a MemberCard does nothing.
                            val tag = v?.tag
                            if (tag is MemberCard) {
                                // send cut member card to server
                                val task = CutMemberCardTask(this@MemberCardSelectionActivity, tag.id)
                                task.setShowDialog(true)
                                task.addOnTaskFinishedListener(object : InnmallTask.OnTaskFinishedListener<BaseModel> {
                                    override fun onTaskFinish(result: BaseModel?, task: InnmallTask<Any>, e: java.lang.Exception?) {
                                        if (result != null && result.stat == 1) {
                                            //Cut Member Card Successfully
                                            finish()
                                        } else {
                                            // Failure keeps the screen open and shows the server
                                            // msg, or the fixed fallback when the result is null
                                            // or msg is empty.
                                            MyToast.makeText(getActivity(), if (result != null && !TextUtils.isEmpty(result.msg)) result.msg else "失败", MyToast.LENGTH_LONG).show()
                                        }
                                    }
                                })
                                TaskManager.getInstance().executeTask(task)
                            }
                        }
                    })

                    // Dividers go between rows only: for 3 cards the order is row, divider, row,
                    // divider, row, giving 2 dividers.
                    if (i > 0) {
                        //Divider
                        getActivity().findViewById<LinearLayout>(R.id.ll_items).addView(UIUtils.generateDivider(getActivity(), 3))
                    }

                    getActivity().findViewById<LinearLayout>(R.id.ll_items).addView(item)
                }
            }

            // Tips are handed to NoticeLayout only when the list is non-null; an empty list is
            // still passed.
            if (detail.tips != null) {
                getActivity().findViewById<NoticeLayout>(R.id.ll_tips).setKLNotice(detail.tips)
            }
        }
    }
}
