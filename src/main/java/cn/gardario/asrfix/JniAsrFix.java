/*
 * Wraps the asrfix native library, which is loaded in the static initialiser. Calls report success
 * or failure as int codes, whose named values are listed in StatusCode. The recognition methods
 * take no handle argument and run from initialise through start, recognize and stop to result. The
 * grammar and user-data compiler methods instead work on a long handle. Two Java helpers at the
 * end read utterance timing through the generic int option getter.
 */
package cn.gardario.asrfix;

public class JniAsrFix {

    static{
        System.loadLibrary("asrfix");
    }

    /**
     * Offers two ways to initialise the engine: from directories on disk, or from byte arrays
     * already in memory that hold the resource and user data.
     */
    public native int UalOFAInitialize(String iniFileDir, String asrResFileDir);
    public native int UalOFAInitializeFromBuffer(byte[] asrRes, byte[] userData);
    public native int UalOFAStart(String grammarType,int timeOut);
    public native int UalOFARecognize(byte[] data,int size);
    public native int UalOFAStop();
    public native void UalOFARelease();
    public native int UalOFAReset();
    public native int UalOFASetOptionInt(int option, int value);
    public native int UalOFAGetOptionInt(int option);
    public native int UalOFAIsEngineIdle();
    /**
     * Is static, so callers can reach it without creating an instance, once class initialisation
     * has loaded the library.
     */
    public static native String UalOFAGetVersion();
    public native int UalOFALoadGrammarStr(String grammarStr);
    public native int UalOFAUnLoadGrammar(String grammarType);
    public native int UalOFAReLoadGrammar(String grammarType);
    public native int UalOFACheckWavEnd();
    public native long UalOFAGetVadState();
    public native int UalOFAUalStdSetEnv();
    public native int UalOFACancel();
    public native int UalOFASetLPActiveNet(int Mode);
    public native void UalOFAGetLPTrackInfo(int Mode);
    public native int UalOFAGetAMID(int Mode);
    public native int UalOFAGetEncryptionScheme();
    /**
     * Returns a long handle rather than a status code. The compile, load and compiler-option
     * methods take that handle as their first argument, and UalOFAReleaseUserDataCompiler receives
     * it last.
     */
    public native long UalOFAInitializeUserDataCompiler(String fileName);
    public native int UalOFALoadCompiledJsgf(long handle, String dataFilePath);
    public native int UalOFACompileUserData(long handle,String oriData, String grammarName,String outputPath);
    public native int UalOFACompileGrammar(long handle,String grammar, String jsgfFileDir,String jsgfFileName);
    public native int UalOFAPartialCompileUserData(long handle,String iniesPath,String jsgfPath,String grammarPath,String oriVocPath,String oriJsgfPath);
    public native int UalOFACompileDynamicUserData(long handle, String vocabContent,String tag);
    public native void UalOFAReleaseUserDataCompiler(long handle);
    public native String UalOFAGetResult();
    public native int UalOFASetEnv(String asw);

    public native String UalOFAGetOptionString(int option);
    public native int UalOFAGrammarCompilerSetOptionInt(long handle, int option, int value);
    public native String UalOFAGrammarCompilerGetOptionString(long handle, int option);
    public native int UalOFAGetEngineType();
    public native int UalOFACompileUserSpecificPronun(long handle, String userSpecificPronunPath, String grammarName);
    /**
     *
     * @return utterance start time.
     */
    public int getUtteranceStartTime(){
        // Passes option id 101 to UalOFAGetOptionInt and returns the raw int with no check or
        // conversion.
        return UalOFAGetOptionInt(101);
    }

    /**
     *
     * @return utterance end time.
     */
    public int getUtteranceEndTime(){
        // Takes the same path as getUtteranceStartTime, but with option id 102.
        return UalOFAGetOptionInt(102);
    }
}
