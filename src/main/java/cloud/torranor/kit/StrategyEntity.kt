/*
 * Holds the kit service strategy as mutable fields with defaults: a 30-minute (1,800,000 ms)
 * dispatch interval, a 2-hour (7,200,000 ms) valid fetch period, at most 100 products per request,
 * and strategy mode 1.
 */
package cloud.torranor.kit

/**
 * kit服务策略实体
 */
class StrategyEntity {
    //请求分发间隔 毫秒单位
    var sdkInterval: Long = (1000 * 60 * 30).toLong()

    //请求分发策略类型
    var strategyMode: Int = 1

    //kit 支持地SDK最小版本
    var minSdkVersion: Long = 0

    //kit代码最小版本号
    var minKitVersion: Long = 2011900

    //服务器有效配置拉取时间，默认2小时
    var validReqPeriod: Long = (2 * 60 * 60 * 1000).toLong()

    //客户端支持的最大请求产品个数
    var maxReqProduct: Long = 100

    var forceKitIfKit: Boolean = false

    //退避时间
    var backoff: Long = 2 * 60

    /**
     * The printed labels are fixed text, so minSdkVersion shows as minSDKVersion.
     */
    override fun toString(): String {
        return "StrategyEntity(sdkInterval=" + sdkInterval + ", " +
                "strategyMode=" + strategyMode + ", minSDKVersion=" + minSdkVersion + ", " +
                "minKitVersion=" + minKitVersion + "," +
                "validReqPeriod=" + validReqPeriod + ", " +
                "maxReqProduct=" + maxReqProduct + ", " +
                "forceKitIfKit=" + forceKitIfKit + ", " +
                "backoff=" + backoff + ")"
    }
}
