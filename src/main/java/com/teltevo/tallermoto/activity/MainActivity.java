/*
 * Sends the stored token to get a session, and only on success stores it in GlobalContext, shows
 * the company name and starts the order and chart loads, which need the token and company id from
 * Config. Orders fill the orders list, which OrderAdapter reads directly. Tapping a row's list
 * icon opens BottomSheetOrderOptions; its three options return here, and saveOrder sends the order
 * with a PUT. On success only that row is redrawn; on failure the whole list is fetched again.
 * Replies arrive on the main thread, so the callbacks update views directly.
 */
package com.teltevo.tallermoto.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.adapter.chart.ChartRVAdapter;
import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.bottomsheet.BottomSheetOrderOptions;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.company.Session;
import com.teltevo.tallermoto.model.graphic.Chart;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The start: signs in, then lists the company's orders, each row's options opening the order sheet, and this month's charts. */
public class MainActivity extends AppCompatActivity implements BottomSheetOrderOptions.OnOrderOptionsListener {
    /**
     * Bound in onCreate before loadSession runs, so it is set by the time any reply arrives.
     */
    private TextView tv_company_name;
    /**
     * The adapter's data: loadOrders replaces it whole and saveOrder replaces one entry.
     */
    private final ArrayList<RepairOrder> orders = new ArrayList<>();
    /**
     * An inner-class instance, so it reads orders from this activity with no copy.
     */
    private final OrderAdapter orderAdapter = new OrderAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_company_name = findViewById(R.id.tv_company_name);
        RecyclerView rv_orders = findViewById(R.id.rv_orders);
        rv_orders.setLayoutManager(new LinearLayoutManager(this));
        rv_orders.setAdapter(orderAdapter);
        // Bluetooth ticket printing needs these at run time from Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 1);
        // Nothing else is requested until the session reply arrives.
        loadSession();
    }

    private void loadSession() {
        ApiAdapter.getApi().getSession(Config.getToken()).enqueue(new Callback<Session>() {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The session is stored before the company name is read and before orders and
                    // charts are requested.
                    GlobalContext.getInstance().setSession(response.body());
                    tv_company_name.setText(Config.getCompany().getName());
                    // Both loads run in parallel, and each updates its own list when it returns.
                    loadOrders();
                    loadCharts();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadSession");
                    // A failed session leaves the screen with no orders or charts and no automatic
                    // retry, only the toast.
                    Toast.makeText(MainActivity.this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Session> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadSession");
                Toast.makeText(MainActivity.this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadOrders() {
        ApiAdapter.getApi().getOrders(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<RepairOrder>>() {
            @Override
            public void onResponse(Call<ArrayList<RepairOrder>> call, Response<ArrayList<RepairOrder>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The list is cleared first so that reloading, for example after a failed
                    // save, does not duplicate rows.
                    orders.clear();
                    orders.addAll(response.body());
                    orderAdapter.notifyDataSetChanged();
                } else {
                    // A failed load keeps whatever the list showed before.
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadOrders");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RepairOrder>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadOrders");
            }
        });
    }

    @Override
    public void onCancelOrder(RepairOrder order, int position) {
        // Cancelling only sets the status id to 3 before saving; the other two options save the
        // order exactly as the sheet left it.
        order.setStatus_id(3);
        saveOrder(order, position);
    }

    @Override
    public void onEditObservations(RepairOrder order, int position) {
        saveOrder(order, position);
    }

    @Override
    public void onActivateOrder(RepairOrder order, int position) {
        saveOrder(order, position);
    }

    /** Saves the order as the sheet left it, then shows it in its row; a reply of 0 means it was not saved, and the list shows the server's orders again. */
    private void saveOrder(RepairOrder order, int position) {
        ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful() && response.body() != 0) {
                    // The row takes the local order object, not a copy read back from the server.
                    orders.set(position, order);
                    orderAdapter.notifyItemChanged(position);
                } else {
                    Toast.makeText(MainActivity.this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    // Reloading throws away the local edit and shows the server's state of every
                    // order.
                    loadOrders();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "saveOrder");
                Toast.makeText(MainActivity.this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                loadOrders();
            }
        });
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        @NonNull
        @Override
        public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated unattached (false); the RecyclerView attaches them itself.
            return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
            RepairOrder order = orders.get(position);
            // Shows the order label and number, for example "<order label> 42".
            holder.tv_order_number.setText(getString(R.string.order) + " " + order.getOrder_number());
            holder.tv_order_client.setText(order.getClient_name());
            // An order without a vehicle shows a blank plaque rather than failing.
            holder.tv_order_plaque.setText(order.getVehicle() != null ? order.getVehicle().getPlaque() : "");
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_order_number, tv_order_client, tv_order_plaque;

        OrderViewHolder(View itemView) {
            super(itemView);
            tv_order_number = itemView.findViewById(R.id.tv_order_number);
            tv_order_client = itemView.findViewById(R.id.tv_order_client);
            tv_order_plaque = itemView.findViewById(R.id.tv_order_plaque);
            // Only the list icon opens the sheet; a tap elsewhere on the row does nothing.
            itemView.findViewById(R.id.img_list).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it matches the current list, not the one at
            // binding.
            int position = getAdapterPosition();
            // The sheet gets the order, its row position and the icon id; the position comes back
            // in the listener callbacks and becomes saveOrder's position.
            BottomSheetOrderOptions sheet = BottomSheetOrderOptions.newInstance(orders.get(position), position, R.id.img_list);
            sheet.setOnOrderOptionsListener(MainActivity.this);
            sheet.show(getSupportFragmentManager(), "order_options");
        }
    }

    /** Shows the company's charts from the first to the last day of the current month. */
    private void loadCharts() {
        Calendar calendar = Calendar.getInstance();
        // Moves to day 1 of this month but keeps the current time of day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date start = calendar.getTime();
        // getActualMaximum gives the month's real length, so in a 30-day month end is day 30.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date end = calendar.getTime();
        // Locale.US keeps the digits ASCII whatever the device language; only the date part is
        // sent.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ApiAdapter.getApi().getCharts(Config.getToken(), Config.getCompanyId(), format.format(start), format.format(end))
                .enqueue(new Callback<ArrayList<Chart>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Chart>> call, Response<ArrayList<Chart>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // The chart list is set up only on success; a failed load leaves it
                            // empty.
                            RecyclerView rv_charts = findViewById(R.id.rv_charts);
                            rv_charts.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                            // The adapter gets the same start and end dates that were sent to the
                            // server.
                            rv_charts.setAdapter(new ChartRVAdapter(response.body(), start, end));
                        } else {
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "loadCharts");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Chart>> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "loadCharts");
                    }
                });
    }
}
