package com.teltevo.tallermoto.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.adapter.chart.ChartRVAdapter;
import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.company.Session;
import com.teltevo.tallermoto.model.graphic.Chart;
import com.teltevo.tallermoto.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The start: signs in, then shows the company. */
public class MainActivity extends AppCompatActivity {
    private TextView tv_company_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_company_name = findViewById(R.id.tv_company_name);
        loadSession();
    }

    private void loadSession() {
        ApiAdapter.getApi().getSession(Config.getToken()).enqueue(new Callback<Session>() {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    GlobalContext.getInstance().setSession(response.body());
                    tv_company_name.setText(Config.getCompany().getName());
                    loadCharts();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadSession");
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

    /** Shows the company's charts from the first to the last day of the current month. */
    private void loadCharts() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date start = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date end = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ApiAdapter.getApi().getCharts(Config.getToken(), Config.getCompanyId(), format.format(start), format.format(end))
                .enqueue(new Callback<ArrayList<Chart>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Chart>> call, Response<ArrayList<Chart>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            RecyclerView rv_charts = findViewById(R.id.rv_charts);
                            rv_charts.setLayoutManager(new LinearLayoutManager(MainActivity.this));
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
