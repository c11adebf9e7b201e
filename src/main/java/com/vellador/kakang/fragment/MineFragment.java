/*
 * Shows the signed-in user's account screen, filled from one JSON response fetched through
 * MyApplication.httpServer.userIndex. getData stores that response in jsonObject and calls
 * updateUI, which sets the avatar, name, counters, badges and the panel for the user's role.
 * onClick reads every link target from the same stored object and opens it in WebActivity through
 * gotoWeb, or opens ProfilePicActivity for the avatar. Once a first request has finished, each
 * onResume fetches again, so counts refresh when the user comes back from a page it opened.
 */
package com.vellador.kakang.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.vellador.kakang.R;
import com.vellador.kakang.Util.GlideApp;
import com.vellador.kakang.activity.WebActivity;
import com.vellador.kakang.activity.mine.ProfilePicActivity;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.bean.RequestBean;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Becomes true once any userIndex request has finished, whether it succeeded or failed.
     * onResume refetches only after that, so a resume that comes before the first fetch completes
     * does not start a second request.
     */
    private boolean isLoaded = false;
    private View haveMsg;
    private QMUIRadiusImageView profileImg;
    private TextView nickName;
    private TextView tagText;
    private TextView collectionText;
    private TextView quanText;
    private TextView sorceText;
    /**
     * Badges over the five order-status entries, filled in the first loop of updateUI.
     */
    private TextView orderCount1;
    private TextView orderCount2;
    private TextView orderCount3;
    private TextView orderCount4;
    private TextView orderCount5;
    /**
     * Badges over the three delivery-status entries, filled in the second loop of updateUI.
     */
    private TextView peisongCount1;
    private TextView peisongCount2;
    private TextView peisongCount3;
    private TextView quanTip;
    /**
     * Only one of yewuLayout, peisongLayout and applyLayout is meant to show; updateUI chooses it
     * from the response's "type".
     */
    private LinearLayout yewuLayout;
    private LinearLayout peisongLayout;
    private LinearLayout applyLayout;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_mine;
    }


    @Override
    protected void initView() {
        // Each id given a click listener here needs a matching case in onClick, or a tap on it
        // does nothing.
        super.initView();
        mRootView.findViewById(R.id.seting).setOnClickListener(this);
        mRootView.findViewById(R.id.message).setOnClickListener(this);
        haveMsg = mRootView.findViewById(R.id.have_msg);
        mRootView.findViewById(R.id.edit_profile).setOnClickListener(this);
        profileImg = mRootView.findViewById(R.id.profile);
        nickName = mRootView.findViewById(R.id.nick_name);
        tagText = mRootView.findViewById(R.id.tag_text);
        collectionText = mRootView.findViewById(R.id.colloection_cout);
        quanText = mRootView.findViewById(R.id.quan_cout);
        sorceText = mRootView.findViewById(R.id.sorce_cout);
        mRootView.findViewById(R.id.collection).setOnClickListener(this);
        mRootView.findViewById(R.id.my_quan).setOnClickListener(this);
        mRootView.findViewById(R.id.sorce).setOnClickListener(this);
        mRootView.findViewById(R.id.order_all).setOnClickListener(this);
        mRootView.findViewById(R.id.order_1).setOnClickListener(this);
        mRootView.findViewById(R.id.order_2).setOnClickListener(this);
        mRootView.findViewById(R.id.order_3).setOnClickListener(this);
        mRootView.findViewById(R.id.order_4).setOnClickListener(this);
        mRootView.findViewById(R.id.order_5).setOnClickListener(this);
        orderCount1 = mRootView.findViewById(R.id.order_count_1);
        orderCount2 = mRootView.findViewById(R.id.order_count_2);
        orderCount3 = mRootView.findViewById(R.id.order_count_3);
        orderCount4 = mRootView.findViewById(R.id.order_count_4);
        orderCount5 = mRootView.findViewById(R.id.order_count_5);
        quanTip = mRootView.findViewById(R.id.quan_tip);
        mRootView.findViewById(R.id.quan).setOnClickListener(this);
        yewuLayout = mRootView.findViewById(R.id.yewu);
        mRootView.findViewById(R.id.yewu_action).setOnClickListener(this);
        peisongLayout = mRootView.findViewById(R.id.peisong);
        mRootView.findViewById(R.id.peisong_all).setOnClickListener(this);
        mRootView.findViewById(R.id.peisong_1).setOnClickListener(this);
        mRootView.findViewById(R.id.peisong_2).setOnClickListener(this);
        mRootView.findViewById(R.id.peisong_3).setOnClickListener(this);
        peisongCount1 = mRootView.findViewById(R.id.peisong_count_1);
        peisongCount2 = mRootView.findViewById(R.id.peisong_count_2);
        peisongCount3 = mRootView.findViewById(R.id.peisong_count_3);
        applyLayout = mRootView.findViewById(R.id.apply);
        mRootView.findViewById(R.id.share).setOnClickListener(this);
        mRootView.findViewById(R.id.apply).setOnClickListener(this);
        mRootView.findViewById(R.id.address).setOnClickListener(this);
        mRootView.findViewById(R.id.about).setOnClickListener(this);
        mRootView.findViewById(R.id.help).setOnClickListener(this);
        mRootView.findViewById(R.id.kefu_img).setOnClickListener(this);
    }


    @Override
    protected void getData() {
        super.getData();
        // Parses the reply as a JSONObject through LCallBack and calls onSuccess or onError with
        // the outcome.
        MyApplication.httpServer.userIndex(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                // The response goes into the field before updateUI runs, because updateUI and
                // onClick both read the field rather than a parameter.
                jsonObject = object;
                updateUI();
                isLoaded = true;
            }

            @Override
            protected void onError(String message) {
                // A failed request keeps any earlier jsonObject and leaves the screen unchanged,
                // but still marks the load finished so the next onResume retries.
                isLoaded = true;

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first fetch does not start here; onResume only repeats a fetch after one has
        // finished.
        if (isLoaded) {
            getData();
        }


    }

    private void updateUI() {
        // optInt gives 0 when "msgCount" is missing, so a missing count hides the dot just as a
        // real zero does. INVISIBLE keeps the dot's space in the layout.
        haveMsg.setVisibility(jsonObject.optInt("msgCount") == 0 ? View.INVISIBLE : View.VISIBLE);
        String avatar = jsonObject.optJSONObject("modeluser").optString("AVATAR");
        // MyAppConst.getUrlString turns the stored AVATAR value into a loadable address. The
        // placeholder shows while the image loads.
        GlideApp.with(mContext)
                .load(MyAppConst.getUrlString(avatar))
                .placeholder(R.mipmap.user_avatar)
                .into(profileImg);

        nickName.setText(jsonObject.optJSONObject("modeluser").optString("NICK_NAME"));
        // optInt returns 0 for a missing or non-numeric key, so each counter shows "0" instead of
        // failing.
        collectionText.setText(jsonObject.optInt("collectionCount") + "");
        quanText.setText(jsonObject.optInt("couponCount") + "");
        sorceText.setText(jsonObject.optInt("modeluserVirtualAccount") + "");

        // textViews and name are parallel arrays: index i pairs a badge with its count key, so
        // both must keep the same order and length.
        TextView textViews[] = new TextView[]{orderCount1, orderCount2, orderCount3, orderCount4, orderCount5};
        String name[] = new String[]{"waitePayCount", "waiteSendCount", "waiteReviceCount", "waiteEvalutionCount", "saleAfterCount"};
        for (int i = 0; i < name.length; i++) {
            int value = jsonObject.optInt(name[i]);
            // A zero count hides the badge, a count up to 99 shows as the number, and anything
            // larger is capped. For example, 0 hides it, 7 shows "7" and 150 shows "99+".
            if (value == 0) {
                textViews[i].setVisibility(View.INVISIBLE);
            } else {
                textViews[i].setVisibility(View.VISIBLE);
                if (value > 99) {
                    textViews[i].setText("99+");
                } else {
                    textViews[i].setText(value + "");
                }
            }
        }


        quanTip.setText(jsonObject.optString("couponTip"));

        // The role panels are reset to their defaults before "type" is checked, so a panel shown
        // for an earlier response does not stay visible after a refresh.
        yewuLayout.setVisibility(View.GONE);
        peisongLayout.setVisibility(View.GONE);
        applyLayout.setVisibility(View.VISIBLE);

        // optString returns "" when "type" is missing, so no tag is shown. Any non-empty value is
        // shown as the tag text even when it matches neither role below.
        if (jsonObject.optString("type").equals("")) {
            tagText.setVisibility(View.INVISIBLE);
        } else {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(jsonObject.optString("type"));

            // Each of the two matched literals swaps the apply entry for its own panel. Any other
            // non-empty type keeps the apply entry and shows neither panel.
            if (jsonObject.optString("type").equals("业务员")) {
                yewuLayout.setVisibility(View.VISIBLE);
                applyLayout.setVisibility(View.GONE);
            } else if (jsonObject.optString("type").equals("配送员")) {
                peisongLayout.setVisibility(View.VISIBLE);
                applyLayout.setVisibility(View.GONE);
            }

        }

        // The same badge rule is applied to the three delivery counts, reusing the two array
        // variables with new contents.
        textViews = new TextView[]{peisongCount1, peisongCount2, peisongCount3};
        name = new String[]{"waitGetCount", "sendingCount", "sendedCount"};
        for (int i = 0; i < textViews.length; i++) {
            int value = jsonObject.optInt(name[i]);
            if (value == 0) {
                textViews[i].setVisibility(View.INVISIBLE);
            } else {
                textViews[i].setVisibility(View.VISIBLE);
                if (value > 99) {
                    textViews[i].setText("99+");
                } else {
                    textViews[i].setText(value + "");
                }
            }
        }

    }

    /**
     * Every link comes from the last stored response, so taps do nothing until one has arrived. A
     * key absent from it gives "" from optString, and that empty url is passed on as is.
     */
    @Override
    public void onClick(View v) {
        if (jsonObject == null)
            return;
        switch (v.getId()) {
            case R.id.edit_profile:
                Intent intent = new Intent(mContext, ProfilePicActivity.class);
                // The current avatar value goes to ProfilePicActivity as the "avatar" extra.
                intent.putExtra("avatar", jsonObject.optJSONObject("modeluser").optString("AVATAR"));
                startActivity(intent);
                break;
            case R.id.seting:
                gotoWeb(jsonObject.optString("setUrl"));
                break;
            case R.id.message:
                gotoWeb(jsonObject.optString("msgUrl"));
                break;
            case R.id.collection:
                gotoWeb(jsonObject.optString("collectionUrl"));
                break;
            case R.id.my_quan:
                gotoWeb(jsonObject.optString("couponUrl"));
                break;
            case R.id.sorce:
                gotoWeb(jsonObject.optString("pointUrl"));
                break;
            case R.id.order_all:
                // The order pages and the customer-service link pass true for isColorTop; every
                // other link uses the single-argument overload, which passes false.
                gotoWeb(jsonObject.optString("allOrderUrl"), true);
                break;
            case R.id.order_1:
                gotoWeb(jsonObject.optString("waitePayUrl"), true);
                break;
            case R.id.order_2:
                gotoWeb(jsonObject.optString("waiteSendUrl"), true);
                break;
            case R.id.order_3:
                gotoWeb(jsonObject.optString("waiteReciveUrl"), true);
                break;
            case R.id.order_4:
                gotoWeb(jsonObject.optString("waiteEvaluateUrl"), true);
                break;
            case R.id.order_5:
                gotoWeb(jsonObject.optString("saleAfterUrl"), true);
                break;
            case R.id.quan:
                gotoWeb(jsonObject.optString("couponCenter"));
                break;
            case R.id.yewu_action:
                gotoWeb(jsonObject.optString("myClientUrl"));
                break;
            case R.id.peisong_all:
                gotoWeb(jsonObject.optString("sendOrderListUrl"));
                break;
            case R.id.peisong_1:
                gotoWeb(jsonObject.optString("waitGetUrl"));
                break;
            case R.id.peisong_2:
                gotoWeb(jsonObject.optString("sendingUrl"));
                break;
            case R.id.peisong_3:
                gotoWeb(jsonObject.optString("sendedUrl"));
                break;
            case R.id.apply:
                gotoWeb(jsonObject.optString("addClient"));
                break;
            case R.id.address:
                gotoWeb(jsonObject.optString("addressListUrl"));
                break;
            case R.id.about:
                gotoWeb(jsonObject.optString("aboutUsUrl"));
                break;
            case R.id.help:
                gotoWeb(jsonObject.optString("helpUrl"));
                break;
            case R.id.share:
                gotoWeb(jsonObject.optString("recommadUrl"));
                break;
            case R.id.kefu_img:
                gotoWeb(jsonObject.optString("kefuUrl"),true);
                break;

        }
    }

    /**
     * Holds the last successful userIndex response. It stays null until the first success, and
     * onClick ignores taps while it is null.
     */
    private JSONObject jsonObject;

    /**
     * Opens a link with isColorTop set to false.
     */
    private void gotoWeb(String url) {

        gotoWeb(url, false);
    }

    /**
     * Starts WebActivity with the url and the isColorTop flag as the "url" and "isColorTop"
     * extras. Any empty url is passed on unchanged.
     */
    private void gotoWeb(String url, boolean isColorTop) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isColorTop", isColorTop);
        startActivity(intent);
    }
}
