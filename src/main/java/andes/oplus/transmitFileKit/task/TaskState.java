package andes.oplus.transmitFileKit.task;

/**
 * 任务状态
 *
 */
public enum TaskState {
    /**
     * UploadTask.resume picks its restart step from whichever of these states the task stopped in.
     */
    NEW,                    //上传任务初始化
    UPLOAD_BEGIN,           //初始化完毕，准备通知trs
    OCS_UPLOAD_BEGIN,       //收到uploadBegin，准备去拿上传token
    GET_STS_INFO,           //收到上传token，准备上传，准备通知ocs
    OCS_UPLOADING,          //通知ocs上传中，正在上传
    OCS_UPLOAD_FINISH,      //上传完毕
    OCS_THUMB_DOWNLOADING,  //请求缩略图中
    OCS_THUMB_DOWNLOAD_FINISH,//请求缩略图结果回来了

    UPLOAD_FINISH,          //上传成功完毕
    OCS_DOWNLOAD_BEGIN,        //开始下载了，请求下载token
    OCS_DOWNLOADING,        //正在下载
    OCS_DOWNLOAD_FINISH    //下载完成
}
