/*
 * Keeps named voice vectors of 512 floats each, both in an in-memory list and as one file per name
 * inside a directory. The constructor loads existing files, saveRegister writes a file before
 * adding to the list, and removeVprRegister drops an entry from both. getAllData flattens the list
 * in its current order into one array for multi-speaker matching.
 */
package cn.altemex.vpr;

import com.altemex.file.FileUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VprRegisterList {
    private static final String TAG = "VprRegisterList";
    private List<VprRegister> list = new ArrayList<>();
    /**
     * Names are appended directly to this path, so it must end with a separator.
     */
    private String path;

    public List<VprRegister> getList() {
        return list;
    }

    public VprRegisterList(String path) {
        SdkLogMgr.d(TAG,"path:"+path);
        this.path = path;
        File file = new File(path);
        // A missing directory is created and nothing is loaded.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    String name = file1.getName();
                    float[] data = FileUtils.readFileFloats(file1.getPath());
                    // Files that do not hold exactly 512 floats are skipped; the file name becomes
                    // the registered name.
                    if (data != null && data.length == 512) {
                        VprRegister vprRegister = new VprRegister(name, data);
                        list.add(vprRegister);
                    }
                }
            }
        }
    }

    /**
     * Refuses an existing file name; the entry joins the list only after the write succeeds, and
     * any exception yields false.
     */
    public boolean saveRegister(String name, float[] data) {
        boolean result = false;
        try {
            String tempPath = path + name;
            File file = new File(tempPath);
            if(file.exists()){
                return false;
            }
            result = FileUtils.writeFileFloats(tempPath, data);
            if (result) {
                list.add(new VprRegister(name, data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exact, case-sensitive match against names in memory only.
     */
    public boolean isExitName(String name) {
        boolean result = false;
        for (VprRegister vprRegister : list) {
            if (vprRegister.getName().equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void removeVprRegister(VprRegister vprRegister) {
        list.remove(vprRegister);
        String tempPath = path + vprRegister.getName();
        File file = new File(tempPath);
        if(file.exists() && file.isFile()){
            file.delete();
        }
    }

    public float[] getAllData() {
        // Each entry takes a 512-slot block in list order; with three entries the array holds 1536
        // floats and the third starts at 1024.
        float[] data = new float[list.size() * 512];
        int index = 0;
        for (VprRegister vprRegister : list) {
            System.arraycopy(vprRegister.getData(), 0, data, index * 512, vprRegister.getData().length);
            index++;
        }
        return data;
    }

    public int getCount() {
        return list.size();
    }

    /**
     * First exact match, or null when none exists.
     */
    public VprRegister getVprRegisterByName(String name) {
        VprRegister register = null;
        for (VprRegister vprRegister : list) {
            if (vprRegister.getName().equals(name)) {
                register = vprRegister;
                break;
            }
        }
        return register;
    }

}
