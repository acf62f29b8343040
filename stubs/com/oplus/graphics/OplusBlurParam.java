// Stand-in for the vendor framework's blur material parameters (com.oplus.graphics.OplusBlurParam).
package com.oplus.graphics;

public class OplusBlurParam {
    public int blurType;
    public int materialType;
    public float[] color;
    public float[] mixColor;
    public float smoothCornerWeight;

    public void setBlurType(int type) {
        blurType = type;
    }

    public void setMaterialParams(int type, float[] color, float[] mixColor) {
        materialType = type;
        this.color = color;
        this.mixColor = mixColor;
    }

    public void setSmoothCornerWeight(float weight) {
        smoothCornerWeight = weight;
    }
}
