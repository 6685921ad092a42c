/*
 * Describes each server endpoint for Retrofit, relative to BASE_URL. Every call sends the token in
 * a "token" header, fills {…} path segments from the @Path parameters and adds the @Query
 * parameters to the URL. Each method only returns a Call; nothing is sent until it is enqueued or
 * executed.
 */
package com.teltevo.tallermoto.api.api;

import com.teltevo.tallermoto.model.client.Phone;
import com.teltevo.tallermoto.model.company.Session;
import com.teltevo.tallermoto.model.company.TermsConditionsSignature;
import com.teltevo.tallermoto.model.graphic.Chart;
import com.teltevo.tallermoto.model.invoice.Invoice;
import com.teltevo.tallermoto.model.invoice.InvoiceItem;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.review.Review;
import com.teltevo.tallermoto.model.service.ServiceItem;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The workshop server's calls. */
public interface ApiService {

    @GET("api/session")
    Call<Session> getSession(@Header("token") String token);

    @GET("api/companies/{company}/orders")
    Call<ArrayList<RepairOrder>> getOrders(@Header("token") String token, @Path("company") int companyId);

    @GET("api/companies/{company}/orders/{order}")
    Call<RepairOrder> getRepairOrder(@Header("token") String token, @Path("company") int companyId, @Path("order") int orderId, @Query("detail") int detail);

    /**
     * photo_size and company_type are sent as query values.
     */
    @GET("api/orders/{order}/pdf")
    Call<RepairOrder> loadOrderDataForPDF(@Header("token") String token, @Path("order") int orderId, @Query("photo_size") int photoSize, @Query("company_type") int companyType);

    /**
     * Sends the whole order as a JSON body to the collection path; MainActivity treats a reply of
     * 0 as not saved.
     */
    @PUT("api/companies/{company}/orders")
    Call<Integer> updateOrderBasicData(@Header("token") String token, @Path("company") int companyId, @Body RepairOrder order);

    /**
     * All four query values are always sent: Retrofit leaves a query out only when it is null, so
     * 0 and the empty search go in the URL.
     */
    @GET("api/companies/{company}/orders/{order}/service-items")
    Call<ArrayList<ServiceItem>> getServiceItemsByServiceAndOrder(@Header("token") String token, @Path("company") int companyId, @Path("order") int orderId,
                                                                  @Query("service") int serviceId, @Query("service_type") int serviceTypeId, @Query("search") String search);

    @GET("api/orders/{order}/invoice-items")
    Call<ArrayList<InvoiceItem>> getInvoiceItemsByOrder(@Header("token") String token, @Path("order") int orderId);

    @POST("api/orders/{order}/email")
    Call<Integer> sendOrderEmail(@Header("token") String token, @Path("order") int orderId);

    @Multipart
    @POST("api/orders/{order}/client-signature")
    Call<Integer> uploadClientSignature(@Header("token") String token, @Path("order") int orderId, @Part MultipartBody.Part signature);

    @GET("api/clients/{client}/phones")
    Call<ArrayList<Phone>> getPhonesByClient(@Header("token") String token, @Path("client") int clientId);

    @GET("api/companies/{company}/signature-text")
    Call<TermsConditionsSignature> getPersonalizedSignatureText(@Header("token") String token, @Path("company") int companyId);

    /**
     * With Object as the type, Gson returns its generic maps, lists, strings and doubles, so
     * callers must inspect the structure themselves.
     */
    @GET("api/companies/{company}/clients/{client}/data-protection")
    Call<Object> getDataProtectionPolicyByClient(@Header("token") String token, @Path("company") int companyId, @Path("client") int clientId);

    /**
     * The parameters come as client then company, the reverse of the path. Placeholders are
     * matched by name, so each value still lands in its own segment.
     */
    @POST("api/companies/{company}/clients/{client}/data-protection")
    Call<Integer> saveDataProtectionPolicy(@Header("token") String token, @Path("client") int clientId, @Path("company") int companyId, @Query("use_personal_data") int usePersonalData);

    @GET("api/sales/{sale}/invoice")
    Call<Invoice> getInvoice(@Header("token") String token, @Path("sale") int saleId);

    @GET("api/reviews/{review}")
    Call<Review> getReview(@Header("token") String token, @Path("review") int reviewId);

    /**
     * start and end are plain date strings; MainActivity formats them as yyyy-MM-dd.
     */
    @GET("api/companies/{company}/charts")
    Call<ArrayList<Chart>> getCharts(@Header("token") String token, @Path("company") int companyId, @Query("start") String start, @Query("end") String end);
}
