/*
 * Names the int codes the ASR engine returns, grouped in a holder class whose private constructor
 * prevents instantiation. The documented errors are all negative (-1, -8, -9), while 0, 1, 2 and
 * 10 are documented as successful completions. Code 11 carries no description.
 */
package cn.gardario.asrfix;

public class StatusCode {
    private StatusCode(){}

    /**
     * asr引擎返回错误：授权失败
     */
    public static final int ASR_AUTHORIZE_ERROR = -8;

    /**
     * asr引擎返回错误：操作顺序错误
     */
    public static final int ASR_RECOGNIZER_WRONG_OPS = -9;

    /**
     * asr引擎返回错误：内部错误
     */
    public static final int ASR_FATAL_ERROR = -1;

    /**
     * asr引擎返回正确信息：正确完成，但是未能识别出有效结果(process状态)
     */
    public static final int ASR_RECOGNIZER_NO_RESULT = 1;

    /**
     * asr引擎返回正确信息：正确完成，获得最终结果
     */
    public static final int ASR_RECOGNIZER_LAST_RESULT = 2;

    /**
     * asr引擎返回正确信息：正确完成
     */
    public static final int ASR_RECOGNIZER_OK = 0;

    /**
     * asr引擎返回正确信息：正确完成，获得识别结果（process状态）
     */
    public static final int ASR_RECOGNIZER_QUICK_RESULT = 10;

    public static final int ASR_RECOGNIZER_QUICK_RESULT2 = 11;

}
