/*
 * Retrofit multipart uploads in two forms: blocks tagged by an x-transaction-id header with extra
 * parts from a map, and whole files sent with an uploadType part.
 */
package me.torrenor.mobilecg.net.client;

import java.util.Map;

import me.torrenor.mobilecg.net.protocol.BlockUploadResult;
import me.torrenor.mobilecg.net.protocol.UploadFileResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface CGUploadFileClient {
    @Multipart
    @POST("/api/file/multipart/upload")
    Call<BlockUploadResult> uploadBlockFile(@Header("x-transaction-id") String transaction_id, @PartMap Map<String, RequestBody> requestParams, @Part MultipartBody.Part filePart);

    /**
     * uploadType becomes a part named from the annotation, and Retrofit adds parts in parameter
     * order, so it precedes the file part.
     */
    @Multipart
    @POST("/api/file/upload")
    Call<UploadFileResult> uploadFile(@Part("uploadType") RequestBody uploadType, @Part MultipartBody.Part file);
}
