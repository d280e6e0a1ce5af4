/*
 * Exposes two constant strings for TTS output from a class that cannot be instantiated. getEncode
 * returns the encoding unchanged. getAudioFormat prefixes the file type with "audio/", which
 * yields "audio/x-wav".
 */
package cn.gardario.tts;

public class TtsAudioFormat {

    /**
     * TTS合成音频格式编码
     */
    public static  final String AUDIO_FORMAT_ENCODE = "opus";

    /**
     * TTS合成音频文件类型
     */
    public static final String AUDIO_FORMAT_WAV = "x-wav";

    /**
     * 私有构造方法
     */
    private TtsAudioFormat(){}

    /**
     * 获取音频文件编码
     * @return TTS音频文件编码
     */
    public static String getEncode(){
        return AUDIO_FORMAT_ENCODE;
    }

    /**
     * 获取音频文件类型
     * @return TTS音频文件类型
     */
    public static String getAudioFormat(){
        return "audio/"+ AUDIO_FORMAT_WAV;
    }

}
