/*
 * Serves as the output argument of Vpr.stopSession, a mutable record of mode, per-operation
 * results, the enroll ivector, the Znorm parameters and a score. Getters and setters pass values
 * and array references straight through.
 */
package cn.altemex.vpr.lib;

public class VPRResult {
    /*current mode; */
    public int mode;

    /*enroll result*/
    public int enroll_result = 1;

    /*verification result*/
    public int verification_result = 1;

    /*identification result*/
    public int identification_result;

    /*current enroll ivector, 512 floats*/
    public float[] enroll_ivector;

    /*current Znorm params, 2 floats*/
    public float[] znorm_param;

    /*score*/
    public float score;

    /**
     * Presets mode and identification_result to -1 and score to -100, while enroll_result and
     * verification_result start at 1 from their initialisers. Allocates 512 and 2 floats to match
     * the sizes in the field comments. Setters later replace these arrays without checking their
     * length, so a caller can install an array of any size.
     */
    public VPRResult() {
        super();
        mode = -1;
        identification_result = -1;
        enroll_ivector = new float[512];
        znorm_param = new float[2];
        score = -100;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getEnroll_result() {
        return enroll_result;
    }

    public void setEnroll_result(int enroll_result) {
        this.enroll_result = enroll_result;
    }

    public int getVerification_result() {
        return verification_result;
    }

    public void setVerification_result(int verification_result) {
        this.verification_result = verification_result;
    }

    public int getIdentification_result() {
        return identification_result;
    }

    public void setIdentification_result(int identification_result) {
        this.identification_result = identification_result;
    }

    public float[] getEnroll_ivector() {
        return enroll_ivector;
    }

    public void setEnroll_ivector(float[] enroll_ivector) {
        this.enroll_ivector = enroll_ivector;
    }

    public float[] getZnorm_param() {
        return znorm_param;
    }

    public void setZnorm_param(float[] znorm_param) {
        this.znorm_param = znorm_param;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
