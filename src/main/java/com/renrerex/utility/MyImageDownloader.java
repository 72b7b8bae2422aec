/*
 * Downloads an image from a URL into a file off the main thread, then reports the saved path or an
 * error to a notifier the caller supplies. downloadImage packs its arguments into a holder and
 * runs a fresh AsyncTask. The task's background step writes the file through MyImageHandler. Its
 * post-execute step, which runs on the UI thread, chooses between onSucess and onError.
 * getInstance hands out one shared downloader.
 */
package com.renrerex.utility;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class MyImageDownloader {


    private static MyImageDownloader myImageDownloader = null;

    private MyImageDownloader() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static MyImageDownloader getInstance() {
        if(myImageDownloader==null)
            myImageDownloader = new MyImageDownloader();
        return myImageDownloader;
    }

    public void downloadImage(String fileDir,String fileName,String url,ImageDownLoaderNotifier imageDownLoaderNotifier){
        ImageDownloaderDataHolder imageDownloaderDataHolder = new ImageDownloaderDataHolder();
        imageDownloaderDataHolder.fileDir=fileDir;
        imageDownloaderDataHolder.fileName=fileName;
        imageDownloaderDataHolder.url=url;
        imageDownloaderDataHolder.imageDownLoaderNotifier=imageDownLoaderNotifier;
        // Each call gets its own task, since an AsyncTask instance can be executed only once.
        new ImageDownloader().execute(imageDownloaderDataHolder);
    }

    private class ImageDownloaderDataHolder{
        private String fileDir;
        private String fileName;
        private String url;
        private ImageDownLoaderNotifier imageDownLoaderNotifier;
    }

    private class ImageDownloader extends AsyncTask<ImageDownloaderDataHolder, Void, String> {
        /**
         * Set in doInBackground so that onPostExecute can reach the notifier; only the first
         * holder passed to execute is used.
         */
        ImageDownloaderDataHolder iDownloaderDataHolder = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ImageDownloaderDataHolder... params) {
            iDownloaderDataHolder = params[0];
            File temp = new File(iDownloaderDataHolder.fileDir, iDownloaderDataHolder.fileName);
            Log.i("MyImageDownloader", "ImageSaver profilepicUrl: "+iDownloaderDataHolder.url);
            MyImageHandler myImageHandler = MyImageHandler.getInstance();
            // A failed download or save returns null, which onPostExecute reports as an error.
            return myImageHandler.addBitmapToSdCardFromURL(iDownloaderDataHolder.url, temp) ? temp.getPath() : null;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            Log.i("MyImageDownloader", "ImageSaver profilepicPath: " + uri);

            // With a null notifier the result is only logged. A null or empty path counts as a
            // failure.
            if(iDownloaderDataHolder.imageDownLoaderNotifier!=null){
                if(uri!=null && !uri.isEmpty()) {
                    iDownloaderDataHolder.imageDownLoaderNotifier.onSucess(uri);
                }else {
                    iDownloaderDataHolder.imageDownLoaderNotifier.onError("Error on Loading file!");
                }
            }
        }
    }

    public interface ImageDownLoaderNotifier {
        void onSucess(String path);
        void onError(String error);
    }
}
