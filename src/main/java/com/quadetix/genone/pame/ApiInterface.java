/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, along with the base URLs
 * they resolve against. Each method pairs one relative path with one verb, and Retrofit generates
 * the implementation that turns a call into a request. Callers get a Call back and must execute or
 * enqueue it themselves. Most methods send their arguments as URL query parameters and read the
 * reply as a String; some POST one String body, download_qr and download_logo return a raw
 * ResponseBody, and uploadLogFile sends multipart. The three URL constants are fixed once, when
 * the interface is first initialized, and JSONURL is picked from the other two by
 * File_update.UPDATE.
 */
package com.quadetix.genone.pame;

import com.quadetix.genone.pame.update.File_update;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit reads these annotations reflectively when it builds the implementation, usually on a
 * method's first use. A wrong verb, path or parameter annotation therefore compiles and only fails
 * at run time. Paths without a leading slash resolve relative to the base URL's path, so a base
 * URL ending in a folder keeps that folder; adding a leading slash to a path would replace it.
 */
public interface ApiInterface {

    // The system properties pame.server_url and pame.kb_url point the app at another server (the
    // replacement server in stubs/server for tests and local runs).
    String SERVER_URL = System.getProperty("pame.server_url", "https://api.carpark-service.example/");
    /**
     * Like SERVER_URL, this is an implicit public static final field, so the system property is
     * read once, when the interface is initialized. Setting the property after anything has
     * touched ApiInterface does not change it. The default here uses plain http, while SERVER_URL
     * defaults to https.
     */
    String KB_URL = System.getProperty("pame.kb_url", "http://www.api.carpark-service.example/");
    /**
     * JSONURL is SERVER_URL when File_update.UPDATE is exactly "1", and KB_URL for any other
     * value. With no properties set, "1" gives the https default and "0" gives the http one. It is
     * computed once at initialization, so a later change to UPDATE is not seen. Because equals is
     * called on UPDATE, UPDATE must be non-null at that moment, or initialization throws
     * NullPointerException.
     */
    String JSONURL = File_update.UPDATE.equals("1") ? SERVER_URL : KB_URL;

    /**
     * The query keys do not follow the Java parameter names: the second argument goes out under
     * the key token and the third under imei. Callers must pass them in that order regardless of
     * what the names suggest.
     */
    @GET("check_mac.php")
    Call<String> check_mac(@Query("mac") String mac, @Query("token") String imei, @Query("imei") String new_imei);

    /**
     * The first argument is sent under the key iod_id even though the parameter is called slot. An
     * offline id can travel alongside it under its own key.
     */
    @GET("a_check_slot_qrcode_edit.php")
    Call<String> check_slot_qrcode(@Query("iod_id") String slot, @Query("offline_iod_id") String offline_iod_id);

    /**
     * Takes no arguments, so every call sends the same request and the reply depends only on the
     * server.
     */
    @GET("TEST_check_version_app.php")
    Call<String> check_version_app();

    /**
     * The static header forces a JSON content type, which no other body-posting method here
     * declares. The String body passes through whatever converter the Retrofit instance registers,
     * so the caller must hand in text that is already serialized JSON; this method does not build
     * it.
     */
    @Headers("Content-Type: application/json")
    @POST("Billfast_login")
    Call<String> loginApi(@Body String data);

    /**
     * Retrofit URL-encodes the value, so a scanned payload that contains characters such as & or =
     * still arrives as a single qrcode parameter.
     */
    @GET("Billfast_getCCFromQRcode")
    Call<String> getCCFromQRcode(
            @Query("qrcode") String qrcode
    );

    /**
     * Both filters are optional in the Retrofit sense: passing null drops that key from the URL
     * entirely, while an empty string sends the key with no value.
     */
    @GET("Billfast_showListNoti")
    Call<String> showListNoti(
            @Query("gascode") String gascode,
            @Query("deviceid") String deviceid
    );

    /**
     * Takes a single id and carries no gascode or device filter, so the id alone must identify the
     * entry on the server.
     */
    @GET("deleteNoti")
    Call<String> deleteNoti(
            @Query("id") String id
    );

    /**
     * Takes no arguments, so the province list comes back the same for every caller.
     */
    @GET("Billfast_getListProvinces")
    Call<String> getListProvinces();

    /**
     * The list is scoped by gascode. Null omits the key, which leaves the server to handle an
     * unscoped request.
     */
    @GET("Billfast_getListPaperType")
    Call<String> getListPaperType(
            @Query("gascode") String gascode
    );

    /**
     * The province key is spelled provice on the wire. Renaming the Java parameter changes nothing
     * in the request; only editing the annotation string changes what the server receives.
     */
    @GET("Billfast_showListCarCustomers")
    Call<String> showListCarCustomers2(
            @Query("carno") String carno,
            @Query("provice") String provice,
            @Query("tinid") String tinid,
            @Query("customerid") String customerid
    );

    /**
     * Sends only customerid. There is no paging parameter, so the whole list comes back in one
     * String reply.
     */
    @GET("Billfast_getListCarNoByCustomerId")
    Call<String> getListCarNoByCustomerId(
            @Query("customerid") String customerid
    );

    /**
     * Two keys, tinid and branchid. A null branchid drops that key rather than sending an empty
     * value.
     */
    @GET("Billfast_getCustomerListByTinId")
    Call<String> getCustomerListByTinId(
            @Query("tinid") String tinid,
            @Query("branchid") String branchid
    );

    /**
     * POSTs one raw String body. Unlike loginApi, no Content-Type is declared, so the registered
     * converter decides the media type.
     */
    @POST("Billfast_qrcodeDevice")
    Call<String> qrcodeDevice(
            @Body String data
    );

    /**
     * Like qrcodeDevice, the whole record travels as one prebuilt String body. This method does no
     * field mapping of its own.
     */
    @POST("Billfast_saveRecord")
    Call<String> saveRecord(@Body String jsonData);

    /**
     * Has the same two keys as searchCarNoByProvice and differs only in path, so which server
     * script runs is chosen purely by which method is called.
     */
    @GET("Billfast_searchCarNoOCR")
    Call<String> searchCarNoOCR(
            @Query("carno") String carno,
            @Query("provice") String provice
    );

    /**
     * The province travels under the key provice, matching searchCarNoOCR.
     */
    @GET("Billfast_searchCarNoByProvice")
    Call<String> searchCarNoByProvice(
            @Query("carno") String carno,
            @Query("provice") String provice
    );

    /**
     * Lists products for one gascode. The Java name getProducts does not match the path, so trace
     * server-side behaviour by the path string.
     */
    @GET("Billfast_showListProducts")
    Call<String> getProducts(
            @Query("gascode") String gascode
    );

    /**
     * Although it saves data, this is a GET, so all four values go in the URL query. The province
     * key is spelled province here, unlike the provice key used by the search methods.
     */
    @GET("Billfast_saveNewCarNo")
    Call<String> saveNewCarNo(
            @Query("carno") String carno,
            @Query("province") String province,
            @Query("tinid") String tinid,
            @Query("customerid") String customerid
    );

    /**
     * The customer record is POSTed as a String body that the caller builds; no query keys are
     * added.
     */
    @POST("Billfast_saveNewCustomer")
    Call<String> saveNewCustomer(
            @Body String jsonData
    );

    /**
     * The body is the encoded image text itself, held in memory as one String for the whole
     * request.
     */
    @POST("Billfast_uploadCarNoImage")
    Call<String> uploadCarNoImage(
            @Body String base64
    );

    /**
     * Same shape as uploadCarNoImage, but posted to a different path.
     */
    @POST("Billfast_uploadTinCardImage")
    Call<String> uploadTinCardImage(
            @Body String base64
    );

    /**
     * Five optional filters. Null omits a key, while an empty string sends it empty; for example,
     * passing "" for createdate yields createdate= in the URL.
     */
    @GET("Billfast_searchBillHistory")
    Call<String> searchBillHistory(
            @Query("gascode") String gascode,
            @Query("billnumber") String billnumber,
            @Query("customername") String customername,
            @Query("carno") String carno,
            @Query("createdate") String createdate
    );

    /**
     * The tin argument is sent under the key tinid.
     */
    @GET("Billfast_searchTinIdForListCarNo")
    Call<String> searchTinIdForListCarNo(
            @Query("tinid") String tin,
            @Query("branchid") String branchid
    );

    /**
     * Lists requests for one gascode. The requestid used by deleteRequest is presumably taken from
     * this reply, but the interface itself does not tie the two together.
     */
    @GET("Billfast_showListRequest")
    Call<String> showListRequest(
            @Query("gascode") String gascode
    );

    /**
     * Takes no arguments, so the reply is the same for every caller.
     */
    @GET("Billfast_showListNewsAndVersionApp")
    Call<String> showListNewsAndVersionAppBillfast();

    /**
     * Deletion is a GET keyed only by requestid.
     */
    @GET("Billfast_deleteRequest")
    Call<String> deleteRequest(
            @Query("requestid") String requestid
    );

    //rdWebService(tinid,branchNumber)
    @GET("rdWebService")
    Call<String> rdWebService(
            @Query("tinid") String tin,
            @Query("branchNumber") String branchNumber
    );

    /**
     * Has exactly the same four keys as rdWebServiceSaveToDb, and only the path differs. The
     * address is URL-encoded, so spaces and non-ASCII text are safe in the query.
     */
    @GET("rdSaveToDb")
    Call<String> rdSaveToDb(
            @Query("tinid") String tin,
            @Query("customername") String customername,
            @Query("branchid") String branchid,
            @Query("address") String address
    );

    /**
     * Same argument order as rdSaveToDb: tin, customername, branchid, address. The tin goes out
     * under the key tinid.
     */
    @GET("rdWebServiceSaveToDb")
    Call<String> rdWebServiceSaveToDb(
            @Query("tinid") String tin,
            @Query("customername") String customername,
            @Query("branchid") String branchid,
            @Query("address") String address
    );

    //showListProductsOther
    @GET("Billfast_showListProductsOther")
    Call<String> getProductsOther(
            @Query("gascode") String gascode
    );

    /**
     * The bill and the destination address must both be inside the single String body, since there
     * are no query keys.
     */
    @POST("Billfast_sendBillToEmail")
    Call<String> sendBillToEmail(
            @Body String data
    );

    /**
     * The price is sent as text exactly as passed; for example, "35.50" becomes
     * productPrice=35.50. Any parsing or validation is left to the server.
     */
    @GET("Billfast_addNewProduct")
    Call<String> addNewProduct(
            @Query("gascode") String gascode,
            @Query("productName") String productName,
            @Query("productPrice") String productPrice
    );

    /**
     * Same keys and order as addNewProduct, but posted to a different path.
     */
    @GET("Billfast_addProductOther")
    Call<String> addProductOther(
            @Query("gascode") String gascode,
            @Query("productName") String productName,
            @Query("productPrice") String productPrice
    );

    /**
     * Takes no arguments and returns the server's time as a String reply.
     */
    @GET("Billfast_getTime")
    Call<String> getTime();


    /**
     * Like the next two methods, this sends one caller-built String body. The three differ only in
     * path.
     */
    @POST("Billfast_saveProductPriceUpdate")
    Call<String> saveProductPriceUpdate(@Body String jsonData);

    /**
     * The same body shape as saveProductPriceUpdate is sent to a separate path; which of the two
     * the caller picks decides the server-side handling.
     */
    @POST("Billfast_saveProductPriceUpdateNow")
    Call<String> saveProductPriceUpdateNow(@Body String jsonData);

    /**
     * Ordering data goes in the body, not in query keys.
     */
    @POST("Billfast_saveProductOrderNum")
    Call<String> saveProductOrderNum(@Body String jsonData);

    /**
     * Takes no arguments.
     */
    @GET("Billfast_getVersionName")
    Call<String> getVersionName();

    /**
     * Returns text, not bytes. Compare download_qr, which returns a raw ResponseBody.
     */
    @GET("Billfast_showQRcodeGasStation")
    Call<String> showQRcodeGasStation(@Query("gascode") String gascode);

    /**
     * The paper name is URL-encoded, so names containing spaces are sent intact.
     */
    @GET("Billfast_savePaperDevice")
    Call<String> savePaperDevice(@Query("gascode") String gascode, @Query("papername") String papername);

    /**
     * The third argument goes out under the key ocr. The province key is spelled provice, like the
     * other car-number searches.
     */
    @GET("Billfast_getCCFromSearchCarNo")
    Call<String> getCCFromSearchCarNo(@Query("carno") String carno, @Query("provice") String provice,@Query("ocr") String ocr);

    /**
     * Reads the bill number format for one gascode.
     */
    @GET("Billfast_loadBillFormat")
    Call<String> loadBillFormat(@Query("gascode") String gascode);

    /**
     * Sends only gascode. The custom format variant below also sends the format text.
     */
    @GET("Billfast_saveBillNoFormatBillfast")
    Call<String> saveBillNoFormatBillfast(@Query("gascode") String gascode);

    /**
     * The billNumberCustom argument is sent under the key format.
     */
    @GET("Billfast_saveBillNoFormatCustom")
    Call<String> saveBillNoFormatCustom(@Query("gascode") String gascode, @Query("format") String billNumberCustom);

    /**
     * Like deleteProduct, this keys only on productid, so the caller must choose the right one of
     * the two methods for the kind of product.
     */
    @GET("Billfast_deleteProductOther")
    Call<String> deleteProductOther(@Query("productid") String productid);

    /**
     * A GET that removes a product by productid.
     */
    @GET("Billfast_deleteProduct")
    Call<String> deleteProduct(@Query("productid") String productid);

    /**
     * Sends tin under the key tinid and uses the province spelling for that key.
     */
    @GET("Billfast_checkOldCarNo")
    Call<String> checkOldCarNo(@Query("carno") String carno, @Query("province") String province, @Query("tinid") String tin, @Query("customerid") String customerid);

    /**
     * Keyed by recordid alone.
     */
    @GET("Billfast_deletePeperFromSearch")
    Call<String> deletePeperFromSearch(@Query("recordid") String recordid);

    /**
     * The body is a String that the caller builds, such as encoded image text. There is no
     * explicit content type, so the converter sets it.
     */
    @POST("uploadImage_photofix.php")
    Call<String> uploadImage(@Body String base64);

    /**
     * Has the same body-only shape as uploadImage, but targets a different path.
     */
    @POST("water_mark.php")
    Call<String> water_mark(@Body String base64);

    /**
     * A second upload path with the same signature as uploadImage.
     */
    @POST("uploadImage_photofix2.php")
    Call<String> uploadImage2(@Body String base64);

    /**
     * Despite the parameter name, the body is whatever String the caller passes; this method adds
     * no query data.
     */
    @POST("create_user_2023_10_30.php")
    Call<String> create_user(@Body String base64);

    /**
     * The argument order is user_id then token, while load_place takes place_id, token and
     * user_id. Swapping arguments compiles silently because all of them are Strings.
     */
    @GET("get_place_list.php")
    Call<String> get_place_list(@Query("user_id") String user_id, @Query("token") String token);

    /**
     * All three keys are needed by the server script; a null argument drops its key from the URL.
     */
    @GET("load_place.php")
    Call<String> load_place(@Query("place_id") String place_id, @Query("token") String token, @Query("user_id") String user_id);

    /**
     * All three values travel as URL query parameters in a GET rather than in a body.
     */
    @GET("login.php")
    Call<String> login(@Query("email") String email, @Query("password") String password, @Query("mac") String mac);

    /**
     * Keyed by user_id only.
     */
    @GET("check_place.php")
    Call<String> check_place(@Query("user_id") String user_id);

    /**
     * Lists the devices for one place_id.
     */
    @GET("load_list_device.php")
    Call<String> load_list_device(@Query("place_id") String place_id);

    /**
     * Four keys, sent in the declared order: device_name, mac, place_id, imei.
     */
    @GET("add_device.php")
    Call<String> add_device(@Query("device_name") String device_name,
                            @Query("mac") String mac,
                            @Query("place_id") String place_id,
                            @Query("imei") String imei);

    /**
     * Keyed by both user_id and mac, so a single device is logged out rather than every device of
     * the user.
     */
    @GET("logout.php")
    Call<String> logout(@Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Sends mac, place_code and place_id. The Java name is shorter than the path, so search by
     * path when tracing it.
     */
    @GET("delete_device_check_place_code.php")
    Call<String> delete_device(@Query("mac") String mac, @Query("place_code") String place_code, @Query("place_id") String place_id);

    /**
     * Like the next method, this is keyed by place_id alone.
     */
    @GET("load_in_out_data_now.php")
    Call<String> load_in_out_data_now(@Query("place_id") String place_id);

    @GET("load_in_out_data_type.php")
    Call<String> load_in_out_data_type(@Query("place_id") String place_id);

    /**
     * The Java name drops the prefix that the path carries; the path string is what reaches the
     * server.
     */
    @GET("KB104_load_form_event_place_by_carpark_vehicle_type.php")
    Call<String> load_form_event_place_by_carpark_vehicle_type(@Query("place_id") String place_id);

    @GET("KB104_load_carpark_pattern.php")
    Call<String> load_carpark_pattern(@Query("place_id") String place_id);

    @GET("KB104_load_carpark_standard_config.php")
    Call<String> load_carpark_standard_config(@Query("place_id") String place_id);

    /**
     * The pattern value goes in the query, URL-encoded.
     */
    @GET("update_carpark_pattern_and_update_device.php")
    Call<String> update_carpark_pattern(@Query("place_id") String place_id, @Query("carpark_pattern") String carpark_pattern);

    /**
     * Takes no arguments.
     */
    @GET("get_z_place_type.php")
    Call<String> get_z_place_type();

    /**
     * Like the other per-device settings calls, this identifies the device by user_id together
     * with mac.
     */
    @GET("update_fill_update_device.php")
    Call<String> update_fill_update_device(@Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Same keys as update_fill_update_device, but a different path.
     */
    @GET("kb_v1.0.2_update_fill_update_form.php")
    Call<String> update_fill_update_form(@Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * The id is a primitive int, so it is always sent and cannot be omitted; Retrofit writes it as
     * decimal text, for example fepro_id=0.
     */
    @GET("get_form_event_place_list.php")
    Call<String> get_form_event_place_list(@Query("fepro_id") int fepro_id);

    /**
     * Three keys: the list entry id, the new item text and place_id.
     */
    @GET("update_form_event_place_list_and_update_device.php")
    Call<String> update_form_event_place_list(@Query("fepl_id") String fepl_id, @Query("item") String item, @Query("place_id") String place_id);

    /**
     * A POST that carries only a query parameter. Retrofit sends an empty request body, and the
     * int id is always present in the URL.
     */
    @POST("load_form_event_place_list.php")
    Call<String> load_form_event_place_list(@Query("fepro_id") int fepro_id);

    /**
     * Keyed by the entry id plus place_id.
     */
    @GET("delete_form_event_place_list_and_update_device.php")
    Call<String> delete_form_event_place_list(@Query("fepl_id") String fepl_id, @Query("place_id") String place_id);

    /**
     * The device_sn argument is sent under the key device_id.
     */
    @GET("edit_device_name.php")
    Call<String> edit_device_name(@Query("device_id") String device_sn, @Query("device_name") String device_name);

    /**
     * As in edit_device_name, device_sn goes out as device_id.
     */
    @GET("delete_device_from_user.php")
    Call<String> delete_device_from_user(@Query("device_id") String device_sn);

    /**
     * Returns raw bytes rather than text. Without a streaming annotation, Retrofit reads the whole
     * body into memory before the callback runs, and the caller must close the ResponseBody once
     * done.
     */
    @GET("download_qr.php")
    Call<ResponseBody> download_qr(@Query("place_id") String place_id);

    /**
     * Keyed by place_id.
     */
    @GET("check_payment.php")
    Call<String> check_payment(@Query("place_id") String place_id);

    /**
     * Four keys, sent in the declared order. The Java name is shorter than the path.
     */
    @GET("create_place_toyota.php")
    Call<String> create_place(
            @Query("user_id") String user_id,
            @Query("place_name") String place_name,
            @Query("place_address") String place_address,
            @Query("place_type_id") String place_type_id
    );

    /**
     * Keyed by user_id.
     */
    @GET("check_add_place.php")
    Call<String> check_add_place(@Query("user_id") String user_id);

    /**
     * The slot argument is sent under the key slot and returns text.
     */
    @GET("get_iodid_fromslot.php")
    Call<String> get_iodid_fromslot(@Query("slot") String slot);

    /**
     * Keyed by iod_id alone.
     */
    @GET("get_indatetime.php")
    Call<String> get_indatetime(@Query("iod_id") String iod_id);

    /**
     * This and get_graph_amount take only place_id and differ only in path.
     */
    @GET("get_graph_point.php")
    Call<String> get_graph_point(@Query("place_id") String place_id);

    @GET("get_graph_amount.php")
    Call<String> get_graph_amount(@Query("place_id") String place_id);

    @GET("get_place_name.php")
    Call<String> get_place_name(@Query("place_id") String place_id);

    /**
     * A GET with place_id as its only input; the message content is produced on the server side.
     */
    @GET("send_mail_sos.php")
    Call<String> send_mail_sos(@Query("place_id") String place_id);

    /**
     * Same handling as download_qr: the body is buffered in full and must be closed by the caller.
     */
    @GET("download_logo.php")
    Call<ResponseBody> download_logo(@Query("place_id") String place_id);

    /**
     * Multipart form. The first part carries its own name and headers, set by whoever built the
     * MultipartBody.Part. The second part is sent under the form name file. Both parts are
     * required arguments.
     */
    @Multipart
    @POST("upload_log.php")
    Call<String> uploadLogFile(@Part MultipartBody.Part filePart, @Part("file") RequestBody file);

    /**
     * The same path as uploadLogFile, but as a GET, so here the log text travels URL-encoded in
     * the query string rather than as a form part.
     */
    @GET("upload_log.php")
    Call<String> upload_log(@Query("file_name") String file_name, @Query("data") String data);

    /**
     * Like upload_logo and upload_temp_in, this sends one String body to its own path.
     */
    @POST("upload_bill.php")
    Call<String> upload_bill(@Body String base64);

    @POST("upload_logo.php")
    Call<String> upload_logo(@Body String base64);

    @POST("KB105_upload_temp_in.php")
    Call<String> upload_temp_in(@Body String base64);

    /**
     * Takes no arguments.
     */
    @GET("TEST_btn_in.php")
    Call<String> btn_in();

    /**
     * Seven keys, all Strings, sent in the declared order. Any argument passed as null is left out
     * of the URL, which lets callers skip iod_id, slot_number or status when they have none.
     */
    @GET("load_home_config_20240602.php")
    Call<String> load_home(
            @Query("place_id") String place_id,
            @Query("android_id") String android_id,
            @Query("temp_in") String temp_in,
            @Query("time") String time,
            @Query("iod_id") String iod_id,
            @Query("slot_number") String slot_number,
            @Query("status") String status
    );

    /**
     * Uses the same first four keys as load_home, with a different path.
     */
    @GET("a_load_home_slot.php")
    Call<String> load_home_slot(@Query("place_id") String place_id, @Query("android_id") String android_id, @Query("temp_in") String temp_in, @Query("time") String time);

    /**
     * Keyed by pay_id.
     */
    @GET("cancel_payment.php")
    Call<String> cancel_payment(@Query("pay_id") String pay_id);

    /**
     * Keyed by place_id.
     */
    @GET("count_form_event_place.php")
    Call<String> count_form_event_place(@Query("place_id") String place_id);

    /**
     * Keyed by user_id.
     */
    @GET("get_email.php")
    Call<String> get_email(@Query("user_id") String user_id);

    /**
     * This and check_email_create send the same single key to different paths.
     */
    @GET("check_email.php")
    Call<String> check_email(@Query("email") String email);

    @GET("check_email_create.php")
    Call<String> check_email_create(@Query("email") String email);

    /**
     * Takes no arguments.
     */
    @GET("load_news.php")
    Call<String> load_news();

    /**
     * Keyed by user_id.
     */
    @GET("load_notify.php")
    Call<String> load_notify(@Query("user_id") String user_id);

    /**
     * Keyed by place_id.
     */
    @GET("load_form.php")
    Call<String> load_form(@Query("place_id") String place_id);

    /**
     * The time is sent as whatever text the caller formats; no format is enforced here.
     */
    @GET("clock_alerm.php")
    Call<String> clock_alerm(@Query("place_id") String place_id, @Query("time") String time);

    /**
     * Keyed by android_id rather than place_id, so the printer list is per device.
     */
    @GET("load_list_printer.php")
    Call<String> load_list_printer(@Query("android_id") String android_id);

    /**
     * Two keys: place_id and print.
     */
    @GET("update_print.php")
    Call<String> update_print(@Query("place_id") String place_id, @Query("print") String print);

    @GET("load_process_print.php")
    Call<String> load_process_print(@Query("place_id") String place_id);

    /**
     * Mirrors update_print, with a process value in place of print.
     */
    @GET("update_process.php")
    Call<String> update_process(@Query("place_id") String place_id, @Query("process") String process);

    /**
     * Like the next two methods, this takes no arguments and returns a fixed lookup list.
     */
    @GET("load_list_printer_brand.php")
    Call<String> load_list_printer_brand();

    @GET("load_carbrand.php")
    Call<String> load_carbrand();

    @GET("load_z_type_card.php")
    Call<String> load_z_type_card();

    /**
     * Keyed by place_id.
     */
    @GET("check_print_flowout.php")
    Call<String> check_print_flowout(@Query("place_id") String place_id);

    /**
     * Date and time go out as two separate text keys, in_date and in_time. The discount and page
     * values are also passed through as text.
     */
    @GET("parking_cal.php")
    Call<String> parking_cal(@Query("place_id") String place_id, @Query("in_date") String in_date, @Query("in_time") String in_time, @Query("discount") String discount, @Query("page") String page);

    /**
     * Keyed by place_id.
     */
    @GET("load_iod_id.php")
    Call<String> load_iod_id(@Query("place_id") String place_id);

    /**
     * The Java name differs from the path, and the query key print carries the caller's value
     * unchanged.
     */
    @GET("insert_iod_id_toyota.php")
    Call<String> in_out_data_insert(@Query("place_id") String place_id, @Query("print") String print, @Query("device_name") String device_name);

    /**
     * Like load_in_out_data, this sends both an online and an offline id. Either can be null,
     * which omits that key.
     */
    @GET("load_form_event_data_by_iod_id_toyota.php")
    Call<String> load_form_event_data_by_iod_id(@Query("iod_id") String iod_id, @Query("offline_iod_id") String offline_iod_id);

    /**
     * The argument order is slot_number, place_id, iod_id.
     */
    @GET("load_in_out_data_by_slot_toyota.php")
    Call<String> load_in_out_data_by_slot(@Query("slot_number") String slot_number, @Query("place_id") String place_id, @Query("iod_id") String iod_id);

    /**
     * Has the same two keys as load_form_event_data_by_iod_id.
     */
    @GET("load_in_out_data_toyota.php")
    Call<String> load_in_out_data(@Query("iod_id") String iod_id, @Query("offline_iod_id") String offline_iod_id);

    /**
     * Three keys, with the type and item filters passed as text.
     */
    @GET("1.4.1_search_form_event_data.php")
    Call<String> search_form_event_data(@Query("place_id") String place_id, @Query("type") String type, @Query("item") String item);

    /**
     * The parameters ending in 1 go out without the suffix: order1 as order, header1 as header,
     * type1 as type, dd_id_type1 as dd_id_type and data1 as data.
     */
    @GET("form_event_data_insert.php")
    Call<String> form_event_data_insert(@Query("iod_id") String iod_id, @Query("fep_id") String fep_id, @Query("order") String order1, @Query("header") String header1, @Query("type") String type1, @Query("dd_id_type") String dd_id_type1, @Query("data") String data1);

    /**
     * Takes no arguments.
     */
    @GET("load_carpark_discount.php")
    Call<String> load_carpark_discount();

    /**
     * Takes place_id and a profile id, cpfd_id.
     */
    @GET("new_load_carpark_free.php")
    Call<String> load_carpark_free(@Query("place_id") String place_id, @Query("cpfd_id") String cpfd_id);

    /**
     * The argument order is check first, then place_id.
     */
    @GET("update_carpark_money_on_off.php")
    Call<String> update_carpark_money_on_off(@Query("check") String check, @Query("place_id") String place_id);

    /**
     * Update needs the row id cf_id, which insert_carpark_free does not send; both carry the
     * profile id cpfd_id last.
     */
    @GET("update_carpark_free_and_update_device.php")
    Call<String> update_carpark_free(@Query("place_id") String place_id, @Query("cf_id") String cf_id, @Query("n_name_free") String n_name_free, @Query("n_time") String n_time, @Query("cpfd_id") String cpfd_id);

    /**
     * Four keys; there is no row id because the server creates the row.
     */
    @GET("insert_carpark_free_and_update_device.php")
    Call<String> insert_carpark_free(@Query("place_id") String place_id, @Query("n_name_free") String n_name_free, @Query("n_time") String n_time,@Query("cpfd_id") String cpfd_id);

    /**
     * Six keys; cd_id picks the row and cpfd_id the profile.
     */
    @GET("update_carpark_dynamic_and_update_device.php")
    Call<String> update_carpark_dynamic(@Query("place_id") String place_id, @Query("cd_id") String cd_id, @Query("time_cycle") String time_cycle, @Query("money_rate") String money_rate, @Query("level") String level,@Query("cpfd_id") String cpfd_id);

    /**
     * Like update_carpark_dynamic, but without cd_id.
     */
    @GET("insert_carpark_dynamic_and_update_device.php")
    Call<String> insert_carpark_dynamic(@Query("place_id") String place_id, @Query("time_cycle") String time_cycle, @Query("money_rate") String money_rate, @Query("level") String level,@Query("cpfd_id") String cpfd_id);

    /**
     * Removes a row by cd_id, scoped by place_id and cpfd_id.
     */
    @GET("delete_carpark_dynamic_and_update_device.php")
    Call<String> delete_carpark_dynamic(@Query("place_id") String place_id, @Query("cd_id") String cd_id,@Query("cpfd_id") String cpfd_id);

    /**
     * Unlike insert_carpark_lumpsum, the update sends no cpfd_id; the row id cl_id is what
     * identifies the row.
     */
    @GET("update_carpark_lumpsum_and_update_device.php")
    Call<String> update_carpark_lumpsum(@Query("place_id") String place_id, @Query("cl_id") String cl_id, @Query("money_rate") String money_rate);

    /**
     * Like update_carpark_lumpsum, this sends no cpfd_id.
     */
    @GET("update_carpark_static_and_update_device.php")
    Call<String> update_carpark_static(@Query("place_id") String place_id, @Query("cs_id") String cs_id, @Query("money_rate") String money_rate);

    /**
     * Sends five keys: place_id, the row id, two rates and the hour-to-day condition, in that
     * order.
     */
    @GET("update_carpark_static_lumpsum_and_update_device.php")
    Call<String> update_carpark_static_lumpsum(@Query("place_id") String place_id, @Query("csl_id") String csl_id, @Query("day_money_rate") String day_money_rate, @Query("hour_money_rate") String hour_money_rate, @Query("condition_hour_to_day") String condition_hour_to_day);

    /**
     * Keyed by iod_id.
     */
    @GET("delete_bill_carpark.php")
    Call<String> delete_bill_carpark(@Query("iod_id") String iod_id);

    /**
     * Sends one String body.
     */
    @POST("update_bill_payment.php")
    Call<String> update_bill_payment(@Body String base64);

    /**
     * Unlike its update counterpart, this carries cpfd_id.
     */
    @GET("insert_carpark_lumpsum_and_update_device.php")
    Call<String> insert_carpark_lumpsum(@Query("place_id") String place_id, @Query("money_rate") String money_rate,@Query("cpfd_id") String cpfd_id);

    /**
     * Same shape as insert_carpark_lumpsum.
     */
    @GET("insert_carpark_static_and_update_device.php")
    Call<String> insert_carpark_static(@Query("place_id") String place_id, @Query("money_rate") String money_rate,@Query("cpfd_id") String cpfd_id);

    /**
     * Five keys, ending with cpfd_id.
     */
    @GET("insert_carpark_static_lumpsum_and_update_device.php")
    Call<String> insert_carpark_static_lumpsum(@Query("place_id") String place_id, @Query("day_money_rate") String day_money_rate,@Query("hour_money_rate") String hour_money_rate,@Query("condition_hour_to_day") String condition_hour_to_day,@Query("cpfd_id") String cpfd_id);

    /**
     * Scoped by place_id. update_one_page sets the same value per user and device instead.
     */
    @GET("update_one_page_tb_place.php")
    Call<String> update_one_page_tb_place(@Query("one_page") String one_page, @Query("place_id") String place_id);

    /**
     * Identifies the device by user_id plus mac, as the next four setting methods do.
     */
    @GET("update_one_page.php")
    Call<String> update_one_page(@Query("one_page") String one_page, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Same user_id and mac pattern as update_one_page.
     */
    @GET("update_flash_on_off.php")
    Call<String> update_flash_on_off(@Query("flash_on_off") String flash_on_off, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * The setting value comes first, then user_id and mac.
     */
    @GET("update_crop_auto.php")
    Call<String> update_crop_auto(@Query("crop_auto") String crop_auto, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Same three-key pattern.
     */
    @GET("update_qrcode_scan.php")
    Call<String> update_qrcode_scan(@Query("qrcode_scan") String qrcode_scan, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Same three-key pattern.
     */
    @GET("update_rotate_view.php")
    Call<String> update_rotate_view(@Query("rotate_view") String rotate_view, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Keyed by user_id.
     */
    @GET("load_user_profile.php")
    Call<String> load_user_profile(@Query("user_id") String user_id);

    /**
     * Four keys. Text fields such as address are URL-encoded.
     */
    @GET("update_user_profile.php")
    Call<String> update_user_profile(@Query("user_id") String user_id, @Query("name_surname") String name_surname, @Query("phone_no") String phone_no, @Query("address") String address);

    /**
     * Keyed by iod_id.
     */
    @GET("update_cancel.php")
    Call<String> update_cancel(@Query("iod_id") String iod_id);

    /**
     * Insert takes place_id, name and time; the update below adds the row id csdch_id in front.
     */
    @GET("insert_carpark_standard_discount_coupon_hour_and_update_device.php")
    Call<String> insert_carpark_standard_discount_coupon_hour(@Query("place_id") String place_id,
                                                              @Query("name") String name,
                                                              @Query("time") String time);

    /**
     * The row id comes first, then place_id, name and time.
     */
    @GET("update_carpark_standard_discount_coupon_hour_and_update_device.php")
    Call<String> update_carpark_standard_discount_coupon_hour(@Query("csdch_id") String csdch_id,
                                                              @Query("place_id") String place_id,
                                                              @Query("name") String name,
                                                              @Query("time") String time);

    /**
     * Removes a coupon by row id within place_id.
     */
    @GET("delete_carpark_standard_discount_coupon_hour_and_update_device.php")
    Call<String> delete_carpark_standard_discount_coupon_hour(@Query("csdch_id") String csdch_id, @Query("place_id") String place_id);

    /**
     * Mirrors the hour-coupon insert, with money in place of time.
     */
    @GET("insert_carpark_standard_discount_coupon_money_and_update_device.php")
    Call<String> insert_carpark_standard_discount_coupon_money(@Query("place_id") String place_id,
                                                               @Query("name") String name,
                                                               @Query("money") String money);

    /**
     * The argument order is csdcm_id, place_id, name, money.
     */
    @GET("update_carpark_standard_discount_coupon_money_and_update_device.php")
    Call<String> update_carpark_standard_discount_coupon_money(@Query("csdcm_id") String csdcm_id,
                                                               @Query("place_id") String place_id,
                                                               @Query("name") String name,
                                                               @Query("money") String money);

    /**
     * Same pattern as delete_carpark_standard_discount_coupon_hour.
     */
    @GET("delete_carpark_standard_discount_coupon_money_and_update_device.php")
    Call<String> delete_carpark_standard_discount_coupon_money(@Query("csdcm_id") String csdcm_id, @Query("place_id") String place_id);

    /**
     * Sends two row ids and two order values side by side, plus place_id. All five go out exactly
     * as passed, so the caller decides which row gets which order value.
     */
    @GET("KB104_sort_carpark_standard_discount_coupon_hour.php")
    Call<String> sort_carpark_standard_discount_coupon_hour(@Query("csdch_id") String csdch_id,
                                                            @Query("csdch_id_b") String csdch_id_b,
                                                            @Query("order_show") String order_show,
                                                            @Query("order_show_b") String order_show_b,
                                                            @Query("place_id") String place_id);

    /**
     * Same five-key shape as the hour variant, using csdcm ids.
     */
    @GET("KB104_sort_carpark_standard_discount_coupon_money.php")
    Call<String> sort_carpark_standard_discount_coupon_money(@Query("csdcm_id") String csdcm_id,
                                                             @Query("csdcm_id_b") String csdcm_id_b,
                                                             @Query("order_show") String order_show,
                                                             @Query("order_show_b") String order_show_b,
                                                             @Query("place_id") String place_id);

    /**
     * The Java name and the path differ slightly; the path is what the server sees.
     */
    @GET("load_in_datetime_by_iod_id.php")
    Call<String> load_datetime_by_iod_id(@Query("iod_id") String iod_id);

    /**
     * Two keys, place_id and carpark_kb.
     */
    @GET("KB104_load_form_setting.php")
    Call<String> load_form_setting(
            @Query("place_id") String place_id,
            @Query("carpark_kb") String carpark_kb
    );

    /**
     * Five keys: two fepro ids, two order values and place_id.
     */
    @GET("sort_form_setting_and_update_device.php")
    Call<String> sort_form_setting(@Query("fepro_id") String fepro_id,
                                   @Query("fepro_id_b") String fepro_id_b,
                                   @Query("order") String order,
                                   @Query("order_b") String order_b,
                                   @Query("place_id") String place_id);

    /**
     * Like the sort methods above, but the key names for the order field are spelled
     * feild_order_bill on the wire.
     */
    @GET("kb_v1.0.2_sort_order_bill.php")
    Call<String> sort_order_bill(@Query("order_bill") String order_bill,
                                 @Query("order_bill_b") String order_bill_b,
                                 @Query("feild_order_bill") String feild_order_bill,
                                 @Query("feild_order_bill_b") String feild_order_bill_b,
                                 @Query("place_id") String place_id);

    /**
     * Keyed by fepro_id.
     */
    @GET("kb_v1.0.3_load_form_setting_detail.php")
    Call<String> load_form_setting_detail(
            @Query("fepro_id") String fepro_id
    );

    /**
     * The filter key is spelled fillter in the request.
     */
    @GET("kb_v1.0.2_load_form_setting_list_department.php")
    Call<String> load_form_setting_list_department(
            @Query("fepro_id") String fepro_id,
            @Query("fillter") String fillter
    );

    /**
     * Six keys, sent in the declared order: fepro_id, header, type, lock, keyboard_type, place_id.
     */
    @GET("update_form_and_update_device.php")
    Call<String> update_form(@Query("fepro_id") String fepro_id,
                             @Query("header") String header,
                             @Query("type") String type,
                             @Query("lock") String lock,
                             @Query("keyboard_type") String keyboard_type,
                             @Query("place_id") String place_id);

    /**
     * The argument order is enable_disable, fepro_id, place_id.
     */
    @GET("update_form_enable_and_update_device.php")
    Call<String> update_form_enable(@Query("enable_disable") String enable_disable,
                                    @Query("fepro_id") String fepro_id,
                                    @Query("place_id") String place_id);

    /**
     * Two keys, fepl_id and cal_type.
     */
    @GET("KB104_load_carpark_standard_cal.php")
    Call<String> load_carpark_standard_cal(@Query("fepl_id") String fepl_id,
                                           @Query("cal_type") String cal_type);

    /**
     * Keyed by fepl_id.
     */
    @GET("KB104_load_carpark_standard_cal_list_header.php")
    Call<String> load_carpark_standard_cal_list_header(@Query("fepl_id") String fepl_id);

    /**
     * Takes 61 String parameters: csc_id, hour1 to hour25, five calculation fields, fepl_id and
     * fepro_id, three sum_pay fields, delay1 to delay25 and place_id. Every parameter is a String,
     * so a misplaced argument still compiles and only shows up as wrong data on the server.
     */
    @GET("update_carpark_standard_cal_and_update_device.php")
    Call<String> update_carpark_standard_cal(@Query("csc_id") String csc_id,@Query("hour1") String hour1,@Query("hour2") String hour2,@Query("hour3") String hour3,
                                             @Query("hour4") String hour4,@Query("hour5") String hour5,@Query("hour6") String hour6,@Query("hour7") String hour7,
                                             @Query("hour8") String hour8,@Query("hour9") String hour9,@Query("hour10") String hour10,@Query("hour11") String hour11,
                                             @Query("hour12") String hour12,@Query("hour13") String hour13,@Query("hour14") String hour14,@Query("hour15") String hour15,
                                             @Query("hour16") String hour16,@Query("hour17") String hour17,@Query("hour18") String hour18,@Query("hour19") String hour19,
                                             @Query("hour20") String hour20,@Query("hour21") String hour21,@Query("hour22") String hour22,@Query("hour23") String hour23,
                                             @Query("hour24") String hour24,@Query("hour25") String hour25,@Query("hour25_on_off") String hour25_on_off,@Query("cal_type") String cal_type,
                                             @Query("cal_type_on_off") String cal_type_on_off,@Query("cal_type_name") String cal_type_name,@Query("fepl_id") String fepl_id,@Query("fepro_id") String fepro_id,@Query("sum_pay_on_off") String sum_pay_on_off,
                                             @Query("sum_pay_money") String sum_pay_money,@Query("sum_pay_type") String sum_pay_type,
                                             @Query("delay1") String delay1,@Query("delay2") String delay2,@Query("delay3") String delay3,
                                             @Query("delay4") String delay4,@Query("delay5") String delay5,@Query("delay6") String delay6,@Query("delay7") String delay7,
                                             @Query("delay8") String delay8,@Query("delay9") String delay9,@Query("delay10") String delay10,@Query("delay11") String delay11,
                                             @Query("delay12") String delay12,@Query("delay13") String delay13,@Query("delay14") String delay14,@Query("delay15") String delay15,
                                             @Query("delay16") String delay16,@Query("delay17") String delay17,@Query("delay18") String delay18,@Query("delay19") String delay19,
                                             @Query("delay20") String delay20,@Query("delay21") String delay21,@Query("delay22") String delay22,@Query("delay23") String delay23,
                                             @Query("delay24") String delay24,@Query("delay25") String delay25,@Query("place_id") String place_id);

    /**
     * Also 61 Strings, but the order differs from update_carpark_standard_cal: fepl_id, fepro_id
     * and fepl_item come first, and there is no csc_id. Code shared between the two calls must
     * reorder its arguments accordingly.
     */
    @GET("insert_carpark_standard_cal_and_update_device.php")
    Call<String> insert_carpark_standard_cal(@Query("fepl_id") String fepl_id,@Query("fepro_id") String fepro_id,@Query("fepl_item") String fepl_item,@Query("hour1") String hour1,@Query("hour2") String hour2,@Query("hour3") String hour3,
                                             @Query("hour4") String hour4,@Query("hour5") String hour5,@Query("hour6") String hour6,@Query("hour7") String hour7,
                                             @Query("hour8") String hour8,@Query("hour9") String hour9,@Query("hour10") String hour10,@Query("hour11") String hour11,
                                             @Query("hour12") String hour12,@Query("hour13") String hour13,@Query("hour14") String hour14,@Query("hour15") String hour15,
                                             @Query("hour16") String hour16,@Query("hour17") String hour17,@Query("hour18") String hour18,@Query("hour19") String hour19,
                                             @Query("hour20") String hour20,@Query("hour21") String hour21,@Query("hour22") String hour22,@Query("hour23") String hour23,
                                             @Query("hour24") String hour24,@Query("hour25") String hour25,@Query("hour25_on_off") String hour25_on_off,@Query("cal_type") String cal_type,
                                             @Query("cal_type_on_off") String cal_type_on_off,@Query("cal_type_name") String cal_type_name,@Query("sum_pay_on_off") String sum_pay_on_off,
                                             @Query("sum_pay_money") String sum_pay_money,@Query("sum_pay_type") String sum_pay_type,
                                             @Query("delay1") String delay1,@Query("delay2") String delay2,@Query("delay3") String delay3,
                                             @Query("delay4") String delay4,@Query("delay5") String delay5,@Query("delay6") String delay6,@Query("delay7") String delay7,
                                             @Query("delay8") String delay8,@Query("delay9") String delay9,@Query("delay10") String delay10,@Query("delay11") String delay11,
                                             @Query("delay12") String delay12,@Query("delay13") String delay13,@Query("delay14") String delay14,@Query("delay15") String delay15,
                                             @Query("delay16") String delay16,@Query("delay17") String delay17,@Query("delay18") String delay18,@Query("delay19") String delay19,
                                             @Query("delay20") String delay20,@Query("delay21") String delay21,@Query("delay22") String delay22,@Query("delay23") String delay23,
                                             @Query("delay24") String delay24,@Query("delay25") String delay25,@Query("place_id") String place_id);

    /**
     * Removes a calculation row by csc_id within place_id.
     */
    @GET("delete_carpark_standard_cal_and_update_device.php")
    Call<String> delete_carpark_standard_cal(@Query("csc_id") String csc_id,@Query("place_id") String place_id);

    @GET("load_carpark_onoff.php")
    Call<String> load_carpark_onoff(@Query("place_id") String place_id);

    /**
     * The argument order is place_id first, then the flag.
     */
    @GET("update_carpark_onoff.php")
    Call<String> update_carpark_onoff(@Query("place_id") String place_id,
                                      @Query("carpark_onoff") String carpark_onoff);

    /**
     * Like load_carpark_standard_discount_coupon_hour, this is keyed by place_id alone.
     */
    @GET("KB104_load_carpark_standard_discount_coupon_money.php")
    Call<String> load_carpark_standard_discount_coupon_money(@Query("place_id") String place_id);

    @GET("KB104_load_carpark_standard_discount_coupon_hour.php")
    Call<String> load_carpark_standard_discount_coupon_hour(@Query("place_id") String place_id);

    /**
     * Six keys, where device_mac and printer_mac identify the pairing and the two _show fields
     * carry display text.
     */
    @GET("add_device_print.php")
    Call<String> add_device_print(@Query("brand_name") String brand_name,
                                  @Query("model") String model,
                                  @Query("device_mac") String device_mac,
                                  @Query("printer_mac") String printer_mac,
                                  @Query("brand_name_show") String brand_name_show,
                                  @Query("model_show") String model_show);

    /**
     * Keyed by device_mac.
     */
    @GET("check_device_print_brand.php")
    Call<String> check_device_print_brand(@Query("device_mac") String device_mac);

    /**
     * Keyed by device_mac.
     */
    @GET("delete_device_print.php")
    Call<String> delete_device_print(@Query("device_mac") String device_mac);

    /**
     * Keyed by place_id.
     */
    @GET("load_config.php")
    Call<String> load_config(@Query("place_id") String place_id);

    @GET("load_keep.php")
    Call<String> load_keep(@Query("place_id") String place_id);

    /**
     * Keyed by keep_period, not by place, so the reply does not depend on the place.
     */
    @GET("load_package.php")
    Call<String> load_package(@Query("keep_period") String keep_period);

    /**
     * Sends one String body.
     */
    @POST("update_iod_keep_photo.php")
    Call<String> update_iod_keep_photo(@Body String base64);

    /**
     * Takes iod_id and the new slot_number.
     */
    @GET("update_slot_number.php")
    Call<String> update_slot_number(@Query("iod_id") String iod_id, @Query("slot_number") String slot_number);

    /**
     * Keyed by iod_id only.
     */
    @GET("update_iod_keep.php")
    Call<String> update_iod_keep(@Query("iod_id") String iod_id);

    /**
     * This and load_slot_number_next take only place_id and differ only in path.
     */
    @GET("load_slot_number.php")
    Call<String> load_slot_number(@Query("place_id") String place_id);

    @GET("load_slot_number_next.php")
    Call<String> load_slot_number_next(@Query("place_id") String place_id);

    /**
     * The header text comes first, then place_id; the header is URL-encoded.
     */
    @GET("update_slip_header.php")
    Call<String> update_slip_header(@Query("slip_header") String slip_header, @Query("place_id") String place_id);

    @GET("load_slip_header.php")
    Call<String> load_slip_header(@Query("place_id") String place_id);

    /**
     * Takes place_id and carpark_kb, like load_form_setting.
     */
    @GET("load_preview_bill.php")
    Call<String> load_preview_bill(@Query("place_id") String place_id, @Query("carpark_kb") String carpark_kb);

    @GET("load_noti_onoff.php")
    Call<String> load_noti_onoff(@Query("place_id") String place_id);

    /**
     * The argument order is place_id, then the flag.
     */
    @GET("update_noti_onoff.php")
    Call<String> update_noti_onoff(@Query("place_id") String place_id, @Query("noti_onoff") String noti_onoff);

    /**
     * The argument order is check first, then place_id, as in the next three methods.
     */
    @GET("update_device_name_print_on_off.php")
    Call<String> update_device_name_print_on_off(@Query("check") String check, @Query("place_id") String place_id);

    @GET("update_message.php")
    Call<String> update_message(@Query("check") String check, @Query("place_id") String place_id);

    @GET("update_qr_print_on_off.php")
    Call<String> update_qr_print_on_off(@Query("check") String check, @Query("place_id") String place_id);

    @GET("update_remark_on_off.php")
    Call<String> update_remark_on_off(@Query("check") String check, @Query("place_id") String place_id);

    /**
     * The argument order is place_id, then carpark_type.
     */
    @GET("update_carpark_type.php")
    Call<String> update_carpark_type(@Query("place_id") String place_id, @Query("carpark_type") String carpark_type);

    /**
     * Keyed by place_id.
     */
    @GET("KB105_load_extension.php")
    Call<String> load_extension(@Query("place_id") String place_id);

    /**
     * Deletes a profile by cpfd_id within place_id.
     */
    @GET("delete_carpark_profile_and_update_device.php")
    Call<String> delete_carpark_profile(@Query("cpfd_id") String cpfd_id, @Query("place_id") String place_id);

    /**
     * The name comes first, then place_id.
     */
    @GET("add_carpark_profile_and_update_device.php")
    Call<String> add_carpark_profile(@Query("carpark_profile_name") String carpark_profile_name, @Query("place_id") String place_id);

    /**
     * The argument order is profile_name, cpfd_id, place_id.
     */
    @GET("update_carpark_profile_name_and_update_device.php")
    Call<String> update_carpark_profile_name(@Query("profile_name") String profile_name,
                                             @Query("cpfd_id") String cpfd_id,
                                             @Query("place_id") String place_id);

    /**
     * Keyed by place_id.
     */
    @GET("load_list_carpark_profile_data_and_update_device.php")
    Call<String> load_list_carpark_profile_data(@Query("place_id") String place_id);

    /**
     * Profile settings are read by cpfd_id; the matching updates also send place_id.
     */
    @GET("new_load_carpark_type_from_profile.php")
    Call<String> load_carpark_type_from_profile(@Query("cpfd_id") String cpfd_id);

    /**
     * Three keys: cpfd_id, the value, place_id.
     */
    @GET("update_carpark_type_from_profile_and_update_device.php")
    Call<String> update_carpark_type_from_profile(@Query("cpfd_id") String cpfd_id,
                                                  @Query("carpark_type") String carpark_type,
                                                  @Query("place_id") String place_id);

    /**
     * Keyed by cpfd_id.
     */
    @GET("load_carpark_type_cal.php")
    Call<String> load_carpark_type_cal(@Query("cpfd_id") String cpfd_id);


    /**
     * Same three-key shape as update_carpark_type_from_profile.
     */
    @GET("update_carpark_type_cal_and_update_device.php")
    Call<String> update_carpark_type_cal(@Query("cpfd_id") String cpfd_id,
                                         @Query("carpark_type_cal") String carpark_type_cal,
                                         @Query("place_id") String place_id);

    /**
     * Keyed by cpfd_id.
     */
    @GET("load_carpark_time_unit.php")
    Call<String> load_carpark_time_unit(@Query("cpfd_id") String cpfd_id);

    /**
     * cpfd_id, the time unit value and place_id, in that order.
     */
    @GET("update_carpark_time_unit_and_update_device.php")
    Call<String> update_carpark_time_unit(@Query("cpfd_id") String cpfd_id,
                                          @Query("carpark_time_unit") String carpark_time_unit,
                                          @Query("place_id") String place_id);

    /**
     * Keyed by cpfd_id.
     */
    @GET("load_time_in.php")
    Call<String> load_time_in(@Query("cpfd_id") String cpfd_id);

    /**
     * Same three-key shape as the other per-profile updates.
     */
    @GET("update_carpark_time_in_and_update_device.php")
    Call<String> update_carpark_time_in(@Query("cpfd_id") String cpfd_id,
                                        @Query("time_in") String time_in,
                                        @Query("place_id") String place_id);

    /**
     * Keyed by cpfd_id.
     */
    @GET("load_time_in_on_off_090464.php")
    Call<String> load_time_in_on_off(@Query("cpfd_id") String cpfd_id);

    /**
     * The on/off flag sits between cpfd_id and place_id.
     */
    @GET("update_carpark_time_in_onoff_and_update_device.php")
    Call<String> update_carpark_time_in_onoff(@Query("cpfd_id") String cpfd_id,
                                              @Query("carpark_time_in_onoff") String carpark_time_in_onoff,
                                              @Query("place_id") String place_id);

    /**
     * Sets the vehicle type from fepro_id. The null variant below takes only place_id.
     */
    @GET("update_carpark_vehicle_type_and_update_device.php")
    Call<String> update_carpark_vehicle_type(@Query("place_id") String place_id, @Query("fepro_id") String fepro_id);

    /**
     * Keyed by place_id only.
     */
    @GET("update_carpark_vehicle_type_null_and_update_device.php")
    Call<String> update_carpark_vehicle_type_null(@Query("place_id") String place_id);

    /**
     * Sends cpsc_id and a sum value.
     */
    @GET("update_print_add.php")
    Call<String> update_print_add(@Query("cpsc_id") String cpsc_id, @Query("sum") String sum);

    /**
     * The remark text comes first, then place_id.
     */
    @GET("update_print_remark.php")
    Call<String> update_print_remark(@Query("print_remark") String print_remark, @Query("place_id") String place_id);


    /**
     * Keyed by place_id.
     */
    @GET("update_clock_alarm_status.php")
    Call<String> update_clock_alarm_status(@Query("place_id") String place_id);

    /**
     * Keyed by place_id.
     */
    @GET("create_form_event_place_list.php")
    Call<String> create_form_event_place_list(@Query("place_id") String place_id);

    /**
     * This and the next three list methods each take place_id then cpfd_id and differ only in
     * path.
     */
    @GET("load_list_carpark_dynamic.php")
    Call<String> load_list_carpark_dynamic(@Query("place_id") String place_id, @Query("cpfd_id") String cpfd_id);

    @GET("load_list_carpark_lumpsum.php")
    Call<String> load_list_carpark_lumpsum(@Query("place_id") String place_id, @Query("cpfd_id") String cpfd_id);

    @GET("load_list_carpark_static.php")
    Call<String> load_list_carpark_static(@Query("place_id") String place_id, @Query("cpfd_id") String cpfd_id);

    @GET("load_list_carpark_static_lumpsum.php")
    Call<String> load_list_carpark_static_lumpsum(@Query("place_id") String place_id, @Query("cpfd_id") String cpfd_id);

    /**
     * Four keys, including the fillter spelling.
     */
    @GET("add_form_event_place_list_and_update_device.php")
    Call<String> add_form_event_place_list(@Query("item") String item,
                                           @Query("fepro_id") String fepro_id,
                                           @Query("fillter") String fillter,
                                           @Query("place_id") String place_id);

    /**
     * Same five-key shape as sort_form_setting, using fepl ids.
     */
    @GET("sort_form_event_place_list_and_update_device.php")
    Call<String> sort_form_event_place_list(@Query("fepl_id") String fepl_id,
                                            @Query("fepl_id_b") String fepl_id_b,
                                            @Query("order") String order,
                                            @Query("order_b") String order_b,
                                            @Query("place_id") String place_id);

    /**
     * Four keys: product name, user_id, mac and cam_out.
     */
    @GET("kb_v1.0.2_update_cam_out_product_name.php")
    Call<String> update_cam_out_product_name(@Query("cam_out_product_name") String cam_out_product_name,
                                             @Query("user_id") String user_id,
                                             @Query("mac") String mac,
                                             @Query("cam_out") String cam_out);

    /**
     * Value first, then user_id and mac.
     */
    @GET("update_cam_out.php")
    Call<String> update_cam_out(@Query("cam_out") String cam_out,
                                @Query("user_id") String user_id,
                                @Query("mac") String mac);

    /**
     * Same pattern as update_cam_out.
     */
    @GET("update_cam_form.php")
    Call<String> update_cam_form(@Query("cam_form") String cam_form,
                                 @Query("user_id") String user_id,
                                 @Query("mac") String mac);

    /**
     * The argument order is check, then place_id.
     */
    @GET("kb_v1.0.2_update_camera_out.php")
    Call<String> update_camera_out(@Query("check") String check, @Query("place_id") String place_id);

    /**
     * Mirrors update_cam_out_product_name, for the id card camera.
     */
    @GET("kb_v1.0.2_update_id_card_camera_product_name.php")
    Call<String> update_id_card_camera_product_name(@Query("id_card_camera_product_name") String id_card_camera_product_name,
                                                    @Query("user_id") String user_id,
                                                    @Query("mac") String mac,
                                                    @Query("id_card_camera") String id_card_camera);

    /**
     * Same three-key pattern.
     */
    @GET("update_id_card_camera.php")
    Call<String> update_id_card_camera(@Query("id_card_camera") String id_card_camera,
                                       @Query("user_id") String user_id,
                                       @Query("mac") String mac);


    /**
     * Keyed by fepro_id.
     */
    @GET("delete_form_camera.php")
    Call<String> delete_form_camera(@Query("fepro_id") String fepro_id);

    /**
     * Six keys: fepro_id, camera product name, cam_form, user_id, mac, place_id.
     */
    @GET("home_setting_add_cam_form_and_update_device.php")
    Call<String> home_setting_add_cam_form(@Query("fepro_id") String fepro_id,
                                           @Query("cam_product_name") String cam_product_name,
                                           @Query("cam_form") String cam_form,
                                           @Query("user_id") String user_id,
                                           @Query("mac") String mac,
                                           @Query("place_id") String place_id);

    /**
     * Keyed by place_id.
     */
    @GET("update_carpark_shift_cut.php")
    Call<String> update_carpark_shift_cut(@Query("place_id") String place_id);


    /**
     * This and the other sign-item methods below are scoped by place_id.
     */
    @GET("_kb_v1.0.2_load_visitor_sign_item.php")
    Call<String> load_visitor_sign_item(@Query("place_id") String place_id);

    /**
     * Takes place_id, then the item text.
     */
    @GET("_kb_v1.0.2_update_visitor_sign_item.php")
    Call<String> update_visitor_sign_item(@Query("place_id") String place_id, @Query("visitor_sign_item") String visitor_sign_item);

    /**
     * The argument order is check, then place_id.
     */
    @GET("kb_v1.0.2_update_visitor_sign_on_off.php")
    Call<String> update_visitor_sign_on_off(@Query("check") String check, @Query("place_id") String place_id);

    /**
     * Keyed by place_id.
     */
    @GET("_kb_v1.0.2_load_guard_sign_item.php")
    Call<String> load_guard_sign_item(@Query("place_id") String place_id);

    /**
     * Takes place_id, then the item text.
     */
    @GET("_kb_v1.0.2_update_guard_sign_item.php")
    Call<String> update_guard_sign_item(@Query("place_id") String place_id, @Query("guard_sign_item") String guard_sign_item);

    /**
     * The argument order is check, then place_id.
     */
    @GET("kb_v1.0.2_update_guard_sign_on_off.php")
    Call<String> update_guard_sign_on_off(@Query("check") String check, @Query("place_id") String place_id);

    /**
     * Keyed by place_id.
     */
    @GET("_kb_v1.0.2_load_sign_stamp.php")
    Call<String> load_sign_stamp(@Query("place_id") String place_id);

    /**
     * Three keys: place_id, sign_stamp, sign_host_item.
     */
    @GET("_kb_v1.0.2_update_sign_stamp.php")
    Call<String> update_sign_stamp(@Query("place_id") String place_id,
                                   @Query("sign_stamp") String sign_stamp,
                                   @Query("sign_host_item") String sign_host_item);

    /**
     * This and the next three methods each send one String body to their own path.
     */
    @POST("upload_quadetix_in_image.php")
    Call<String> upload_quadetix_in_form_pic(@Body String base64);

    @POST("update_out_carpark_imageout.php")
    Call<String> update_out_carpark_imageout(@Body String base64);

    @POST("insert_form_event_place.php")
    Call<String> insert_form_event_place(@Body String base64);

    @POST("KB105_upload_quadetix_in_form_txt.php")
    Call<String> upload_quadetix_in_form_txt(@Body String base64);


    /**
     * Keyed by place_id.
     */
    @GET("kb_v1.0.2_load_department.php")
    Call<String> load_department(@Query("place_id") String place_id);

    /**
     * Three keys: department_name, fepro_id, place_id.
     */
    @GET("add_form_event_place_list_department_and_update_device.php")
    Call<String> add_form_event_place_list_department(@Query("department_name") String department_name,
                                                      @Query("fepro_id") String fepro_id,
                                                      @Query("place_id") String place_id);

    /**
     * Sends both the new and the old department name along with dept_id, so the caller must keep
     * the old name.
     */
    @GET("update_form_event_place_list_department_and_update_device.php")
    Call<String> update_form_event_place_list_department(@Query("dept_id") String dept_id,
                                                         @Query("department_name") String department_name,
                                                         @Query("old_department_name") String old_department_name,
                                                         @Query("fepro_id") String fepro_id,
                                                         @Query("place_id") String place_id);

    /**
     * Three keys: data_in, fepro_id, place_id.
     */
    @GET("add_form_event_place_list_company_and_update_device.php")
    Call<String> add_form_event_place_list_company(@Query("data_in") String data_in,
                                                   @Query("fepro_id") String fepro_id,
                                                   @Query("place_id") String place_id);

    /**
     * The argument order is company_id, place_id, data_in, fepro_id, unlike the add method.
     */
    @GET("update_form_event_place_list_company_and_update_device.php")
    Call<String> update_form_event_place_list_company(@Query("company_id") String company_id,
                                                      @Query("place_id") String place_id,
                                                      @Query("data_in") String data_in,
                                                      @Query("fepro_id") String fepro_id);

    /**
     * Keyed by company_id within place_id.
     */
    @GET("delete_form_event_place_list_company_and_update_device.php")
    Call<String> delete_form_event_place_list_company(@Query("company_id") String company_id,
                                                      @Query("place_id") String place_id);

    /**
     * Four keys, including the fillter spelling.
     */
    @GET("delete_form_event_place_list_department_and_update_device.php")
    Call<String> delete_form_event_place_list_department(@Query("dept_id") String dept_id,
                                                         @Query("fepro_id") String fepro_id,
                                                         @Query("fillter") String fillter,
                                                         @Query("place_id") String place_id);

    /**
     * Same five-key shape as the other sort methods, using dept ids.
     */
    @GET("sort_form_event_place_list_department_and_update_device.php")
    Call<String> sort_form_event_place_list_department(@Query("dept_id") String dept_id,
                                                       @Query("dept_id_b") String dept_id_b,
                                                       @Query("order") String order,
                                                       @Query("order_b") String order_b,
                                                       @Query("place_id") String place_id);

    /**
     * Sends one String body.
     */
    @POST("TEST_insert_temp2_170264.php")
    Call<String> insert_temp2(@Body String base64);

    /**
     * Sends one String body.
     */
    @POST("upload_quadetix_in_read_card.php")
    Call<String> upload_quadetix_in(@Body String base64);

    /**
     * Four keys: code, iod_id, offline_iod_id, place_id. A null id omits its key.
     */
    @GET("KB104_search_system_code.php")
    Call<String> search_system_code(@Query("code") String code,
                                    @Query("iod_id") String iod_id,
                                    @Query("offline_iod_id") String offline_iod_id,
                                    @Query("place_id") String place_id);

    /**
     * The argument order is check, then place_id.
     */
    @GET("KB105_update_out_remark_on_off.php")
    Call<String> update_out_remark_on_off(@Query("check") String check, @Query("place_id") String place_id);

    /**
     * Same shape as update_out_remark_on_off.
     */
    @GET("KB105_update_sos_on_off.php")
    Call<String> update_sos_on_off(@Query("check") String check, @Query("place_id") String place_id);

    /**
     * Five keys, in the order user_id, place_id, place_name, in_datetime, email.
     */
    @GET("send_mail_excel.php")
    Call<String> send_mail_excel(@Query("user_id") String user_id,
                                 @Query("place_id") String place_id,
                                 @Query("place_name") String place_name,
                                 @Query("in_datetime") String in_datetime,
                                 @Query("email") String email);

    /**
     * The out_date_time argument goes out under the upper-case key OUT_DATE_TIME, and query keys
     * are case-sensitive.
     */
    @GET("KB105_update_out_datetime_slot.php")
    Call<String> update_out_datetime_slot(@Query("iod_id") String iod_id,
                                          @Query("OUT_DATE_TIME") String out_date_time,
                                          @Query("status") String status,
                                          @Query("place_id") String place_id,
                                          @Query("out_remark") String out_remark);

    /**
     * Nineteen String keys, sent in the declared order, so every argument must line up by
     * position. One key is spelled carpark_standrad_coupon on the wire.
     */
    @GET("KB105_update_out_carpark.php")
    Call<String> update_out_carpark(@Query("place_id") String place_id,
                                    @Query("iod_id") String iod_id,
                                    @Query("in_datetime") String in_datetime,
                                    @Query("out_datetime") String out_datetime,
                                    @Query("time") String time,
                                    @Query("free") String free,
                                    @Query("time_using") String time_using,
                                    @Query("hour_text") String hour_text,
                                    @Query("cal_money") String cal_money,
                                    @Query("pay") String pay,
                                    @Query("discount") String discount,
                                    @Query("carpark_type") String carpark_type,
                                    @Query("carpark_profile_name") String carpark_profile_name,
                                    @Query("status") String status,
                                    @Query("carpark_standard_cal_type") String carpark_standard_cal_type,
                                    @Query("carpark_standard_card_lost") String carpark_standard_card_lost,
                                    @Query("carpark_standrad_coupon") String carpark_standrad_coupon,
                                    @Query("carpark_standard_free") String carpark_standard_free,
                                    @Query("out_remark") String out_remark);

    /**
     * Has the same five keys and order as update_out_datetime_slot, but a different path.
     */
    @GET("KB105_update_out_datetime.php")
    Call<String> update_out_datetime(@Query("iod_id") String iod_id,
                                     @Query("OUT_DATE_TIME") String out_date_time,
                                     @Query("status") String status,
                                     @Query("place_id") String place_id,
                                     @Query("out_remark") String out_remark);

    /**
     * Sends one String body.
     */
    @POST("KB105_insert_temp_out.php")
    Call<String> insert_temp_out(@Body String base64);

    /**
     * Two keys, place_id and type.
     */
    @GET("1.4.1_load_list_inout.php")
    Call<String> load_list_inout(@Query("place_id") String place_id, @Query("type") String type);

    /**
     * Keyed by place_id.
     */
    @GET("load_one_page.php")
    Call<String> load_one_page(@Query("place_id") String place_id);

    /**
     * Keyed by place_id.
     */
    @GET("_kb_v1.0.2_load_user_staff.php")
    Call<String> load_user_staff(@Query("place_id") String place_id);

    /**
     * Five keys, all sent as URL query values.
     */
    @GET("_kb_v1.0.2_insert_user_staff.php")
    Call<String> insert_user_staff(@Query("place_id") String place_id,
                                   @Query("name") String name,
                                   @Query("username") String username,
                                   @Query("password") String password,
                                   @Query("role") String role);

    /**
     * Keyed by staff_id rather than place_id, with the other four fields as in insert_user_staff.
     */
    @GET("_kb_v1.0.2_update_user_staff.php")
    Call<String> update_user_staff(@Query("staff_id") String staff_id,
                                   @Query("name") String name,
                                   @Query("username") String username,
                                   @Query("password") String password,
                                   @Query("role") String role);

    /**
     * Keyed by staff_id.
     */
    @GET("_kb_v1.0.2_delete_user_staff.php")
    Call<String> delete_user_staff(@Query("staff_id") String staff_id);

    /**
     * Value first, then user_id and mac, like the other per-device settings.
     */
    @GET("update_id_card_reader_name.php")
    Call<String> update_id_card_reader_name(@Query("id_card_reader_name") String id_card_reader_name, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Same three-key pattern.
     */
    @GET("update_id_card_reader_on_off.php")
    Call<String> update_id_card_reader_on_off(@Query("id_card_reader_on_off") String id_card_reader_on_off, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * Same three-key pattern.
     */
    @GET("update_read_card.php")
    Call<String> update_read_card(@Query("read_card") String read_card, @Query("user_id") String user_id, @Query("mac") String mac);

    /**
     * The argument order is param, place_id, check, lost_money.
     */
    @GET("update_carpark_standard_config_and_update_device.php")
    Call<String> update_carpark_standard_config(@Query("param") String param,@Query("place_id") String place_id
                                                ,@Query("check") String check,@Query("lost_money") String lost_money);

    /**
     * Keyed by place_id.
     */
    @GET("load_clock.php")
    Call<String> load_clock(@Query("place_id") String place_id);

    /**
     * Three keys: place_id, the alarm group and the alarm time.
     */
    @GET("update_clock.php")
    Call<String> update_clock(@Query("place_id") String place_id,@Query("clock_alarm_group") String clock_alarm_group,@Query("clock_alarm_time") String clock_alarm_time);
}
