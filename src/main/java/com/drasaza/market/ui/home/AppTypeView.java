/*
 * Builds the category grid inside the table3 TableLayout of an AppListActivity. The constructor
 * sends a category request through RequestManager. handleResponse then takes finished responses of
 * two kinds, an AppTypeResponse or a CategoryResponse, and turns either into a list of
 * AppTypeEntity. It hands that list to the AppTypeGridAdapter and adds one table child view per
 * adapter position. appTypes keeps the last list built, so a failed JSON parse redraws the
 * previous list.
 */
package com.drasaza.market.ui.home;

import android.widget.TableLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppTypeEntity;
import com.drasaza.market.data.entity.AppTypeListEntity;
import com.drasaza.market.data.entity.CategoryStringEntity;
import com.drasaza.market.http.request.CategoryRequest;
import com.drasaza.market.http.response.AppTypeResponse;
import com.drasaza.market.http.response.CategoryResponse;
import com.drasaza.market.ui.activity.AppListActivity;
import com.drasaza.market.ui.adapter.AppTypeGridAdapter;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTypeView {
    private AppTypeGridAdapter adapter;
    private AppListActivity activity;
    /**
     * Last successfully built category list; it starts empty and each good response replaces it
     * rather than merging into it.
     */
    private List<AppTypeEntity> appTypes = new ArrayList<AppTypeEntity>();
    private int versionCode;

    public AppTypeView(AppListActivity activity) {
        this.activity = activity;
        versionCode = DownloadFormatter.getVersionCode(this.activity);
        loadCategories();
        adapter = new AppTypeGridAdapter(this.activity);
    }

    private void loadCategories() {
        CategoryRequest request = new CategoryRequest(CategoryStringEntity.class);
        CategoryResponse response = new CategoryResponse();
        RequestManager.execute(activity.getApplicationContext(), request, response);
    }

    /**
     * Only responses with no task error and code 0 change the table. A failed AppTypeResponse
     * shows a toast, while a failed CategoryResponse changes nothing and shows nothing.
     */
    public void handleResponse(HttpResponse response) {
        if (response instanceof AppTypeResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AppTypeListEntity result = (AppTypeListEntity) response.getBaseEntity();
                if (result.getCode() == 0) {
                    TableLayout tableLayout = (TableLayout) activity.findViewById(R.id.table3);
                    // The table is cleared first so repeated responses don't stack rows; each
                    // adapter position then becomes one child built without a recycled view or
                    // parent.
                    tableLayout.removeAllViews();
                    appTypes = result.getAppTypes();
                    adapter.setTypes(appTypes);
                    int size = adapter.getCount();
                    for (int i = 0; i < size; i++) {
                        tableLayout.addView(adapter.getView(i, null, null));
                    }
                } else {
                    ToastUtil.showToast(activity, result.getMessage());
                }
            } else {
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
        }
        if (response instanceof CategoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                CategoryStringEntity entity = (CategoryStringEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    String value = entity.getCategoryValue();
                    // An empty category string leaves the table exactly as it was.
                    if (!StringUtils.isEmpty(value)) {
                        try {
                            List<AppTypeEntity> tempAppTypeEntityList = new ArrayList<AppTypeEntity>();
                            JSONObject tempJSON = new JSONObject(value);
                            Iterator<String> itr = tempJSON.keys();
                            // 分类键以下划线分隔：第一段为名称，第三段为编号
                            while (itr.hasNext()) {
                                String typeName = itr.next();
                                AppTypeEntity item = new AppTypeEntity();
                                // Keys need at least three underscore-separated parts, the third a
                                // long; e.g. key "Games_x_12" gives name "Games" and id 12.
                                String[] type = typeName.split("_");
                                item.setTypeName(type[0]);
                                item.setTypeId(Long.parseLong(type[2]));
                                tempAppTypeEntityList.add(item);
                            }
                            // The new list is swapped in only after every key parsed, so a
                            // JSONException keeps the earlier list.
                            appTypes = tempAppTypeEntityList;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This redraw runs even after a JSONException, showing whatever appTypes
                        // held before.
                        TableLayout tableLayout = (TableLayout) activity.findViewById(R.id.table3);
                        tableLayout.removeAllViews();
                        adapter.setTypes(appTypes);
                        int size = adapter.getCount();
                        for (int i = 0; i < size; i++) {
                            tableLayout.addView(adapter.getView(i, null, null));
                        }
                    }
                }
            }
        }
    }
}
