/*
 * Wraps a native voice-print library behind an Android-facing engine that enrolls, identifies and
 * verifies speakers from raw audio bytes. init copies the bundled "vpr" assets into app storage,
 * rewrites the two XML configs so bare model file names become absolute paths, then creates a base
 * handle and a session handle on top of it; everything else needs a nonzero session handle.
 * Enrollment is a three-step sequence (startRegister, one or more register calls, stopRegister),
 * while identifyUser and checkUser each run a whole instance in one call. All three flows share
 * the single instanceHandle field, and saved voice vectors live in a VprRegisterList backed by the
 * "vprdata" folder.
 */
package cn.altemex.vpr;

import android.content.Context;
import android.text.TextUtils;

import cn.altemex.vpr.lib.InstanceInput;
import cn.altemex.vpr.lib.VPRResult;
import cn.altemex.vpr.lib.Vpr;

import com.altemex.file.FileUtils;
import com.altemex.sdk.utils.AssetsUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.File;
import java.util.List;

public class AltemexVprEngine {
    private static final String TAG = "AltemexVprEngine";
    /**
     * Directory (with trailing separator) that the "vpr" asset folder is copied into and that
     * replaceXml scans.
     */
    private String path;
    /**
     * Directory of saved voice vectors, one file per registered name; the trailing separator
     * matters because VprRegisterList appends names directly.
     */
    private String dataPath;
    private Context context;
    private Vpr vpr = new Vpr();
    /**
     * These nine paths stay null until replaceXml finds the matching copied files.
     */
    private String extractorPath;
    private String meanPath;
    private String noisePath;
    private String pldaPath;
    private String tnormPath;
    private String znormPath;
    private String fepPath;
    private String baseXmlPath;
    private String sessionXmlPath;
    /**
     * Native handles use zero to mean "not created" or "creation failed"; every public flow checks
     * them against zero.
     */
    private long baseHandle = 0;
    private long sessionHandle = 0;
    /**
     * Open instance shared by enrollment, identification and verification, so only one of them can
     * be in progress at a time; each flow sets it back to zero once it stops the instance.
     */
    private long instanceHandle = 0;
    private VprRegisterList vprRegisterList;
    /**
     * Set by startRegister and read by stopRegister when the finished vector is saved.
     */
    private String registerName;

    public AltemexVprEngine(Context context) {
        this.context = context.getApplicationContext();
        path = context.getFilesDir() + File.separator + "vpr" + File.separator;
        dataPath = context.getFilesDir() + File.separator + "vprdata" + File.separator;

        SdkLogMgr.d(TAG, "path:" + path + ",dataPath:" + dataPath);

        // Existing registrations are loaded from dataPath here, before init, so the count and list
        // getters work even if init fails.
        vprRegisterList = new VprRegisterList(dataPath);
    }

    /**
     * Order matters: assets must be copied before the XML can be rewritten, and the base must
     * exist before a session can be created on it; returns true only when both handles are
     * nonzero.
     */
    public boolean init() {
        boolean check = copyXmlAndModel();
        if (check) {
            replaceXml(); // 将 xml 中的模型文件名替换为实际路径
            baseHandle = vpr.createBase(baseXmlPath);
            SdkLogMgr.d(TAG, "baseHandle:" + baseHandle);
            if (baseHandle != 0) {
                sessionHandle = vpr.createSession(baseHandle, sessionXmlPath);
                SdkLogMgr.d(TAG, "sessionHandle:" + sessionHandle);
                // baseHandle is known nonzero here, so the result rests on the session handle.
                return baseHandle != 0 && sessionHandle != 0;
            }
        }
        return false;
    }

    /**
     * 开始注册
     */
    public boolean startRegister(String name) {
        if (sessionHandle != 0) {
            // A duplicate name is rejected before any instance is opened, so no native state
            // changes on that path.
            boolean exist = vprRegisterList.isExitName(name);
            if (exist) {
                return false;
            }
            // An enrollment still open is ended first. stopRegister saves the result under this name.
            cancelRegister();
            registerName = name;
            InstanceInput instanceInput = new InstanceInput();
            instanceInput.setMode(1);
            instanceHandle = vpr.startSession(sessionHandle, instanceInput);
            SdkLogMgr.d(TAG, "instanceHandle:" + instanceHandle);
            // On a zero handle registerName stays set but no instance is open, so register and
            // stopRegister both return false.
            if (instanceHandle != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a successful startRegister; each call converts the bytes to 16-bit samples and feeds
     * them to the open instance, so it can be called once per audio chunk. Returns true only when
     * the native call returns 0.
     */
    public boolean register(byte[] data) {
        if (instanceHandle != 0 && data != null && data.length > 0) {
            short[] pcm = FileUtils.bytesToShort(data);
            int result = vpr.resumeSession(instanceHandle, pcm, pcm.length);
            SdkLogMgr.d(TAG, "register:" + result);
            return result == 0;
        }
        return false;
    }

    /**
     * instanceHandle is cleared before the codes are checked, so even a failed stop leaves no
     * instance open. True only when both native codes are 0, the enroll result equals 1, and the
     * vector is written to disk.
     */
    public boolean stopRegister() {
        if (instanceHandle != 0) {
            VPRResult vprResult = new VPRResult();
            int result = vpr.stopSession(instanceHandle, vprResult);
            int result2 = vpr.resetSession(sessionHandle);
            SdkLogMgr.d(TAG, "result:" + result + ",result2:" + result2);
            instanceHandle = 0;
            if (result == 0 && result2 == 0) {
                if (vprResult != null
                        && vprResult.getEnroll_result() == 1) {
                    // saveRegister also refuses when a file with this name already exists, so the
                    // on-disk state is checked as well as the list.
                    boolean saveRegister = vprRegisterList.saveRegister(registerName, vprResult.getEnroll_ivector());
                    if (saveRegister) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tears down the open instance and discards its result; with no instance open it does nothing,
     * which is why the other flows can call it as a general cleanup.
     */
    public void cancelRegister() {
        if (instanceHandle != 0) {
            VPRResult vprResult = new VPRResult();
            int result = vpr.stopSession(instanceHandle, vprResult);
            int result2 = vpr.resetSession(sessionHandle);
            SdkLogMgr.d(TAG, "cancelRegister result:" + result + ",result2:" + result2);
            instanceHandle = 0;
        }
    }

    /**
     * 识别
     */
    public VPRResult identifyUser(byte[] data) {
        // Needs an initialized session, non-empty audio and at least one registration; otherwise
        // null is returned without touching native state.
        if (sessionHandle != 0 && data != null && data.length > 0 && vprRegisterList.getCount() > 0) {
            SdkLogMgr.d(TAG, "sessionHandle:" + sessionHandle);
            InstanceInput instanceInput = new InstanceInput();
            instanceInput.setMode(3);
            // Every saved vector is passed at once, packed back to back by getAllData, with the
            // count telling the library how many there are.
            instanceInput.setIvector_amount(vprRegisterList.getCount());
            instanceInput.setIvector(vprRegisterList.getAllData());
            instanceHandle = vpr.startSession(sessionHandle, instanceInput);
            SdkLogMgr.d(TAG, "instanceHandle:" + instanceHandle);
            if (instanceHandle != 0) {
                // Unlike enrollment, the whole clip goes through a single resumeSession call.
                short[] pcm = FileUtils.bytesToShort(data);
                int result = vpr.resumeSession(instanceHandle, pcm, pcm.length);
                SdkLogMgr.d(TAG, "resumeSession:" + result);
                if (result == 0) {
                    VPRResult vprResult = new VPRResult();
                    int result1 = vpr.stopSession(instanceHandle, vprResult);
                    int result2 = vpr.resetSession(sessionHandle);
                    SdkLogMgr.d(TAG, "stopSession:" + result1+",resetSession:"+result2);
                    // Cleared before the codes are checked, so a failed stop or reset still leaves
                    // no open instance; null is returned in that case.
                    instanceHandle = 0;
                    if (result1 == 0 && result2 == 0) {
                        return vprResult;
                    }
                } else {
                    // The same teardown, with no result.
                    cancelRegister();
                }
            }
        }
        return null;
    }

    /**
     * 验证指定用户
     */
    public VPRResult checkUser(byte[] data, String userName) {
        // An unknown name gives null here, and the method then returns null without opening an
        // instance.
        VprRegister vprRegister = vprRegisterList.getVprRegisterByName(userName);
        if (sessionHandle != 0 && vprRegister != null) {
            SdkLogMgr.d(TAG, "sessionHandle:" + sessionHandle);
            InstanceInput instanceInput = new InstanceInput();
            instanceInput.setMode(2);
            // Only the named user's single stored vector is supplied, so the result compares the
            // audio against that one speaker.
            instanceInput.setIvector_amount(1);
            instanceInput.setIvector(vprRegister.getData());
            instanceHandle = vpr.startSession(sessionHandle, instanceInput);
            SdkLogMgr.d(TAG, "instanceHandle:" + instanceHandle);
            if (instanceHandle != 0) {
                short[] pcm = FileUtils.bytesToShort(data);
                int result = vpr.resumeSession(instanceHandle, pcm, pcm.length);
                SdkLogMgr.d(TAG, "resumeSession:" + result);
                if (result == 0) {
                    VPRResult vprResult = new VPRResult();
                    int result1 = vpr.stopSession(instanceHandle, vprResult);
                    int result2 = vpr.resetSession(sessionHandle);
                    SdkLogMgr.d(TAG, "stopSession:" + result1+",resetSession:"+result2);
                    instanceHandle = 0;
                    if (result1 == 0 && result2 == 0) {
                        return vprResult;
                    }
                } else {
                    // The same teardown, with no result.
                    cancelRegister();
                }
            }
        }
        return null;
    }

    /**
     * copy xml 和 模型
     */
    private boolean copyXmlAndModel() {
        boolean result = AssetsUtils.copyAssetsFolder(context, "vpr", path, true);
        SdkLogMgr.d(TAG, "copyXmlAndModel:" + result);
        return result;
    }

    /**
     * Scans the copied files, matching each target name as a substring of the full path, so a
     * later match overwrites an earlier one. Each bare name in the XML text is then replaced with
     * that path, e.g. "plda.dat" becomes path + "plda.dat", and both files are written back for
     * createBase and createSession to read.
     */
    private void replaceXml() {
        File file = new File(path);
        File[] files = file.listFiles();

        for (File file1 : files) {
            if (file1.getPath().contains("extractor.dat")) {
                extractorPath = file1.getPath();
            }
            if (file1.getPath().contains("mean.dat")) {
                meanPath = file1.getPath();
            }
            if (file1.getPath().contains("noise.dat")) {
                noisePath = file1.getPath();
            }
            if (file1.getPath().contains("plda.dat")) {
                pldaPath = file1.getPath();
            }
            if (file1.getPath().contains("tnorm.dat")) {
                tnormPath = file1.getPath();
            }
            if (file1.getPath().contains("znorm.dat")) {
                znormPath = file1.getPath();
            }
            if (file1.getPath().contains("fep.ini")) {
                fepPath = file1.getPath();
            }
            if (file1.getPath().contains("BaseHandle.xml")) {
                baseXmlPath = file1.getPath();
            }
            if (file1.getPath().contains("SessionHandle.xml")) {
                sessionXmlPath = file1.getPath();
            }
        }
        SdkLogMgr.d(TAG, "extractorPath:" + extractorPath);
        SdkLogMgr.d(TAG, "meanPath:" + meanPath);
        SdkLogMgr.d(TAG, "noisePath:" + noisePath);
        SdkLogMgr.d(TAG, "pldaPath:" + pldaPath);
        SdkLogMgr.d(TAG, "tnormPath:" + tnormPath);
        SdkLogMgr.d(TAG, "znormPath:" + znormPath);
        SdkLogMgr.d(TAG, "fepPath:" + fepPath);
        SdkLogMgr.d(TAG, "baseXmlPath:" + baseXmlPath);
        SdkLogMgr.d(TAG, "sessionXmlPath:" + sessionXmlPath);

        String baseXmlStr = FileUtils.readTxtFile(baseXmlPath);
        String sessionXmlStr = FileUtils.readTxtFile(sessionXmlPath);
        SdkLogMgr.d(TAG, "baseXmlStr:" + baseXmlStr);
        SdkLogMgr.d(TAG, "sessionXmlStr:" + sessionXmlStr);
        baseXmlStr = baseXmlStr.replace("extractor.dat", extractorPath);
        baseXmlStr = baseXmlStr.replace("plda.dat", pldaPath);
        baseXmlStr = baseXmlStr.replace("znorm.dat", znormPath);
        baseXmlStr = baseXmlStr.replace("tnorm.dat", tnormPath);
        baseXmlStr = baseXmlStr.replace("noise.dat", noisePath);
        baseXmlStr = baseXmlStr.replace("mean.dat", meanPath);
        sessionXmlStr = sessionXmlStr.replace("fep.ini", fepPath);
        FileUtils.writeTxtFile(baseXmlPath, baseXmlStr);
        FileUtils.writeTxtFile(sessionXmlPath, sessionXmlStr);
        SdkLogMgr.d(TAG, "replaceXml end");
    }

    public int getVprRegisterCount() {
        return vprRegisterList.getCount();
    }

    /**
     * Hands out the registry's own list object, so changes to it also change what identification
     * uses.
     */
    public List<VprRegister> getVprRegisterList() {
        return vprRegisterList.getList();
    }

    public boolean isExistName(String name) {
        return vprRegisterList.isExitName(name);
    }

    /**
     * An empty or null name is ignored; otherwise the first entry with an exactly equal name is
     * removed from memory and its file deleted.
     */
    public void deleteVprRegister(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        VprRegister register = null;
        List<VprRegister> list = vprRegisterList.getList();
        for (VprRegister vprRegister : list) {
            if (vprRegister.getName().equals(name)) {
                register = vprRegister;
                break;
            }
        }
        if (register != null) {
            vprRegisterList.removeVprRegister(register);
        }
    }

    /**
     * Tears down in reverse order of creation: open instance, then session, then base.
     */
    public void release() {
        SdkLogMgr.d(TAG, "release");
        try {
            // An enrollment in progress is stopped before its session is released.
            cancelRegister();
            if (sessionHandle != 0) {
                int result = vpr.releaseSession(sessionHandle);
                SdkLogMgr.d(TAG, "releaseSession:" + result);
            }
            if (baseHandle != 0) {
                int result = vpr.releaseBase(baseHandle);
                SdkLogMgr.d(TAG, "releaseBase:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Zeroed even if a native call throws, so every flow afterwards sees the engine as
            // uninitialized until init runs again.
            sessionHandle = 0;
            baseHandle = 0;
        }
    }

}
