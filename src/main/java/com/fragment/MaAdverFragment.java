/*
 * Shows a paged list of advertisements that grows as the user scrolls and resets on pull-down
 * refresh. Each load runs an AdverQueryTask, whose result comes back into parseData. parseData
 * appends the parsed entries to the adapter's list, records Total and the new Offset, and posts a
 * result code to m_handlerUi. The handler then updates the progress bar, the timeout image and the
 * list's load state, and clears the loading and refresh flags. Because m_s32Total, m_s32Offset and
 * m_bIsLoading are shared by the scroll callback, the task and the handler, onLoad starts no
 * further page while one is marked in flight.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.activity.defense.MaMainActivity;
import com.adapter.SelectAdverAdapter;
import com.bean.AdverInfo;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.util.AppUtil;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaAdverFragment extends MaBaseFragment implements  PullAbleLoadMoreListView.OnLoadListener{
    /**
     * These are message codes posted to m_handlerUi. AdverQueryTask sends the raw value 102 for
     * failure, so CMD_FAILURE must keep that value.
     */
    private final int CMD_SUCCESS = 100;
    private final int CMD_SUCCESS_ALL = 101;
    private final int CMD_FAILURE = 102;

    private final int MAX_PER_PAGE_SIZE = 10;

    /**
     * This is set only by onLoad and cleared by the handler on every result, which stops repeated
     * scroll events from stacking page requests.
     */
    private boolean m_bIsLoading;
    /**
     * This marks that the current load came from the swipe gesture, so the handler knows to stop
     * the refresh spinner.
     */
    private boolean m_bIsPullDownRefresh;

    private List<AdverInfo> m_listAdverInfo;
    private SelectAdverAdapter m_selectAdverAdapter;
    private SwipeRefreshLayout m_swipeRefreshLayout;

    private PullAbleLoadMoreListView m_lvList;
    private ImageView m_ivRequestTimeout;
    private ProgressBar m_pbProgress;

    /**
     * This is the attached activity, which AdverQueryTask reads for the account, customer id, user
     * type and area.
     */
    MaMainActivity m_context;
    /**
     * These hold the total reported by the server and the number of entries loaded so far. Both
     * are sent with each request and are reset to 0 before a fresh load.
     */
    int m_s32Total;
    int m_s32Offset;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MaMainActivity.
        m_context = (MaMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_adver, container, false);
        m_lvList = (PullAbleLoadMoreListView) view.findViewById(R.id.lv_list);
        // The adapter shares this list, so the entries parseData appends appear after
        // notifyDataSetChanged.
        m_listAdverInfo = new ArrayList<>();
        m_selectAdverAdapter = new SelectAdverAdapter(getActivity(), m_listAdverInfo);
        m_lvList.setAdapter(m_selectAdverAdapter);
        m_lvList.setOnLoadListener(this);
        m_ivRequestTimeout = (ImageView) view.findViewById(R.id.iv_request_timeout);
        m_pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        m_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_bIsPullDownRefresh = true;
                refreshData();
            }
        });
        initData();

        return view;
    }

    private void initData() {
        // The first load is posted 500 ms later on the current thread. The list stays hidden
        // behind the progress bar until the handler shows it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                m_s32Total = 0;
                m_s32Offset = 0;
                m_bIsLoading = false;
                m_lvList.setVisibility(View.INVISIBLE);
                m_pbProgress.setVisibility(View.VISIBLE);
                loadData();
            }

        }, 500);
    }

    /**
     * Empties the list and resets paging so the next response is treated as page one, with the
     * list's load state set back to 0.
     */
    private void refreshData() {
        m_s32Total = 0;
        m_s32Offset = 0;
        m_bIsLoading = false;
        m_listAdverInfo.clear();
        m_selectAdverAdapter.notifyDataSetChanged();
        m_lvList.changeState(0);
        loadData();
    }

    @Override
    public void onLoad(PullAbleLoadMoreListView pullableListView) {
        if (m_bIsLoading) {
            return;
        }
        // The list counts as complete once the offset reaches a positive total. For example, with
        // Total 25 the pages bring the offset to 10, 20 and then 25, and the next scroll only
        // posts CMD_SUCCESS_ALL. A total of 0 still sends a request.
        if (m_s32Total > 0 && m_s32Offset == m_s32Total) {
            m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
        } else {
            m_bIsLoading = true;
            loadData();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadData() {
        // A new task is created for every load because an AsyncTask instance can be executed only
        // once.
        String strAdverPath =  AppUtil.getAdverPath();
        AdverQueryTask ADVER_QUERY_TASK = new AdverQueryTask(this, strAdverPath);
        ADVER_QUERY_TASK.execute();
    }

    final void parseData(final String strRecv) {
        try {
            LogUtil.d("Response:" + strRecv);
            // Null or empty text, which comes from a failed request, is reported as failure.
            if ( TextUtils.isEmpty(strRecv)) {
                m_handlerUi.sendEmptyMessage(CMD_FAILURE);
            } else {
                JSONObject jsonObject = new JSONObject(strRecv);
                // Total arrives as a string and is parsed. A non-numeric value throws, and the
                // outer catch reports failure.
                m_s32Total = Integer.parseInt(jsonObject.getString("Total"));
                // An empty result is shown as a completed list, not as an error.
                if ( m_s32Total == 0) {
                    m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("ListData");
                    AdverInfo adverData;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        int strModelType = Integer.parseInt(jsonObj.getString("Model"));
                        ArrayList<String> alPicUrl = new ArrayList<>();
                        ArrayList<String> alClickPicUrl = new ArrayList<>();
                        String strPublisher = jsonObj.getString("Publisher");
                        String strAdverType = jsonObj.getString("AdverType");
                        String strTitle = jsonObj.getString("Title");
                        String strPushTime = jsonObj.getString("PushTime");
                        String strContent = jsonObj.getString("Content");
                        JSONArray jsonPicUrlArray = jsonObj.getJSONArray("PicUrlData");
                        for (int j = 0; j < jsonPicUrlArray.length(); ++j) {
                            JSONObject jsonItem = jsonPicUrlArray.getJSONObject(j);
                            String strItem = jsonItem.getString("PicUrl");
                            // Empty picture and link entries are skipped independently, so the two
                            // lists can differ in length.
                            if ( !TextUtils.isEmpty(strItem)) {
                                alPicUrl.add(strItem);
                            }
                            // A missing LinkUrl drops only that link. A missing PicUrl or other
                            // required field throws to the outer catch, and entries already added
                            // for this page stay in the list.
                            try {
                                String strItem2 = jsonItem.getString("LinkUrl");
                                if ( !TextUtils.isEmpty(strItem2)) {
                                    alClickPicUrl.add(strItem2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adverData = new AdverInfo(strModelType, strPublisher, strAdverType, strTitle,
                                strPushTime, strContent, alPicUrl, alClickPicUrl);
                        m_listAdverInfo.add(adverData);
                    }
                    // The offset is the count of entries held rather than a server value, so the
                    // next request starts after the last row received; e.g. after two pages of 10
                    // it is 20.
                    m_s32Offset = m_listAdverInfo.size();
                    m_handlerUi.sendEmptyMessage(CMD_SUCCESS);
                }
            }
        } catch (Exception e) {
            m_handlerUi.sendEmptyMessage(CMD_FAILURE);
            e.printStackTrace();
        }
    }

    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Messages sent
     * from AdverQueryTask's background thread are handled there, where the views are touched.
     */
    Handler m_handlerUi = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_SUCCESS:
                    m_selectAdverAdapter.notifyDataSetChanged();
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_lvList.setVisibility(View.VISIBLE);
                    m_ivRequestTimeout.setVisibility(View.INVISIBLE);
                    m_lvList.changeState(2);
                    m_bIsLoading = false;
                    break;
                case CMD_SUCCESS_ALL:
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_lvList.setVisibility(View.VISIBLE);
                    m_ivRequestTimeout.setVisibility(View.INVISIBLE);
                    m_lvList.changeState(3);
                    m_bIsLoading = false;
                    break;
                case CMD_FAILURE:
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    // Failure shows the timeout image and leaves the list's visibility as it was.
                    m_ivRequestTimeout.setVisibility(View.VISIBLE);
                    m_lvList.changeState(0);
                    m_bIsLoading = false;
                    break;
            }
            // Any result, success or failure, ends a pull-down refresh.
            if (m_bIsPullDownRefresh) {
                m_swipeRefreshLayout.setRefreshing(false);
                m_bIsPullDownRefresh = false;
            }
            // Returning false lets the Handler also run its own handleMessage, which has no
            // behavior of its own in the base class.
            return false;
        }
    });
}
