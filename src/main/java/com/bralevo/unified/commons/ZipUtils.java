/*
 * Extracts a zip archive into a directory, either returning a success flag or through an RxJava
 * Observable that works on the io scheduler and delivers on the main thread. Every overload
 * funnels into the InputStream version, which walks entries in order, writes each file and reports
 * it to an optional observer, then calls onComplete, or onError on an IOException.
 */
package com.bralevo.unified.commons;

import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public final class ZipUtils {



    public static Observable<File> unpackZipObservable(File file, File outDirectory){
        return unpackZipObservable(file, outDirectory, null);
    }

    /**
     * On success the archive File itself, not the output directory, is emitted once. The per-file
     * observer is called directly on the io thread, not through observeOn.
     */
    public static Observable<File> unpackZipObservable(File file, File outDirectory, Observer<File> unzipObserver) {

        Observable<File> observable = Observable.create(subscriber -> {

            boolean success = unpackZip(file, outDirectory, unzipObserver);

            // When the subscription was disposed during extraction, the result is dropped with no
            // signal, though the files are already written.
            if (!subscriber.isDisposed()) {
                if (success) {
                    subscriber.onNext(file);
                    subscriber.onComplete();
                } else {
                    subscriber.onError(new ZipException("Can't unzip file " + file.getAbsolutePath()));
                }
            }
        });

        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static boolean unpackZip(File file, File outDirectory){
        return unpackZip(file, outDirectory, null);
    }

    public static boolean unpackZip(File file, File outDirectory, Observer<File> unzipObserver) {
        boolean success;

        try {
            // A missing file returns false without calling the observer's onError, unlike
            // IOExceptions raised inside the stream overload.
            success = unpackZip(new FileInputStream(file), outDirectory, unzipObserver);
        } catch (FileNotFoundException e) {
            Logger.e(e);
            success = false;
        }

        return success;
    }

    public static boolean unpackZip(InputStream inputStream, File outDirectory){
        return unpackZip(inputStream, outDirectory, null);
    }

    public static boolean unpackZip(InputStream inputStream, File outDirectory, Observer<File> unzipObserver) {

        boolean success = false;

        byte[] buffer = new byte[1024];

        try {

            // create output directory is not exists
            if (!outDirectory.exists()) {
                // mkdir creates only the last level, so the parent of outDirectory must already
                // exist, or later writes fail and the result is false.
                outDirectory.mkdir();
            }

            String outDirectoryPath = outDirectory.getCanonicalPath();

            // get the zip file content
            try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            // get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                String fileName = ze.getName();
                File newFile = new File(outDirectory, fileName);

                // reject entries that would be written outside the output directory
                String newFilePath = newFile.getCanonicalPath();
                // Canonical paths are compared with a trailing separator: for output /a/out, entry
                // ../x resolves to /a/x and ../outx to /a/outx, both rejected, while x gives
                // /a/out/x and passes. ZipException is an IOException, so it lands in the catch
                // below.
                if (!newFilePath.equals(outDirectoryPath) && !newFilePath.startsWith(outDirectoryPath + File.separator)) {
                    throw new ZipException("Entry is outside of the target directory: " + fileName);
                }

                Logger.i("Zip", "file unzip : " + newFile.getAbsoluteFile());

                // Directory entries only create folders and are not reported to the observer.
                if (ze.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    newFile.mkdirs();
                    ze = zis.getNextEntry();
                    continue;
                }

                //noinspection ResultOfMethodCallIgnored
                newFile.getParentFile().mkdirs();

                try (FileOutputStream fos = new FileOutputStream(newFile)) {

                int len;
                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // entry into a truncated, overwritten file.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                }

                if (unzipObserver != null) {
                    unzipObserver.onNext(newFile);
                }

                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();
            }

            if (unzipObserver != null) {
                unzipObserver.onComplete();
            }

            // Reached only when every entry was extracted; any IOException skips it, leaving
            // false.
            success = true;

        } catch (IOException e) {
            if (unzipObserver != null) {
                unzipObserver.onError(e);
            }

            e.printStackTrace();
        }

        return success;
    }
}
