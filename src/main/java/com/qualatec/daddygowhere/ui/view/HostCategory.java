/*
 * A RelativeLayout that shows a grid of category icons for one age group, fetched page by page
 * over the network or read from a local cache. After the view is first attached, a one-shot layout
 * listener runs init, which sizes the grid cells from the measured width and wires up scroll
 * paging, item clicks and the all-categories button. refreshData(id) resets the list and either
 * fills it from cache or requests the first page. mCallBack appends each page to list, which the
 * adapter draws. requestTask works as an in-flight marker: while it is non-null, no new page
 * request starts.
 */
package com.qualatec.daddygowhere.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.base.INetRequest;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetStoreClassifyList;
import com.qualatec.daddygowhere.net.ResponseGetStoreClassifyList;
import com.qualatec.daddygowhere.ui.ActivityAllCategory;
import com.qualatec.daddygowhere.ui.ActivityBookHost;
import com.qualatec.daddygowhere.ui.ActivityCategoryDetail;
import com.qualatec.daddygowhere.util.BookHostCacheUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Classify;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HostCategory extends RelativeLayout implements INetRequest {

    private int w = 0;
    /**
     * Reference width and height of a cell image; init uses only their ratio.
     */
    private final int item_W = 254, item_H = 247;
    private FillFitGridView gv_categorys;
    private ImageView iv_allcategory;


    /**
     * Default cell size, used until init replaces it with values derived from the measured width.
     */
    private int item_w = item_W, item_h = item_H;
    /**
     * Makes sure the layout listener is registered only once per instance, even if the view is
     * detached and attached again.
     */
    AtomicBoolean inited = new AtomicBoolean(false);

    public HostCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HostCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HostCategory(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (inited.compareAndSet(false, true)) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so init runs once, after layout, when getWidth
                    // returns the real width.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    init();
                }
            });
        }

    }


    /**
     * init must have run first, because gv_categorys is assigned there; each child is cast to
     * ImageView, which matches the cells getView creates.
     */
    public void release() {
        int count = gv_categorys.getChildCount();
        for (int i = 0; i < count; i++) {
            ((ImageView) gv_categorys.getChildAt(i)).setImageResource(R.drawable.default_category);
        }
    }

    private void init() {
        gv_categorys = (FillFitGridView) findViewById(R.id.gv_categorys);
        iv_allcategory = (ImageView) findViewById(R.id.iv_allcategory);
        w = getWidth();
        // Four cells per row. For example, with width 1080 and dp_unit 3, item_w is 270 and item_h
        // is about (270-96)*247/254+48, roughly 217.
        item_w = w / 4;
        item_h = (int) ((item_w - 32 * BaseApplication.dp_unit) * item_H / item_W + 16 * BaseApplication.dp_unit);
        gv_categorys.setSelector(new ColorDrawable(Color.TRANSPARENT));
        final ListAdapter adapter = gv_categorys.getAdapter();
        if (adapter != null) {
            gv_categorys.setAdapter(null);
            gv_categorys.setAdapter(adapter);
        }

        gv_categorys.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item becomes visible; nextPageData ignores the call if a
                // request is running or no pages remain.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    nextPageData();
                }
            }
        });
        gv_categorys.setAdapter(this.adapter);
        gv_categorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly, because getItem returns only the position.
                Classify item = list.get(position);
                Bundle mBundle = new Bundle();
                // The receiving screen reads these extras by these exact key strings.
                mBundle.putString("classfiyId", item.id);
                mBundle.putString("classfiyCode", item.classifyCode);
                mBundle.putString("storeId", item.storeId);
                mBundle.putString("ageGroupId", ageGroupId);
                mBundle.putString("flag", item.flag);
                mBundle.putString("name", item.name);
                Intent intent = new Intent(getContext(), ActivityCategoryDetail.class);
                intent.putExtras(mBundle);
                ((Activity) getContext()).startActivity(intent);
                UmengUtil.onEvent(getContext(), EventKeyStorage.EVENT_CATEGORY, "" + item.name);
            }
        });
        iv_allcategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityAllCategory.class);
                intent.putExtra("id", ageGroupId);
                ((Activity) getContext()).startActivityForResult(intent, ActivityBookHost.GoAllCategory);
            }
        });
        // Stays hidden until readFromCache or mCallBack has data and makes both views visible.
        if (list.size() == 0) {
            iv_allcategory.setVisibility(INVISIBLE);
            gv_categorys.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void refreshData() {
        // Redraws, then starts a fetch only when no request is running, the list is empty and
        // NetState does not report -1.
        adapter.notifyDataSetChanged();
        if (requestTask == null && list.size() == 0 && NetState.getNetState(getContext()) != -1) {
            refreshData(ageGroupId);
        }
    }

    /**
     * Counts the pages loaded so far; each request asks for currentPage + 1.
     */
    int currentPage = 0;//分页从1开始
    private String ageGroupId = "";
    private BaseAsyncTask ageGroupTask, requestTask;
    /**
     * Holds the latest page response; its totalPage decides whether more pages can be requested.
     */
    ResponseGetStoreClassifyList result = new ResponseGetStoreClassifyList();

    public synchronized void refreshData(String id) {
        Logger.i("refreshData" + id);
        // Returns early when the same age group is requested again and its data is already loaded,
        // so nothing is reloaded.
        if (ageGroupId.equals(id) && list.size() > 0) return;
        currentPage = 0;
        ageGroupId = id;
        list.clear();
        // Drops any running request and clears requestTask, so a new request for the new id can
        // start.
        if (requestTask != null) requestTask.cancel(true);
        requestTask = null;
        if (readFromCache(id)) return;
        // Null until init has run, because refreshData can be called before layout.
        if (iv_allcategory != null) {
            iv_allcategory.setVisibility(INVISIBLE);
            gv_categorys.setVisibility(INVISIBLE);
        }
        requestTask = new BaseAsyncTask(mCallBack);
        RequestGetStoreClassifyList request = new RequestGetStoreClassifyList();
        request.ageGroup = id;
        request.currentPage = currentPage + 1;
        requestTask.execute(request);
        adapter.notifyDataSetChanged();
    }

    BaseAsyncTask.CallBack mCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage response) {
            // Cleared first, so a failed response still lets a later scroll or refresh retry.
            requestTask = null;
            // On failure currentPage stays the same, so the next attempt asks for the same page
            // again.
            if (response == null || response.res_code != 0) return;
            currentPage++;
            result = new Gson().fromJson(response.result.getAsJsonObject(),
                    ResponseGetStoreClassifyList.class);
            // The first page replaces the list and is cached under ageGroupId; later pages are
            // only appended.
            if (currentPage == 1) {
                list.clear();
                BookHostCacheUtil.saveCategorysCache(ageGroupId, result);
            }
            list.addAll(result.list);
            adapter.notifyDataSetChanged();
            if (iv_allcategory != null) {
                iv_allcategory.setVisibility(VISIBLE);
                gv_categorys.setVisibility(VISIBLE);
            }
        }
    };

    private boolean readFromCache(String id) {
        Logger.i("readFromCache" + id);
        ResponseGetStoreClassifyList caches = BookHostCacheUtil.getClassifysFromCache(id);
        // The cache is used only when an entry exists and needRefresh returns false for the key
        // "key_classifys_" + id.
        if (caches != null && !BookHostCacheUtil.needRefresh("key_classifys_" + id)) {
            list.clear();
            list.addAll(caches.list);
            result = caches;
            adapter.notifyDataSetChanged();
            // refreshData has already reset currentPage to 0, so the cached data counts as page 1
            // and the next scroll asks for page 2 if totalPage is greater than 1.
            currentPage++;
            if (iv_allcategory != null) {
                iv_allcategory.setVisibility(VISIBLE);
                gv_categorys.setVisibility(VISIBLE);
            }
            return true;
        }
        return false;
    }

    public void nextPageData() {
        Logger.i("nextPageData");
        // For example, with totalPage 3 and currentPage 1, page 2 is requested; at currentPage 3
        // nothing is sent.
        if (requestTask == null && result.totalPage > currentPage) {
            requestTask = new BaseAsyncTask(mCallBack);
            RequestGetStoreClassifyList request = new RequestGetStoreClassifyList();
            request.ageGroup = ageGroupId;
            request.currentPage = currentPage + 1;
            requestTask.execute(request);
        }
    }

    /**
     * Shows the placeholder while an icon loads or when loading fails, and caches decoded icons in
     * memory and on disk.
     */
    DisplayImageOptions icon_options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnFail(R.drawable.default_category)
            .showImageOnLoading(R.drawable.default_category).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    ArrayList<Classify> list = new ArrayList<Classify>();
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView v = null;
            // New cells get the size computed in init; recycled cells keep the size they already
            // have.
            if (convertView == null) {
                v = (ImageView) View.inflate(getContext(), R.layout.host_category_item,
                        null);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(item_w,
                        item_h);
                parent.getWidth();
                v.setLayoutParams(lp);
            } else {
                v = (ImageView) convertView;
            }
            Classify item = list.get(position);
            ImageLoader.getInstance().displayImage(item.icon.startsWith("http") ? item.icon :
                            "http://" + item.icon, v,
                    icon_options);

            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Classify object.
            return position;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    };


    @Override
    public void onTaskDestroy() {
        // Cancels the page request only if it has not finished yet.
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
        }
    }
}
