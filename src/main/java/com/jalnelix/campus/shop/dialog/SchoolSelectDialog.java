/*
 * Bottom sheet that lists the colleges of one city and returns the one the user picks. Each
 * onStart, and each retry from the list, runs loadColleges, which asks ShopApi for the city set by
 * setCity and switches MultiStatusRecyclerView between loading, empty, error and content. Tapping
 * a row stores its position in selectedIndex, shared with SchoolAdapter. The confirm button then
 * passes that school, or null, to a weakly held SchoolSelectListener.
 */
package com.jalnelix.campus.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.base.view.MultiStatusRecyclerView;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.request.GetCollegesByCityRequest;
import com.jalnelix.campus.shop.vap.model.response.GetCollegesByCityResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SchoolSelectDialog extends Dialog implements View.OnClickListener, MultiStatusRecyclerView.OnRetryListener {
    private WeakReference<SchoolSelectListener> listener;

    private TextView confirmView;
    private TextView cancelView;

    private MultiStatusRecyclerView recyclerView;
    private SchoolAdapter adapter;

    /**
     * -1 means no row is picked; it is reset on every load so an index from an older list is never
     * used.
     */
    private int selectedIndex = -1;
    private String city;
    /**
     * Read by SchoolAdapter and filled in place by loadColleges.
     */
    List<String> schools;

    private ShopApi vapService;

    public SchoolSelectDialog(Context context) {
        super(context, R.style.ShopDialogStyle);
        vapService = VapManager.getInstance().getService(ShopApi.class);
        setupContent(this);
    }

    public void setListener(SchoolSelectListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Read in onStart, so it must be set before show; a later change takes effect on the next show
     * or retry.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public void setupContent(Dialog dialog) {
        dialog.setContentView(R.layout.wdc_shop_dialog_school_select);
        schools = new ArrayList<>();

        confirmView = (TextView) findViewById(R.id.confirm);
        cancelView = (TextView) findViewById(R.id.cancel);
        recyclerView = (MultiStatusRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnRetryListener(this);
        // 先设置一个空的adapter
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            }
        });
        // The error status is shown while the zero-item placeholder adapter is attached; the next
        // state comes from loadColleges when the dialog starts.
        recyclerView.showSystemError();

        adapter = new SchoolAdapter();
        recyclerView.setAdapter(adapter);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadColleges();
    }

    private void loadColleges() {
        selectedIndex = -1;
        // Without a city no request is made and the empty view is shown.
        if (TextUtils.isEmpty(city)) {
            recyclerView.showEmpty();
            return;
        }
        recyclerView.showLoading();
        GetCollegesByCityRequest collegeRequest = new GetCollegesByCityRequest();
        collegeRequest.city = city;
        vapService.getCollegesByCity(collegeRequest, new SafeApiCallback<GetCollegesByCityResponse>(this.getOwnerActivity()) {
            @Override
            public void onSuccess(GetCollegesByCityResponse response) {
                List<String> colleges = response.colleges;

                // A null or empty result shows the empty state. The previous list is left as it
                // was.
                if (colleges == null || colleges.size() == 0) {
                    recyclerView.showEmpty();
                } else {
                    // 设置数据源
                    schools.clear();
                    schools.addAll(colleges);
                    recyclerView.showContent();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                // A status code of -100000 shows the network error view; any other code shows the
                // system error view.
                if (status.getCode() == -100000) {
                    recyclerView.showNetworkError();
                } else {
                    recyclerView.showSystemError();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel and a confirmed choice both fall through to the dismiss at the end; with no live
        // listener, any click here just dismisses.
        if (id == R.id.cancel) {
            if (listener != null && listener.get() != null) {
                listener.get().onCancel();
            }
        } else if (id == R.id.confirm) {
            if (listener != null && listener.get() != null) {
                if (selectedIndex < 0) {
                    listener.get().onSchoolSelected(null);
                    dismiss();
                    return;
                }
                // Example: picking the second row sets selectedIndex to 1, so confirm passes
                // schools.get(1); with no pick the listener gets null.
                listener.get().onSchoolSelected(schools.get(selectedIndex));
            }
        }
        dismiss();
    }

    @Override
    public void onRetry() {
        loadColleges();
    }

    /**
     * Called from onClick before the dialog dismisses itself.
     */
    public static interface SchoolSelectListener {
        void onSchoolSelected(String school);
        void onCancel();
    }

    class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolViewHolder> {
        @Override
        public int getItemCount() {
            // Guards against a null list, though setupContent fills it before the adapter is
            // created.
            return schools != null ? schools.size() : 0;
        }

        @Override
        public SchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdc_shop_dialog_item_school, parent, false);
            return new SchoolViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SchoolViewHolder holder, final int position) {
            holder.nameView.setText(schools.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's current position rather than the position
                    // captured when the row was bound.
                    selectedIndex = holder.getLayoutPosition();
                    // Rebinding every row clears the highlight from the previously picked one.
                    notifyDataSetChanged();
                }
            });

            // The picked row gets the action red text and a visible check, and every other row is
            // reset, which matters because holders are recycled.
            if (position == selectedIndex) {
                holder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.wdc_shop_action_red));
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.wdc_shop_dark));
                holder.checkView.setVisibility(View.GONE);
            }
        }

        class SchoolViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView checkView;

            public SchoolViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.school);
                checkView = (ImageView) itemView.findViewById(R.id.current);
            }
        }
    }
}
