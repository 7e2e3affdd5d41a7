/*
 * Asks for microphone permission and shows a toast if it is denied. Also lists the file names in
 * the assets html folder as one map per file.
 */
package app.galtevex.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class test {
    @SuppressLint("WrongConstant")
    private void text(Activity activity) {
        // Nothing happens when permission is granted. On denial, whether one-time or permanent,
        // the user gets a short toast asking to enable the microphone.
        PermissionUtils.permission("android.permission.RECORD_AUDIO")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {

                    }
                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        ToastUtils.showShort("请开启应用麦克风权限");
                    }
                })
                .request();
    }

    public List listHtmlOfAssets(Activity activity){
        List list = new ArrayList();
        String[] htmlNames = getfileFromAssets(activity,"html");
        // Each asset name becomes its own single-entry map under the key htmlname, in the order
        // the asset manager returned them.
        for(int i = 0;i<htmlNames.length;i++){
            HashMap map = new HashMap<>();
            map.put("htmlname",htmlNames[i]);
            list.add(map);
        }
        return list;
    }
    /**
    * 将assets下的文件输出结果
    * */
    public String[] getfileFromAssets(Activity activity,String path){
        String fileNames[] = null;
        AssetManager am= activity.getAssets();
        try {
            // Lists only the names directly inside path, not in subfolders. If listing throws
            // IOException, the stack trace is printed and null is returned.
            fileNames = am.list(path);
        }catch (IOException e){
            e.printStackTrace();
        }
        return fileNames;
    }
}
