package app.model2

/**
 * filePath 路径
 * openTime 打开时间
 */
data class OpenTimeBean(
    var filePath: String = "",
    var openTime: Long = 0,
    var createTime: Long = 0
)
