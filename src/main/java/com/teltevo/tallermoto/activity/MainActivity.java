package com.teltevo.tallermoto.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.company.Session;
import com.teltevo.tallermoto.utility.Utility;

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
}
