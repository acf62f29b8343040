/*
 * Holds a panel type, view x/y position and rotation; type and rotation may be null.
 */
package app.model2

data class PanelCoordinateBean(

    /**
     * 面板类型
     */
    var panelType: Int? = null,

    /**
     * 视图x
     */
    var x: Int = 0,

    /**
     * 视图y
     */
    var y: Int = 0,

    /**
     * 旋转角度
     */
    var rotation: Int? = null
){
    companion object
}
