/*
 * Static helpers the app calls for images, screen units, connectivity and location settings,
 * geocoding, dates, map conversion, status bar styling and browser lookup. Image loading is a
 * chain: getDecodeFile asks calculateSampleSize for a subsampling factor from the file's bounds.
 * getBitmapFromPath and getReducedBitmapFromFile then rotate the decoded bitmap with the matrix
 * from getMatrixRotation before cropping it or writing it out as JPEG. getCallBrowserPackage
 * probes installed packages through existApplication, and doDiffOfDate compares against the date
 * string from getNow. The geocoding methods build their Geocoder from the static
 * TVFoodApplication.mInstance, and the public static fields are mutable state shared by every
 * caller.
 */
package com.renrilia.android.tvfood.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.webkit.URLUtil;

import com.renrilia.android.tvfood.TVFoodApplication;
import com.jaeger.library.StatusBarUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {

    public static boolean ISLOG = false;
    /**
     * Used by createImageFile as the subfolder under the public Pictures directory, so changing it
     * moves where new images are placed.
     */
    public static String appName = "tvfood";
    /**
     * getCallBrowserPackage probes these five browser package names in a fixed order.
     */
    public static final String BROWSER_DEFAULT = "com.android.browser";
    public static final String BROWSER_SAMSUNG = "com.sec.android.app.sbrowser";
    public static final String BROWSER_CHROME = "com.android.chrome";
    public static final String BROWSER_NAVER = "com.nhn.android.search";
    public static final String BROWSER_DAUM = "net.daum.android.daum";

    public static int imageResize = 1280; //기준 이미지 사이즈

    public static boolean isOneStroe = false; //원스토어 여부

    public static boolean isMainPush; //APP Init시 main화면에 Push푸시팝업 여부

    /**
     * Picks an even BitmapFactory sample size from the photo and requested sizes. Landscape or
     * square photos wider than requestWidth divide heights, portrait photos taller than
     * requestHeight divide widths, and anything else gets 1. Example: 4000x3000 against 1280x1280
     * takes the first branch, 3000 / 1280 = 2, which is already even, so 2 is returned. Sizes of
     * -1 from a failed bounds decode match neither branch and give 1.
     */
    public static int calculateSampleSize(int photoWidth, int photoHeight, int requestWidth, int requestHeight) {
        int scaleFactor = 1;

        if (photoWidth >= photoHeight && photoWidth > requestWidth) {
            // 원하는 넓이보다 클 경우 스케일 팩터로 나눈다.
            scaleFactor = (photoHeight / requestHeight);
            // Subtracting the remainder rounds odd factors down to the next even number, so 5
            // becomes 4 and 3 becomes 2, while 1 becomes 0 and is lifted back to 1 below.
            scaleFactor = scaleFactor - (scaleFactor % 2);
            if (scaleFactor == 0) scaleFactor = 1;
        } else if (photoWidth < photoHeight && photoHeight > requestHeight) {
            // 원하는 높이보다 클 경우 스케일 팩터로 나눈다.
            scaleFactor = (photoWidth / requestWidth);
            scaleFactor = scaleFactor - (scaleFactor % 2);
            if (scaleFactor == 0) scaleFactor = 1;
        }

        return scaleFactor;
    }

    public static Bitmap getDecodeFile(String path, int requestWidth, int requestHeight) {
        // 큰 비트맵을 여러장 띄우면 메모리 허용치를 넘을 수 있슴
        // 비트맵 옵션을 설정하면 비트맵을 원하는 사이즈로 불러오기 때문에
        // 메모리를 효율적으로 사용할 수 있게 됨
        BitmapFactory.Options bmpOption = new BitmapFactory.Options();
        // The first decode reads only the header, filling outWidth and outHeight without
        // allocating pixels; on an unreadable file both are set to -1.
        bmpOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmpOption);

        // 비트맵 사이즈를 조절
        int scaleFactor = calculateSampleSize(bmpOption.outWidth, bmpOption.outHeight, requestWidth, requestHeight);

        // 메모리의 부담을 덜기 위해 스케일 팩터 만큼 나누기
        bmpOption.inSampleSize = scaleFactor;
        // This must be reset before the second decode, or that decode would again return no
        // bitmap; the decoder rounds inSampleSize down to a power of two, so 6 decodes at a
        // quarter of the size, not a sixth.
        bmpOption.inJustDecodeBounds = false;

        // 범위를 벗어나면 에러가 남
        return BitmapFactory.decodeFile(path, bmpOption);
    }

    /**
     * Builds a rotation matrix from the EXIF orientation tag of the file at path, pivoting on the
     * centre of decodeFile. A missing file, unreadable EXIF or absent tag gives 0 degrees, and
     * only the 90, 180 and 270 rotation values are mapped, so mirrored orientations also yield 0.
     */
    public static Matrix getMatrixRotation(String path, Bitmap decodeFile) {
        // [Create bitmap matrix by exif data]
        // Camera로 찍은 사진의 exifInterface를 가져오는 부분
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 사진이 회전하여 나오는 것을 방지
        String exifOrientation = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;

        int degree = 0;
        if (exifOrientation != null) {
            // 돌리는 걸 방지함
            int orientation = Integer.parseInt(exifOrientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }

        // bitmap에 회전을 위한 매트릭스를 생성.

        Matrix matrix = new Matrix();
        // setRotate with 0 leaves an identity matrix, so callers can always pass the result
        // straight to createBitmap.
        matrix.setRotate(degree, (float) decodeFile.getWidth() / 2, (float) decodeFile.getHeight() / 2);

        return matrix;
    }

    /**
     * Decodes a downsampled bitmap, then copies its top-left region with the EXIF rotation
     * applied. Returns null when the file can't be decoded. The decoded source is recycled after
     * the copy.
     */
    public static Bitmap getBitmapFromPath(String path, int width, int height) {

        Bitmap decodeFile = Utils.getDecodeFile(path, width, height);

        Matrix matrix = decodeFile != null ? getMatrixRotation(path, decodeFile) : null;

        Bitmap bmp = null;

        if (decodeFile != null) {
            // width and height are cut to the decoded bitmap, which is already downsampled, or
            // createBitmap throws.
            bmp = Bitmap.createBitmap(decodeFile, 0, 0, Math.min(width, decodeFile.getWidth()), Math.min(height, decodeFile.getHeight()), matrix, true);
            decodeFile.recycle();
            decodeFile = null;
        }

        return bmp;

    }

    /**
     * 원본 이미지를 줄여 파일로 저장하는 작업
     *
     * @param path
     * @param name
     * @param requestWidth
     * @param requestHeight
     * @return
     */
    public static String getReducedBitmapFromFile(String path, String name, int requestWidth, int requestHeight) {
        // Passing null makes the five-argument overload write into the getTempFolders() folder
        // under the given name.
        return Utils.getReducedBitmapFromFile(path, name, requestWidth, requestHeight, null);
    }

    /**
     * 원본 이미지를 줄여 파일로 저장하는 작업
     *
     * @param path
     * @param photoName
     * @param requestWidth
     * @param requestHeight
     * @param outputFile
     * @return
     */
    public static String getReducedBitmapFromFile(String path, String photoName, int requestWidth, int requestHeight, File outputFile) {

        // Returns the path of a JPEG scaled to fit within the request and rotated by EXIF. It
        // returns the source path when the name contains "gif", when decoding fails, or when
        // anything is thrown before the write, including OutOfMemoryError, and an empty string
        // when the JPEG can't be written.
        String reduceImage = null;

        try {

            // gif file skip
            if (photoName.contains("gif")) {
                // Any name containing lower-case "gif" anywhere skips resizing; a null photoName
                // throws here and is caught below, leaving the result as the source path.
                return path;
            }

            // 요청 크기에 맞춰 디코딩
            Bitmap decodeFile = Utils.getDecodeFile(path, requestWidth, requestHeight);

            // 디코딩 실패 시 원본 경로 반환
            if (decodeFile == null) {
                return path;
            }

            // isChg records that the decoded bitmap still exceeds the request and must be scaled
            // before it is rotated.
            boolean isChg = false;

            float newHeight = requestHeight;
            float newWidth = requestWidth;

            // The aspect fit below scales the longer side to its request and the other side in
            // proportion. Example: decoded 2000x1000 with a 1280x1280 request takes the first
            // branch, percent = 128000 / 2000 = 64, then 64 * 1000 / 100 = 640, giving 1280x640. A
            // square bitmap matches neither inner branch and keeps the requested width and height.
            if (decodeFile.getWidth() > requestWidth || decodeFile.getHeight() > requestHeight) {

                // 비율로 리사이징
                if (decodeFile.getWidth() > decodeFile.getHeight()) {
                    int value = requestWidth;

                    // pecent
                    float mulNum = value * 100;
                    float percent = 0;

                    percent = mulNum / decodeFile.getWidth();

                    float width = percent * decodeFile.getHeight();

                    newHeight = width / 100;
                    newWidth = value;

                } else if (decodeFile.getWidth() < decodeFile.getHeight()) {

                    int value = requestHeight;

                    float mulNum = value * 100;
                    float percent = 0;

                    percent = mulNum / decodeFile.getHeight();

                    float width = percent * decodeFile.getWidth();

                    newWidth = width / 100;
                    newHeight = value;

                }

                isChg = true;
            } else {
                newWidth = decodeFile.getWidth();
                newHeight = decodeFile.getHeight();
            }

            Bitmap bitmap;

            if (isChg) {
                // Scaling to the target size happens first, and the rotation copy below uses that
                // same full size, so the second createBitmap crops nothing.
                bitmap = Bitmap.createScaledBitmap(decodeFile, (int) newWidth, (int) newHeight, true);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) newWidth, (int) newHeight, getMatrixRotation(path, decodeFile), true);

            } else {
                // Without scaling, the whole decoded bitmap is copied once with only the EXIF
                // rotation applied.
                bitmap = Bitmap.createBitmap(decodeFile, 0, 0, (int) newWidth, (int) newHeight, getMatrixRotation(path, decodeFile), true);
            }

            //create a file to write bitmap data
            if (outputFile == null) {
                // A caller-supplied outputFile wins; otherwise the JPEG goes into the external
                // temp folder under photoName, overwriting any file already there with that name.
                File tempFolders = getTempFolders();
                outputFile = new File(tempFolders.getAbsolutePath(), photoName);
            }

            // The output path is recorded only once the JPEG is written; a failed write, flush or
            // close leaves it empty.
            reduceImage = "";

            //Write bitmap to file as JPEG
            try (FileOutputStream fNewOutputStream = new FileOutputStream(outputFile)) {

                // Quality is 80, and the output path is recorded only when compress reports
                // success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fNewOutputStream)) {
                    fNewOutputStream.flush();
                    reduceImage = outputFile.getAbsolutePath();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                reduceImage = "";
            } catch (Exception e) {
                e.printStackTrace();
                reduceImage = "";
            }

            // Both bitmaps are recycled once the write step has finished, whether or not it
            // succeeded, so callers get only the file path.
            decodeFile.recycle();
            decodeFile = null;
            bitmap.recycle();
            bitmap = null;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return reduceImage == null ? path : reduceImage;

    }

    /**
     * Writes bitmap as a JPEG at quality 75 to name + ".jpg" in the app cache directory, replacing
     * any existing file. The path is computed before writing and returned even when creating or
     * writing the file fails, so callers can't tell success from the result.
     */
    public static String bitmapToFile(Context context, Bitmap bitmap, String name) {

        String photoPath = null;

        File photo = new File(context.getCacheDir(), name + ".jpg");

        photoPath = photo.getAbsolutePath();

        OutputStream out = null;

        try {

            // createNewFile returns false and changes nothing when the file already exists;
            // opening the stream next truncates it.
            photo.createNewFile();

            out = new FileOutputStream(photo);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally runs after both a successful write and a failed one.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return photoPath;
    }

    /**
     * Returns a "temp" folder directly under the external storage root, creating only that one
     * level; the result of mkdir is not checked, so callers get the File either way.
     */
    public static File getTempFolders() {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/temp");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir;

    }

    /**
     * Same as the two-argument form with an empty prefix, which becomes the "JPEG_" default.
     */
    public static File createImageFile(Context context) throws IOException {
        return createImageFile(context, "");
    }

    /**
     * Returns a File named prefix_yyyyMMdd_HHmmss.jpg inside the appName folder of the public
     * Pictures directory. Only the parent folders are created, not the file itself, and two calls
     * within the same second with the same prefix return the same path.
     */
    public static File createImageFile(Context context, String prefixName) throws IOException {
        // Create an image file name

        String imageFileName = "";

        // An empty prefix becomes "JPEG_"; any other prefix gets an underscore appended, so "menu"
        // gives names starting with "menu_" followed by the timestamp.
        if ("".equals(prefixName)) {
            imageFileName = "JPEG_";
        } else {
            imageFileName = prefixName + "_";
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date());

        imageFileName += timeStamp + ".jpg";

        File storageDir = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, appName + "/" + imageFileName);
        File parent = image.getParentFile();

        parent.mkdirs();

        return image;
    }

    /**
     * dip 사이즈를 픽셀 사이즈로 변환 시켜 준다.
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int getDpToPixel(Context context, float dpValue) {
        // 320 x 480 : 160dpi ( 160dpi를 바탕으로 픽셀을 얻는다.)
        // 1 dp를 픽셀로 변경
        try {
            // applyDimension multiplies by the display density and the cast truncates: 16 dp at
            // density 3 gives 48 px, and 10.5 dp at density 1.5 gives 15.75, returned as 15. Any
            // exception, such as one from a null context, yields 0.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getPixelToDp(Context context, int pixelValue) {
        // 320 x 480 : 160dpi ( 160dpi를 바탕으로 픽셀을 얻는다.)
        // 픽셀을 dp로 변경

        int dpV = 0;
        try {
            // densityDpi / 160 gives the density scale, so 300 px at 480 dpi gives 300 / 3 = 100
            // dp. The result is truncated, and any exception leaves 0.
            dpV = (int) (pixelValue / (context.getResources().getDisplayMetrics().densityDpi / 160F));
        } catch (Exception e) {

        }

        return dpV;
    }

    /**
     * dp 값을 받아 해상도 마다 해당 화면의 width길이를 픽셀로 반환해 준다.
     *
     * @param activity
     * @param dpValue  int
     * @return int
     */
    public static int getWantWidthOfScreen(Activity activity, float dpValue, int level) {

        // Returns (screen width in px − dpValue converted to px) / level, using integer division.
        // Example: a 1080 px wide screen, 16 dp at density 3 giving 48 px, and level 2 give (1080
        // − 48) / 2 = 516. A level of 0 throws ArithmeticException.
        int pixelDp = getDpToPixel(activity.getBaseContext(), dpValue);

        Double doubleValue = Double.valueOf(pixelDp);

        doubleValue = (double) Math.round((doubleValue * 10) / 10);

        pixelDp = doubleValue.intValue();

        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(point);

        // getSize 가 지원되지 않는 버전의 경우
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Before HONEYCOMB_MR2, getSize isn't available, so the deprecated getWidth supplies
            // the width instead.
            return (display.getWidth() - pixelDp) / level;
        } else {
            display.getSize(point);

            return (point.x - pixelDp) / level;
        }

    }

    /**
     * Network 연결 유무 확인
     *
     * @param mContext
     * @return boolean
     */
    public static boolean isNetworkAvable(Context mContext) {
        // True only when the active network's type is mobile, wifi or wimax. Having no active
        // network, or one of any other type such as ethernet or bluetooth, returns false.
        boolean network_mobile = false;
        boolean network_wimax = false;
        boolean network_wifi = false;

        // --- [인터넷 연결 확인 부분 추가]
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_DUMMY matches none of the three types tested below, so the result stays false
        // unless the active network's type replaces it.
        int what = ConnectivityManager.TYPE_DUMMY;


        if (cm.getActiveNetworkInfo() != null) {

            what = cm.getActiveNetworkInfo().getType();

            if (what == ConnectivityManager.TYPE_MOBILE) {	// 모바일 연결일때
                network_mobile = true;
            } else if (what == ConnectivityManager.TYPE_WIFI) {	// wifi 연결일때
                network_wifi = true;
            } else if (what == ConnectivityManager.TYPE_WIMAX) {	// wimax 연결일때
                network_wimax = true;
            }
        }

        return (network_wifi || network_mobile || network_wimax);
    }

    /**
     * 위치정보 제공자가 동작 하는지 체크한다.
     * @param activity
     * @return boolean
     */
    @SuppressWarnings("deprecation")
    public static boolean getEnableProviders(Activity activity) {
        // True when location access is enabled in system settings; the KitKat branch reads
        // LOCATION_MODE, and a missing setting keeps the LOCATION_MODE_OFF default, giving false.
        boolean active = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Every mode other than off, whether sensors only, battery saving or high accuracy,
            // counts as enabled.
            active = !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
        } else {
            // Older versions count location as enabled when the allowed-providers list is
            // non-empty.
            String locationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            active = !TextUtils.isEmpty(locationProviders);
        }

        return active;
    }

    /**
     * 네트워크 URL이면 임시 파일로 내려받아 그 경로를 반환한다.
     * @param url
     * @return
     * @throws IOException
     */
    public static String getDataSource(String url) throws IOException {

        // Anything URLUtil doesn't treat as an http or https URL, such as a local path, is
        // returned unchanged.
        if (!URLUtil.isNetworkUrl(url)) {
            return url;
        } else {

            URL urlAudio = new URL(url);
            URLConnection cn = urlAudio.openConnection();
            cn.connect();
            InputStream stream = cn.getInputStream();

            if (stream == null) {
                throw new RuntimeException("stream is null");
            }

            BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);

            // The download goes to a temporary file in the default temp directory that is deleted
            // when the VM exits, so the returned path is only meant for short-term use.
            File temp = File.createTempFile("tmp_audio_file", "mp4");
            temp.deleteOnExit();
            String tempPath = temp.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(temp);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out);

            byte buf[] = new byte[128];

            try {
                do {
                    // Bytes are copied 128 at a time until read reports the end of the stream;
                    // network and write failures propagate as IOException after the finally block
                    // has closed the streams.
                    int numRead = bufferedInputStream.read(buf);
                    if (numRead <= 0)
                        break;
                    bufferedOutputStream.write(buf, 0, numRead);

                } while (true);
            } finally {
                stream.close();
                bufferedInputStream.close();
                bufferedOutputStream.close();
            }

            return tempPath;

        }
    }

    /**
     * 현재시간을 요청한 포맷으로 출력
     *
     * @param format
     * @return
     */
    public static String getNow(String format) {
        // Formats the current time with the given SimpleDateFormat pattern and the Korean locale,
        // so "yyyy-MM-dd" yields a dash-separated date; an invalid pattern throws
        // IllegalArgumentException.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.KOREA);

        return df.format(date);

    }

    /**
     * Returns the whole days from target (yyyy-MM-dd) to today: a target three days ago gives 3,
     * and a future target gives a negative number. An empty target returns 10, while a null or
     * unparseable one returns 0.
     */
    public static long doDiffOfDate(String target) {
        long diffDays = 10;

        if ("".equals(target)) return diffDays;

        String now = getNow("yyyy-MM-dd");

        diffDays = 0;

        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = formatter.parse(target);
            Date endDate = formatter.parse(now);

            // 시간차이를 시간,분,초를 곱한 값으로 나누면 하루 단위가 나옴
            long diff = endDate.getTime() - beginDate.getTime();
            // A day is 24 * 60 * 60 * 1000 = 86,400,000 ms, and integer division drops any partial
            // day.
            diffDays = diff / (24 * 60 * 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return diffDays;
    }

    /**
     * AutoCastMap으로 변환
     *
     * @param map
     * @return
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static AutoCastMap getMapTopAutoMap(Map map) {

        // Copies every entry into a new AutoCastMap. Values whose class name contains ArrayList,
        // AutoCastMap or HashMap go in unchanged, null values become "", and any other value is
        // stored as its toString. Because the test is on the class name, names such as
        // LinkedHashMap also match and are kept as they are.
        AutoCastMap autoCastMap = new AutoCastMap();

        Iterator iter = map.keySet().iterator();

        while (iter.hasNext()) {

            // Keys are cast to String, so a map with any other key type throws ClassCastException.
            String key = (String) iter.next();

            String value = "";

            if (map.get(key) != null) {

                if (map.get(key).getClass().getName().contains("ArrayList")) {

                    autoCastMap.put(key, map.get(key));

                } else if (map.get(key).getClass().getName().contains("AutoCastMap")) {

                    autoCastMap.put(key, map.get(key));
                } else if (map.get(key).getClass().getName().contains("HashMap")) {

                    autoCastMap.put(key, map.get(key));

                } else {

                    value = map.get(key).toString();

                    autoCastMap.put(key, value);
                }

            } else {

                autoCastMap.put(key, value);

            }

        }

        return autoCastMap;
    }


    /**
     * 숫자천단위 콤마 넣기
     *
     * @param price
     * @return
     */
    public static String setCommaToNumber(int price) {

        // "#,##0" groups digits by thousands and always keeps at least one digit: 1234567 gives
        // "1,234,567", 0 gives "0" and -1500 gives "-1,500". The separator comes from the default
        // locale.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");

        return decimalFormat.format(price);

    }

    /**
     * 이미지를 흐려준다.
     *
     * @param context
     * @param yourImage
     * @param yourRadius
     * @return
     */
    public static Bitmap blur(Context context, Bitmap yourImage, int yourRadius) {

        // The blur reads yourImage and writes into a mutable copy, leaving the original untouched.
        // U8_4 expects four 8-bit channels, as in ARGB_8888 bitmaps, and the intrinsic accepts a
        // radius above 0 up to 25.
        Bitmap mutableBitmap = yourImage.copy(yourImage.getConfig(), true);
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, yourImage, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(yourRadius);


        script.setInput(input);
        script.forEach(output);
        output.copyTo(mutableBitmap);
        // Every RenderScript object is destroyed before returning, so each call creates and tears
        // down its own context.
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        return mutableBitmap;
    }

    /**
     * timeOpen timeClose '1200~1500' 로 입력 되어 있는 start time, end time 구하기
     *
     * @param timeOpen
     * @return
     */
    public static String openTime(String timeOpen) {

        String[] split = {};
        split = timeOpen.split("~");

        String startTime = "";
        String startString = "";

        String endTime = "";
        String endString = "";

        // Each side of the "~" gets a colon after its first two characters when it has at least
        // three, so "1200~1500" gives "12:00~15:00". Shorter parts are kept as they are, and a
        // missing end stays blank, so "1200" gives "12:00~". A null timeOpen throws at the split.
        if (split.length > 0) {

            startTime = split[0];

            if (startTime.length() >= 3) {

                StringBuffer sb = new StringBuffer(startTime);
                sb.insert(2, ":");

                startTime = sb.toString();

            }

            endTime = "";

            if (split.length > 1) {

                endTime = split[1];

                if (endTime.length() >= 3) {
                    StringBuffer sb = new StringBuffer(endTime);
                    sb.insert(2, ":");

                    endTime = sb.toString();
                }
            }
        }

        startString = startTime;
        endString = endTime;

        return startString + "~" + endString;

    }

    /**
     * Only Color.WHITE sets the flag and the bar colour on API 23+. Below API 23 it gives
     * a translucent alpha of 30 instead of 0.
     */
    public static void setStatusBarColor(Activity activity, View viewTop, int state) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Every state starts from a fully transparent bar laid over viewTop.
            StatusBarUtil.setTranslucentForImageView(activity, 0, viewTop);

            if (state == Color.WHITE) {

                int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                // The |= keeps the other system UI flags set while adding the light-status-bar
                // flag, which draws the icons dark so they show on the white bar.
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);

                activity.getWindow().setStatusBarColor(Color.WHITE);
            }

        } else {

            if (state == Color.WHITE) {
                StatusBarUtil.setTranslucentForImageView(activity, 30, viewTop);
            } else {
                StatusBarUtil.setTranslucentForImageView(activity, 0, viewTop);
            }

        }

    }

    /**
     * 상태 바 배경 컬러만 수정
     *
     * @param activity
     * @param bgColor
     */
    public static void setStatusBarOnlyColor(Activity activity, int bgColor) {

        // Below API 23 this does nothing. On 23+ the light-status-bar flag is set for every
        // bgColor, so the icons are drawn dark whatever colour is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);

            activity.getWindow().setStatusBarColor(bgColor);
        }

    }

    /**
     * Reverse-geocodes with up to five results and joins the first result's admin area, locality,
     * sublocality, thoroughfare and feature name, skipping null or empty parts. Each part is
     * followed by a space, so a non-empty result ends with one. An IOException or an empty result
     * gives "".
     */
    public static String getAddress(double lat, double lng) {

        String nowAddress = "";
        Address address = null;
        List<Address> addresses = null;
        int maxAddrress = 5;
        String locality = "";
        String thoroughfare = "";
        String sublocality = "";
        String featureName = "";
        String admirnArea = "";

        Geocoder gcd = new Geocoder(TVFoodApplication.mInstance);

        try {
            addresses = gcd.getFromLocation(lat, lng, maxAddrress);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            address = addresses.get(0);

            // 지역명
            admirnArea = address.getAdminArea();
            if (admirnArea != null && admirnArea.length() > 0) {
                nowAddress = nowAddress + admirnArea + " ";
            }

            // 도시명 (시,군,구)
            locality = address.getLocality();
            if (locality != null && locality.length() > 0) {
                nowAddress = nowAddress + locality + " ";
            }

            // 구
            sublocality = address.getSubLocality();
            if (sublocality != null && sublocality.length() > 0) {
                nowAddress = nowAddress + sublocality + " ";
            }

            // 도로명
            thoroughfare = address.getThoroughfare();
            if (thoroughfare != null && thoroughfare.length() > 0) {
                nowAddress = nowAddress + thoroughfare + " ";
            }

            // 도로 상세명
            featureName = address.getFeatureName();
            if (featureName != null && featureName.length() > 0) {
                nowAddress = nowAddress + featureName + " ";
            }
        }

        return nowAddress;
    }

    /**
     * Looks up as many as 50 matches for dong and returns the first match's coordinates as
     * {latitude, longitude}; an IOException or no match gives {0.0, 0.0}.
     */
    public static Double[] getLocationByName(String dong) {

        List<Address> addresses;

        Geocoder geocoder = new Geocoder(TVFoodApplication.mInstance);

        Double[] geo = new Double[2];
        geo[0] = 0.0;
        geo[1] = 0.0;

        addresses = null;

        try {
            addresses = geocoder.getFromLocationName(dong, 50);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("Utils", "dong = " + dong);
        if (addresses != null && addresses.size() > 0) {

            Address address = addresses.get(0);

            geo[0] = address.getLatitude();
            geo[1] = address.getLongitude();
        }

        return geo;
    }

    /**
     * Returns true when appPackageName is installed, checked through getApplicationInfo, which
     * throws NameNotFoundException otherwise. Non-empty names are trimmed first, so surrounding
     * spaces don't cause a miss.
     */
    public static boolean existApplication(Context context, String appPackageName) {

        boolean isExist = false;

        try {
            if (!"".equals(appPackageName)) {
                appPackageName = appPackageName.trim();
            }
        } catch (Exception e) {

        }

        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return isExist;
    }

    /**
     * Returns the first installed package in the order BROWSER_CHROME, BROWSER_SAMSUNG,
     * BROWSER_DEFAULT, BROWSER_NAVER, BROWSER_DAUM, or null when none is installed, so callers
     * must handle null.
     */
    public static String getCallBrowserPackage(Context mContext) {

        if (existApplication(mContext, BROWSER_CHROME)) {

            return BROWSER_CHROME;

        } else if (existApplication(mContext, BROWSER_SAMSUNG)) {

            return BROWSER_SAMSUNG;

        } else if (existApplication(mContext, BROWSER_DEFAULT)) {

            return BROWSER_DEFAULT;

        } else if (existApplication(mContext, BROWSER_NAVER)) {

            return BROWSER_NAVER;

        } else if (existApplication(mContext, BROWSER_DAUM)) {

            return BROWSER_DAUM;

        } else {

            return null;

        }

    }

}
