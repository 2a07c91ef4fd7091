package kr.co.lorrelin.helper;

import java.io.File;

public class FileManager {
    /**
     * 폴더가 없으면 상위 폴더까지 함께 만든다.
     */
    public void createFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
