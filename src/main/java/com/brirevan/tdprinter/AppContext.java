/*
 * The application object, built once per process: onCreate opens the greenDAO database
 * "tdprinter.db", sets up the image loader, loads the stored user into currentUser and, from
 * Android 7, registers the connectivity receiver. The static getters hand out the instance, the
 * DAO session, the image loader and a shared thread pool; instance and the session stay null until
 * onCreate has run. The public static fields are state that the screens read and write directly.
 * The user is kept in the "USER" preferences: the Book overload of saveUserInfo writes every field
 * and reloads currentUser, while the key/value overload writes one key and leaves currentUser as
 * it was.
 */
package com.brirevan.tdprinter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.brirevan.tdprinter.generator.bean.DaoMaster;
import com.brirevan.tdprinter.generator.bean.DaoSession;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.model.PrintStatus;
import com.brirevan.tdprinter.model.TimedLabel;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application: the session user, the stored preferences, the database, the image loader, the
 * EZVIZ SDK and the state the screens share.
 */
public class AppContext extends Application {
    // The EZVIZ app key is not part of this source; the SDK is initialised under this name.
    private static final String EZ_APP_KEY = "EZVIZ_APP_KEY_NOT_IN_SOURCE";
    // The stored user: one preferences file, under the keys the screens save single values with.
    private static final String USER_PREFS = "USER";

    private static AppContext instance;
    private static DaoSession daoSession;
    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones, so it has no upper
     * bound on threads.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    // 用户
    public static Book currentUser;
    public static Map<String, Object> userCache = new HashMap<>();
    public static int loginState;
    public static String pendingUsername = "";
    public static String pendingPassword = "";
    public static TimedLabel verifyCode = new TimedLabel();

    public static boolean ezSdkInitialized;

    // 打印机
    public static String currentPrinterId;
    public static PrintItem currentPrinter;
    public static int printerCount;
    public static Map<String, PrintConfig> printerSettings = new HashMap<>();

    public static List<Activity> activityList = new ArrayList<>();
    public static List<Activity> mainActivities = new ArrayList<>();
    public static List<Activity> activities = new ArrayList<>();

    // 模型分类
    public static int parentDirPosition;
    public static int childDirPosition;
    public static String parentDirName = "";
    public static String childDirName = "";
    public static boolean classifyPopupShowing;

    // STL
    public static int selectedParamIndex;
    public static boolean previewVisible;
    public static boolean receiverRegistered;
    public static String modelImageUrl;

    // 局域网打印
    public static boolean stopGcodeTask;
    public static boolean canSendCommand;
    public static boolean threadRunning;
    public static boolean tftSendCommand;
    public static Map<String, PrintStatus> printStatusMap = new HashMap<>();
    public static List<String> runningPrinterIps = new ArrayList<>();
    public static List<String> printCommands = new ArrayList<>();
    public static String currentPrinterIp;
    public static boolean isTransferring;
    public static boolean isCompressing;

    public static Map<String, Object> cachedData = new HashMap<>();
    public static int loadedCount;
    public static int totalCount;
    public static boolean printFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored rows are lost on an upgrade.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "tdprinter.db").getWritableDb()).newSession();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache; images are also cached in memory
        // through the default display options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        // ImageLoader has to be initialised before any screen displays an image through
        // getImageLoader, so this runs in onCreate, ahead of every activity.
        ImageLoader.getInstance().init(config);
        // Read after the preferences are ready; with nobody logged in, every string field is "".
        currentUser = getUser(this);
        // From Android 7 on, connectivity changes reach only receivers registered at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * "CN" or "EN" as LanguageActivity stored it, "" when no language was chosen.
     */
    public String getLanguage() {
        return getSharedPreferences("LANGUAGES", Context.MODE_MULTI_PROCESS).getString("LANGUAGE", "");
    }

    /**
     * "true" once the terms were accepted on the main screen, else "false" or "".
     */
    public String getAccepted() {
        return getSharedPreferences("ACCEPT", Context.MODE_MULTI_PROCESS).getString("ACCEPT", "");
    }

    /**
     * Puts the stored language into the application's resources and finishes the main screen, so
     * that it is built again in that language when it starts.
     */
    public static void onLanguageChanged() {
        Resources resources = instance.getResources();
        Configuration configuration = resources.getConfiguration();
        // contains("CN") means "CN" gives Simplified Chinese, while "EN" and "" (no choice stored)
        // both give English.
        configuration.setLocale(instance.getLanguage().contains("CN") ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        // Only resources loaded from now on use the new locale, and screens already built keep
        // their old text, which is why the main screens are finished next.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        for (Activity activity : mainActivities) {
            activity.finish();
        }
        // Clearing drops the references to the finished activities, so a later call does not
        // finish them a second time.
        mainActivities.clear();
    }

    /**
     * The stored user; every field is "" when nobody is logged in.
     */
    public Book getUser(Context context) {
        // The user file uses MODE_PRIVATE, while the language and terms files are opened with
        // MODE_MULTI_PROCESS.
        SharedPreferences sp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Book user = new Book(sp.getString("userId", ""),
                sp.getString("username", ""),
                sp.getString("realName", ""),
                sp.getString("birthday", ""),
                sp.getString("telephone", ""),
                sp.getString("email", ""),
                sp.getString("gender", ""),
                sp.getString("avatar", ""),
                sp.getString("bigAvatar", ""),
                sp.getString("district", ""),
                sp.getString("address", ""));
        // Stored apart from the strings as a boolean, and false when it was never saved.
        user.setThirdPartyLogin(sp.getBoolean("thirdPartyLogin", false));
        return user;
    }

    public void clearUser(Context context) {
        // commit writes at once, but currentUser keeps the old user until getUser is called again.
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Stores the user and makes it the session user.
     */
    public void saveUserInfo(Context context, Book user) {
        // Book's getters carry the user fields under other names (title holds userId, author holds
        // username, and so on); the keys here must match the ones getUser reads.
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
                .putString("userId", user.getTitle())
                .putString("username", user.getAuthor())
                .putString("realName", user.getPublisher())
                .putString("birthday", user.getPubDate())
                .putString("telephone", user.getEdition())
                .putString("email", user.getRemark())
                .putString("gender", user.getLanguage())
                .putString("avatar", user.getCategory())
                .putString("bigAvatar", user.getCoverUrl())
                .putString("district", user.getSummary())
                .putString("address", user.getCode())
                .putBoolean("thirdPartyLogin", user.isThirdPartyLogin())
                .commit();
        // Reloading makes currentUser show what was actually stored: putString with a null value
        // removes that key, so a null email comes back as "".
        currentUser = getUser(context);
    }

    /**
     * Stores one value of the user under its key (gender, birthday, avatar, bigAvatar, realName,
     * district, address, telephone, email).
     */
    public void saveUserInfo(Context context, String key, String value) {
        // Only the preferences change; currentUser still holds the old value until
        // saveUserInfo(Context, Book) or getUser runs.
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void initEzSdk() {
        if (ezSdkInitialized) {
            return;
        }
        EZOpenSDK.initLib(instance, EZ_APP_KEY);
        // The flag is set only after initLib returns, so if initLib throws, the next call tries
        // again.
        ezSdkInitialized = true;
    }

    public static EZOpenSDK getOpenSDK() {
        return EZOpenSDK.getInstance();
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Setting the status bar colour needs Android 5.0; on older versions the bar is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar would not show the colour, so that flag is cleared and the
            // window is told to draw the system bar background itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // ContextCompat turns the colour resource id into an ARGB value, following the theme
            // where the platform supports that.
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public static int getDimen(Context context, int dimenRes) {
        // The dimension is converted to pixels, rounded, and kept at least 1 px when it is not
        // zero; for example, 16dp at density 2.0 gives 32.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
