/*
 * Holds the input handed to Vpr.startSession as a plain mutable record, with public fields and
 * matching getters and setters. The defaults describe one 512-float ivector and two Znorm
 * parameters. The arrays are stored and returned by reference, so edits a caller makes after
 * passing them in are visible through this object.
 */
package cn.altemex.vpr.lib;

public class InstanceInput {
    /*current mode*/
    public int mode = 1;
    /*current enroll amount*/
    public int ivector_amount = 1;
    /*ivector dimension*/
    public int ivector_dim = 512;
    /*Znorm param dimension*/
    public int param_dim = 2;
    /*ivectors*/
    public float[] ivector = new float[512];
    /*Znorm params*/
    public float[] znorm_param = new float[2];

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getIvector_amount() {
        return ivector_amount;
    }

    public void setIvector_amount(int ivector_amount) {
        this.ivector_amount = ivector_amount;
    }

    public int getIvector_dim() {
        return ivector_dim;
    }

    public void setIvector_dim(int ivector_dim) {
        this.ivector_dim = ivector_dim;
    }

    public int getParam_dim() {
        return param_dim;
    }

    public void setParam_dim(int param_dim) {
        this.param_dim = param_dim;
    }

    public float[] getIvector() {
        return ivector;
    }

    public void setIvector(float[] ivector) {
        this.ivector = ivector;
    }

    public float[] getZnorm_param() {
        return znorm_param;
    }

    public void setZnorm_param(float[] znorm_param) {
        this.znorm_param = znorm_param;
    }
}
