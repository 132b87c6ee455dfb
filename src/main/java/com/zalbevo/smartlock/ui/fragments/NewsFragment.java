/*
 * Shows a pull-to-refresh list of news items fetched page by page from the server, with the first
 * item repeated in a header and a load-more button in a footer. getNewsListFromServer sends one
 * OkHttp request at a time and parses the JSON array with Gson. It merges new items into mNewsList
 * on the main thread, and may chain follow-up requests when duplicates are found or a refresh
 * starts inside the range already held. Outcomes reach the UI as messages to mHandler, which stops
 * the spinner, creates or notifies the adapter and restores the footer button. The first load
 * starts when the fragment first becomes visible, and the adapter is created only after the first
 * successful answer.
 */
package com.zalbevo.smartlock.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.api.OkHttpClientManger;
import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.beans.NewsListBean;
import com.zalbevo.smartlock.ui.NewsActivity;
import com.zalbevo.smartlock.ui.adapter.NewsListAdapter;
import com.zalbevo.smartlock.utils.MyLogger;
import com.zalbevo.smartlock.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 动态资讯列表界面
 */

public class NewsFragment extends Fragment {
    /**
     * Message codes sent to mHandler for a merged page, a failed or unparsable answer, and an
     * empty first answer of a chain.
     */
    private final static int ON_NEWS_RECREIVER_SUCCESS = 293;
    private final static int ON_NEWS_RECREIVER_FAILURE = 294;
    private final static int ON_NEWS_NO_MORE = 295;
    /**
     * Page size: a first load or a refresh asks for start 0 and end 15, and each load-more or
     * next-page range is built from it.
     */
    private final static int QUERY_NEWS_ITEM = 15;
    private ListView mNewsListView;
    private List<NewsListBean> mNewsList = new ArrayList<>();
    private OkHttpClient mClient = OkHttpClientManger.getOkHttpClient();
    private SwipeRefreshLayout mNewsSwipeRefresh;
    private NewsListAdapter mAdapter;
    private View root;
    private View header;
    private Button mLoadMore;
    private TextView mHeaderNewsTitle, mHeaderNewsIntro;
    private ImageView mHeaderNewsBanner;
    private MyLogger mLogger = new MyLogger(getClass().getSimpleName());
    private ProgressBar mLoadMoreProgress;
    /**
     * Set while a request is in flight so that getNewsListFromServer drops further calls; it is
     * cleared as soon as an answer or failure arrives, and cleared again just before a chained
     * follow-up request.
     */
    private boolean isRefreshingNewsList = false;
    /**
     * True until the fragment first becomes visible, so the automatic first load runs once.
     */
    private boolean shouldLoadNews = true;
    /**
     * Counts onCreateView calls; from the second call on, the retained header, footer and adapter
     * are attached to the freshly inflated ListView.
     */
    private int mViewCreatedCount = 0;
    /**
     * Size of mNewsList after the last accepted page; load-more starts its range here, and the
     * merge compares each request's start against it.
     */
    private int mNewsCount = 0;
    /**
     * Counts non-empty answers in the current chain of requests; every handler message resets it
     * to 0, so only the first answer of a chain can be reported as no more.
     */
    private int mQueryNewsCount = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mQueryNewsCount = 0;
            switch (msg.what) {
                case ON_NEWS_RECREIVER_SUCCESS:
                    if (mNewsSwipeRefresh.isRefreshing()) {
                        mNewsSwipeRefresh.setRefreshing(false);
                    }
                    // The first successful page creates the adapter and attaches the header and
                    // footer; later pages only refresh the list and refill the header from the new
                    // first item.
                    if (mAdapter == null) {
                        initializeAdapter();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        setHeaderView();
                    }
                    // Restores the load-more button after every outcome, so a failed or empty
                    // load-more can be tried again.
                    resetRootView();
                    break;
                case ON_NEWS_RECREIVER_FAILURE:
                    mNewsSwipeRefresh.setRefreshing(false);
                    resetRootView();
                    break;
                case ON_NEWS_NO_MORE:
                    if (mNewsSwipeRefresh.isRefreshing()) {
                        mNewsSwipeRefresh.setRefreshing(false);
                    }
                    resetRootView();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mNewsSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.news_swipe_refresh);
        mNewsSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh asks for the first page again; the merge keeps existing items and
                // skips the ones already held.
                getNewsListFromServer("0", String.valueOf(QUERY_NEWS_ITEM));
            }
        });
        mNewsListView = (ListView) view.findViewById(R.id.news_list_view);

        mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mLogger.d(i + "");
                if (i >= mNewsList.size()) {
                    return;// the load-more footer
                }

                NewsListBean news = mNewsList.get(i);
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("news", news);
                startActivity(intent);

            }
        });
        // A re-created view has a new ListView, so the retained header, footer and adapter are
        // attached again; on the first creation this waits for the first successful answer, which
        // calls initializeAdapter.
        if (mViewCreatedCount >= 1 && mAdapter != null) {
            mLogger.d("mViewCreateCount =" + mViewCreatedCount);
            mNewsListView.addHeaderView(getHeaderView());
            mNewsListView.addFooterView(getRootView());
            mNewsListView.setAdapter(mAdapter);
        }
        mViewCreatedCount++;
        mLogger.d("mViewCreateCount=" + mViewCreatedCount);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called from the handler on the first success only; the header and footer are added before
     * setAdapter.
     */
    private void initializeAdapter() {
        mAdapter = new NewsListAdapter(getContext(), R.layout.news_list_item, mNewsList);
        mNewsListView.addHeaderView(getHeaderView());

        mNewsListView.addFooterView(getRootView());
        mNewsListView.setAdapter(mAdapter);
        mLogger.d("initialize adapter");
    }

    /**
     * Inflates the header once and reuses the same view across re-created views; each call refills
     * it from the current first item.
     */
    private View getHeaderView() {
        if (header == null) {
            header = LayoutInflater.from(getContext()).inflate(R.layout.news_list_header, null);
            mHeaderNewsTitle = (TextView) header.findViewById(R.id.header_news_title);
            mHeaderNewsBanner = (ImageView) header.findViewById(R.id.header_news_banner);
            mHeaderNewsIntro = (TextView) header.findViewById(R.id.header_news_intro);
        }
        setHeaderView();
        return header;
    }

    private View getRootView() {
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.refresh_root_view, null);
            mLoadMore = (Button) root.findViewById(R.id.load_more);
            mLoadMoreProgress = (ProgressBar) root.findViewById(R.id.load_more_progress);
            mLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLogger.d("onFresh");
                    mLoadMore.setVisibility(View.GONE);
                    mLoadMoreProgress.setVisibility(View.VISIBLE);
                    // The next range starts at the current item count: with 15 items loaded the
                    // request is start 15, end 30.
                    String start = String.valueOf(mNewsCount);
                    String end = String.valueOf(mNewsCount + QUERY_NEWS_ITEM);
                    getNewsListFromServer(start, end);
                }
            });
        }
        return root;
    }

    private void resetRootView() {
        mLogger.d("onResetRootView");
        // The footer views exist only after getRootView has run, so a failure before the adapter
        // is created leaves nothing to reset.
        if (mLoadMore != null && mLoadMoreProgress != null) {
            mLoadMore.setVisibility(View.VISIBLE);
            mLoadMoreProgress.setVisibility(View.GONE);
            mLogger.d("onResetRootView");
        }
    }

    private void setHeaderView() {

        // With no items the header keeps what it showed before; otherwise it shows item 0, which
        // after the date sort is the newest.
        if (mNewsList.size() == 0) {
            return;
        }
        NewsListBean news = mNewsList.get(0);
        Glide.with(getContext()).load(news.getBanner()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mHeaderNewsBanner);
        mHeaderNewsIntro.setText(news.getIntro());
        mHeaderNewsTitle.setText(news.getTitle());
    }

    private void getNewsListFromServer(final String start, final String end) {
        // A call made while a request is in flight is dropped, not queued.
        if (!isRefreshingNewsList) {
            isRefreshingNewsList = true;
        } else {
            return;
        }
        Request request = new Request.Builder().url(RemoteWebApi.getAbsoluteApiUrl("/api/informations/app?start=" + start + "&end=" + end)).get().build();
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isRefreshingNewsList = false;
                showToast("更新失败");
                mHandler.sendEmptyMessage(ON_NEWS_RECREIVER_FAILURE);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                isRefreshingNewsList = false;

                Gson gson = new Gson();
                String str = response.body().string();
                mLogger.d(str);
                final List<NewsListBean> newsList;
                try {
                    newsList = gson.fromJson(str, new TypeToken<List<NewsListBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // A body that is not a JSON array of news items is handled as a failure: the
                    // flag is cleared, a toast is shown and FAILURE is sent.
                    onFailure(call, new IOException(e));
                    return;
                }
                // A non-2xx status or a null parse result, as Gson gives for an empty body, also
                // goes through onFailure.
                if (!response.isSuccessful() || newsList == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // the list that the adapter shows is changed on the main thread only
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;// the page was left before the answer came
                        }
                        // An empty answer counts as no more only when it is the first answer of a
                        // chain; an empty follow-up answer falls through to the merge with nothing
                        // added.
                        if (newsList.size() == 0 && mQueryNewsCount == 0) {
                            showToast("没有更多了");
                            mHandler.sendEmptyMessage(ON_NEWS_NO_MORE);
                        } else {
                            mQueryNewsCount++;
                            int count = 0;
                            // Items already present by contains are counted and skipped; new ones
                            // are appended and put in order by the sort below.
                            for (int i = 0; i < newsList.size(); i++) {

                                if (mNewsList.contains(newsList.get(i))) {
                                    count++;
                                    mLogger.d("count=" + count);

                                    continue;
                                } else {
                                    mNewsList.add(newsList.get(i));
                                }
                            }
                            // The page is accepted when it starts past the items already held, as
                            // in a load-more from 15 with 15 held (15 > 14), or when duplicates
                            // were seen; a refresh from 0 that brought only new items goes to the
                            // else branch and asks for the next page instead.
                            if (Integer.valueOf(start) > mNewsCount - 1 || count != 0) {
                                mNewsCount = mNewsList.size();
                                if (count != 0) {
                                    isRefreshingNewsList = false;
                                    // Asks for as many further items as were skipped, right after
                                    // this range: with end 30 and 3 duplicates the next request is
                                    // start 31, end 33.
                                    getNewsListFromServer(String.valueOf(Integer.valueOf(end) + 1), String.valueOf(Integer.valueOf(end) + count));
                                } else {

                                    // newest first
                                    Collections.sort(mNewsList, new Comparator<NewsListBean>() {
                                        @Override
                                        public int compare(NewsListBean newsListBean, NewsListBean t1) {
                                            return newsListBean.getPublishDate() > t1.getPublishDate() ? -1
                                                    : (newsListBean.getPublishDate() < t1.getPublishDate() ? 1 : 0);
                                        }
                                    });
                                    mHandler.sendEmptyMessage(ON_NEWS_RECREIVER_SUCCESS);
                                    showToast("更新成功");
                                }

                            } else {
                                isRefreshingNewsList = false;
                                // Refresh from 0 with 15 held and no duplicates: the next request
                                // is start 16, end 30, which starts past the 15 held items and so
                                // is accepted by the check above.
                                getNewsListFromServer(String.valueOf(Integer.valueOf(end) + 1), String.valueOf(Integer.valueOf(end) + QUERY_NEWS_ITEM));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the activity's UI thread because OkHttp callbacks call it too; every toast also
     * stops the refresh spinner.
     */
    void showToast(final String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;// the page was left before the answer came
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, msg, 0);
                if (mNewsSwipeRefresh.isRefreshing()) {
                    mNewsSwipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the first time the page is shown starts the first load; the spinner is set only
            // if the view already exists.
            if (shouldLoadNews) {
                if (mNewsSwipeRefresh != null) {// visible before its view was made
                    mNewsSwipeRefresh.setRefreshing(true);
                }
                getNewsListFromServer("0", String.valueOf(QUERY_NEWS_ITEM));
                shouldLoadNews = false;
            } else if (mNewsList == null) {
                getNewsListFromServer("0", String.valueOf(QUERY_NEWS_ITEM));
            }
        }
    }
}
