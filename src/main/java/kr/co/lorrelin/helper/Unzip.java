/*
 * Extracts a zip archive into a directory on a background thread and reports to a listener. run
 * calls unzip, which reads the archive twice. The first pass adds up the sizes of the file
 * entries. The second pass writes each entry and reports progress as a percentage of that total.
 * Any exception is caught in run and reported as a failure; otherwise unzipFinished is called.
 */
package kr.co.lorrelin.helper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip extends Thread {
    /**
     * Size in bytes of both the read buffer and the output stream buffer.
     */
    private static final int BUFFER_SIZE = 1024;
    private File zipFile;
    /**
     * Running count of bytes written across all files; it is the numerator of the progress
     * percentage.
     */
    private int counter;
    private String sTargetDir;
    private OnCompletionListener listener;

    /**
     * Sum of file entry sizes from the first pass; it is the denominator of the progress
     * percentage.
     */
    private long extractFileSize;

    public Unzip(String sZipFilePath, String sTargetDir, OnCompletionListener listener) {
        this.zipFile = new File(sZipFilePath);
        this.sTargetDir = sTargetDir;
        this.extractFileSize = 0;
        this.listener = listener;

    }

    @Override
    public void run() {
        try {
            unzip(zipFile, sTargetDir);
            listener.unzipFinished();
        } catch (Exception ex) {
            Log.e("kjw", "error = " + ex);
            // The size passed here is whatever the first pass had summed before the failure, or 0
            // if it failed before summing any entry.
            listener.unzipFailed(extractFileSize);
        }
    }


    public void unzip(File zipFile, String targetDirectory) throws Exception {
        // 첫번째 접근은 해당 zip 파일의 사이즈를 대략적으로 확인하기위함
        BufferedInputStream sizeStream = new BufferedInputStream(new FileInputStream(zipFile));
        ZipInputStream zis = new ZipInputStream(sizeStream);
        ZipEntry sizeEntry = null;


        while ((sizeEntry = zis.getNextEntry()) != null) {
            // 폴더를 읽었을 경우
            if (sizeEntry.isDirectory()) {
                // 바로 다음 Entry 로 이동
                continue;
            }
            // 파일을 열었을 경우
            else {
                // getSize() is -1 while only a data descriptor after the entry holds the size, so
                // the entry is read to its end first.
                zis.closeEntry();
                extractFileSize += sizeEntry.getSize();
            }
        }
        zis.close();
        sizeStream.close();


        ZipEntry ze = null;
        // A new stream is opened because ZipInputStream cannot rewind to the first entry.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipFile));
        zis = new ZipInputStream(bis);
        int len = 0;
        while ((ze = zis.getNextEntry()) != null) {
            // 대상 디렉토리 밖으로 벗어나는 엔트리(../)는 거부
            if (ze.getName().matches("(.*[/\\\\])?\\.\\.([/\\\\].*)?")) {
                throw new SecurityException("Zip entry outside target directory: " + ze.getName());
            }
            // targetDirectory is joined by plain concatenation, so it must end with a separator:
            // "/out/" plus "a/b.txt" gives "/out/a/b.txt".
            File file = new File(targetDirectory + ze.getName());
            File dir = file.getParentFile();

            // Parent directories are created first because a file entry may come before its
            // directory entry, or have none.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Entries already on disk are left untouched and their bytes are not counted, so
            // progress can end below 100.
            if (file.exists()) {
                // 이미 존재하는 항목은 건너뜀
            } else {
                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    while ((len = zis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, len);
                        counter += len;
                    }
                    // Unzip progress to print
                    listener.unzipProgress(Integer.valueOf(String.format("%.0f", (double) counter / (double) extractFileSize * 100)));
                    bos.flush();
                    bos.close();
                }
            }
        }

        zis.close();
        bis.close();
    }

    public interface OnCompletionListener {
        public void unzipFinished();
        public void unzipProgress(int progress);
        public void unzipFailed(long size);
    }
}
