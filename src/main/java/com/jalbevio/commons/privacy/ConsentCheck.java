/*
 * Decides whether a consent prompt is needed. It asks an ad config endpoint whether the request
 * comes from the EEA or an unknown region. If that lookup fails, it uses the device locale's
 * country instead. The constructor configures the inherited service builder, and
 * checkConsentRequirement sends one asynchronous request whose answer, or fallback, is passed to
 * the callback.
 */
package com.jalbevio.commons.privacy;

import com.jalbevio.commons.server.Service;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

class ConsentCheck extends Service<ConsentCheck.GDPRAPI> {

    private static final String GOOGLE_GDPR_CHECK_SERVICE= "https://adservice.google.com/getconfig/";


    /**
     * Countries treated as requiring consent when the online check fails.
     */
    private static final String[] GDPR_COUNTRIES = {
            "AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR",
            "HU", "IE", "IT", "LV", "LT", "LU",
            "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "GB", "CH"
    };

    protected interface GDPRAPI {
        /**
         * The path is resolved against the base URL, giving the getconfig/pubvendors endpoint.
         */
        @GET("pubvendors")
        Call<GDPRResponse> isConsentRequired();
    }

    protected static class GDPRResponse
    {
        /**
         * If the JSON lacks this field, Gson leaves it false, so consent counts as not required.
         */
        @SerializedName("is_request_in_eea_or_unknown")
        boolean isConsentRequired;
    }

    protected ConsentCheck() {
        getServiceBuilder()
        .baseUrl(GOOGLE_GDPR_CHECK_SERVICE)
        .useGsonConverter()
        .disableLogging()
        .build(GDPRAPI.class);
    }


    private boolean isGDPRCountry()
    {
        // For example, a German locale gives "DE", which is listed, so the result is true; "US"
        // gives false.
        String country = Locale.getDefault().getCountry();
        // An empty country or one in the list counts as requiring consent, so an unknown locale
        // falls back to the stricter answer.
        return country.isEmpty() || ArrayUtils.contains(GDPR_COUNTRIES, country);
    }

    public void checkConsentRequirement(Callback1<Boolean> finished)
    {
        api.isConsentRequired().enqueue(new Callback<GDPRResponse>() {
            @Override
            public void onFailure(Call<GDPRResponse> call, Throwable t) {
                // A network or parsing failure falls back to the locale check.
                finished.invoke(isGDPRCountry());
            }

            @Override
            public void onResponse(Call<GDPRResponse> call, Response<GDPRResponse> response) {
                // A non-2xx status or an empty body also falls back, so an HTTP 500 on a
                // French-locale device yields true.
                if(response.isSuccessful() && response.body()!=null)
                {
                    finished.invoke(response.body().isConsentRequired);
                }else {
                    finished.invoke(isGDPRCountry());
                }
            }
        });
    }



}
