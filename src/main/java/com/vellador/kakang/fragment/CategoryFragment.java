/*
 * Shows a two-pane category browser: a left RecyclerView of top-level categories, a right GridView
 * of the selected category's children, and a title label above the grid. getData fetches the
 * category JSON and stores it in jsonObject, then updateUI fills the left list from "modelList"
 * and selects entry 0. Tapping a left row rebuilds the grid from that entry's "LsSon" array.
 * Tapping a grid cell or the search bar opens WebActivity with a url extra, and the back controls
 * post an EventBus event. Both lists are created once, given to the adapters in initView, and
 * afterwards only cleared and refilled.
 */
package com.vellador.kakang.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.vellador.kakang.R;
import com.vellador.kakang.Util.SyLinearLayoutManager;
import com.vellador.kakang.activity.WebActivity;
import com.vellador.kakang.adapter.CategoryLeftAdapter;
import com.vellador.kakang.adapter.CategoryRightAdapter;
import com.vellador.kakang.base.BaseEvent;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.bean.RequestBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment
{
    @Override
    protected void initView() {
        super.initView();
        // Both back controls share one listener that switches on the view id.
        mRootView.findViewById(R.id.nav_back_img).setOnClickListener(backListener);
        mRootView.findViewById(R.id.nav_back_text).setOnClickListener(backListener);
        mRootView.findViewById(R.id.seach_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The url extra is a site path rather than a full address, and isColorTop is true,
                // as it is for grid cells.
                intent.putExtra("url","/Home/Search.html");
                intent.putExtra("isColorTop",true);
                startActivity(intent);
            }
        });
        gridView = mRootView.findViewById(R.id.grid_view);
        // The adapters are built here from the field lists. setListener and the network callback
        // use these adapters, which works because the base class calls initView before both.
        rightAdapter = new CategoryRightAdapter(mContext,rightList);
        gridView.setAdapter(rightAdapter);
        recyclerView = mRootView.findViewById(R.id.recycle);
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        leftAdapter = new CategoryLeftAdapter(mContext,R.layout.item_category_left,recyclerList);
        recyclerView.setAdapter(leftAdapter);
        tagText = mRootView.findViewById(R.id.tag_text);
    }

    @Override
    protected void getData() {
        super.getData();
        // LCallBack parses the response as a JSONObject. onSuccess stores it before updateUI reads
        // it, and onError changes nothing on screen.
        MyApplication.httpServer.getCategory(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                jsonObject = data;
                updateUI();
            }

            @Override
            protected void onError(String msg) {

            }
        });
    }

    /**
     * Requires "modelList" to be present. optJSONArray returns null for a missing key, so length()
     * would throw. An empty list, or an entry without "LsSon", leaves the right grid empty.
     */
    private void updateUI()
    {
        recyclerList.clear();
        // Example: a "modelList" of three categories, the first with five "LsSon" children, gives
        // three left rows, five grid cells and the first category's Title in tagText.
        for (int i = 0; i < jsonObject.optJSONArray("modelList").length(); i++) {
            recyclerList.add(jsonObject.optJSONArray("modelList").optJSONObject(i));
        }
        leftAdapter.notifyDataSetChanged();

        // The selection resets to 0 on each response, so the highlighted row matches the grid
        // built from entry 0.
        leftAdapter.setSelectIndex(0);
        rightList.clear();
        JSONArray sons = recyclerList.isEmpty() ? null : recyclerList.get(0).optJSONArray("LsSon");
        for (int i = 0; sons != null && i < sons.length(); i++) {
            rightList.add(sons.optJSONObject(i));
        }
        rightAdapter.notifyDataSetChanged();
        tagText.setText(recyclerList.isEmpty() ? "" : recyclerList.get(0).optString("Title"));
    }

    @Override
    protected void setListener() {
        leftAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Same rebuild as in updateUI, for the tapped position.
                leftAdapter.setSelectIndex(position);
                rightList.clear();
                // position indexes recyclerList, the list leftAdapter was built with.
                JSONArray sons = recyclerList.get(position).optJSONArray("LsSon");
                for (int i = 0; sons != null && i < sons.length(); i++) {
                    rightList.add(sons.optJSONObject(i));
                }
                rightAdapter.notifyDataSetChanged();
                tagText.setText(recyclerList.get(position).optString("Title"));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes rightList, the list rightAdapter was built with. A cell without
                // "LinkUrl" gives an empty string from optString.
                String url = rightList.get(i).optString("LinkUrl");
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("isColorTop",true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_category;
    }
    private TextView tagText;
    /**
     * Holds the latest category response; only updateUI reads it.
     */
    private JSONObject jsonObject;
    private CategoryLeftAdapter leftAdapter;
    private CategoryRightAdapter rightAdapter;
    private RecyclerView recyclerView;
    private GridView gridView;
    /**
     * Right grid entries: the "LsSon" objects of the selected category.
     */
    private List<JSONObject> rightList = new ArrayList<>();
    /**
     * Left list entries: the "modelList" objects, kept in response order.
     */
    private List<JSONObject> recyclerList = new ArrayList<>();
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.nav_back_img:
                case R.id.nav_back_text:
                    // Posts index 0 on the default EventBus for whichever subscriber handles
                    // PopupCilickToFragmenIndex; the fragment does not pop itself here.
                    EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
                    break;
            }
        }
    };
}
