/*
 * Declares the Retrofit calls to a cloud file-transfer service, each returning a Call that wraps
 * the reply in an ApiResponse with a typed payload. Space, file info, file URL, delete and share
 * URL are POSTs whose full address is passed per call through @Url with a prepared request body.
 * STS info, group creation and finishing, and file listing are GETs on fixed paths whose
 * parameters come from the query map.
 */
package app.cloud;

import andes.oplus.transmitFileKit.util.http.data.DeleteData;
import andes.oplus.transmitFileKit.util.http.data.FileData;
import andes.oplus.transmitFileKit.util.http.data.FileListData;
import andes.oplus.transmitFileKit.util.http.data.SpaceData;
import andes.oplus.transmitFileKit.util.http.data.StsData;
import andes.oplus.transmitFileKit.util.http.response.ApiResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CloudTurnApi {
    /**
     * The relative or absolute address in url replaces the fixed path, so the caller chooses the
     * endpoint for each request.
     */
    @POST
    Call<ApiResponse<SpaceData>> getSpace(@Url String url, @Body RequestBody body);

    @POST
    Call<ApiResponse<FileData>> getFileInfo(@Url String url, @Body RequestBody body);

    @POST
    Call<ApiResponse<String>> getFileUrl(@Url String url, @Body RequestBody body);

    @POST
    Call<ApiResponse<DeleteData>> deleteFile(@Url String url, @Body RequestBody body);


    /**
     * Each map entry becomes one query parameter of the GET request.
     */
    @GET("/cloudTurn/api/v1/getStsInfo")
    Call<ApiResponse<StsData>> getStsInfo(@QueryMap Map<String,Object> jsonParams);

    @GET("/cloudTurn/api/v1/createGroup")
    Call<ApiResponse<String>> createGroup(@QueryMap Map<String,Object> jsonParams);

    @GET("/cloudTurn/api/v1/finishGroup")
    Call<ApiResponse<Boolean>> finishGroup(@QueryMap Map<String,Object> jsonParams);

    @GET("/cloudTurn/api/v1/fileList")
    Call<ApiResponse<FileListData>> getFileList(@QueryMap Map<String,Object> jsonParams);

    @POST
    Call<ApiResponse<String>> getShareUrl(@Url String url, @Body RequestBody body);


}
