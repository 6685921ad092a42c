package com.teltevo.tallermoto.api.api;

import com.teltevo.tallermoto.model.company.Session;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** The workshop server's calls. */
public interface ApiService {

    @GET("api/session")
    Call<Session> getSession(@Header("token") String token);
}
