/*
 * Single Retrofit GET that fetches the country code result from /api/user/country_code.
 */
package me.torrenor.mobilecg.net.client;

import me.torrenor.mobilecg.net.protocol.CountryCodeResult;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CGCountryCodeClient {
    @GET("/api/user/country_code")
    Call<CountryCodeResult> get();
}
