package kr.co.lorrelin.helper;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class DesignUtils {
    /**
     * 상태바 색상 변경. The status bar can be coloured only from API 21; older devices keep theirs.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
