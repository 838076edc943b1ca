package cn.v5.peiwan.bug;

import java.util.Map;

import me.torrenor.mobilecg.net.protocol.BaseResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * 日志上传HTTP接口定义类
 */
public interface IBugReportNetClient {
    /**
     * 上传日志
     *
     * @return 上传结果
     */
    @Multipart
    @POST("/upload_bug")
    Call<BaseResult> uploadLog(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

}
