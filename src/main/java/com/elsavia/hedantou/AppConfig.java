/*
 * Stores app settings as key/value pairs, either in a private SharedPreferences file or in a
 * Properties file in an app-private directory, chosen by SAVE_TYPE, which is preference. Every
 * field is static, so the constructor must run once with a Context before the static methods see
 * stored data. Until then get returns its default and set returns false. get and set dispatch on
 * the value's runtime type, and get falls back to the Properties file for types SharedPreferences
 * cannot hold.
 */
package com.elsavia.hedantou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 
 * @ClassName: AppConfig
 * @Description: 应用程序配置类：用于保存用户相关信息及设置
 */
public class AppConfig {

	private final static String APP_CONFIG = "appconfig";// 默认存放文件名

	public final static String AUTO_UPDATE_CHECK_DATE_PREFERENCES = "auto_update_check_date";

    public static final String CHANNEL_VALUE_183MARKET = "183Market";
    
    public static final String CHANNEL_VALUE_18183MARKET = "18183Market";
    
    public static final String CHANNEL_VALUE_360MARKET = "360Market";

    public static final String CHANNEL_VALUE_TXAPPCENTERMARKET = "TxappcenterMarket";
    
    public static final String CHANNEL_VALUE_MIMARKET = "MiMarket";
    
    public static final String CHANNEL_VALUE_PEAPODMARKET = "PeaPodMarket";
    
    public static final String CHANNEL_VALUE_91MARKET = "91Market";
    
    public static final String CHANNEL_VALUE_CHINAJOY = "ChinaJoy";
    
    public static final String LOGIN_CHANNEL_ID = "login_channel_id";
    
    public static final String LOGIN_GAME_ID = "login_game_id";
    
    public static final String META_FINISH = "meta_finish";

    enum StoreType { // 存储类型，支持SharedPreferences和文件存储
        preference, file
    }

    /**
     * Fixed at preference, so the file branches of set and containsKey are not reached; get and
     * clear can still fall through to the file.
     */
    private static final StoreType SAVE_TYPE = StoreType.preference;

    /**
     * Shared by all instances: each new AppConfig replaces the context, prefs and editor that the
     * static methods use.
     */
    private static SharedPreferences mSettings;

    private static SharedPreferences.Editor mEditor;

    private static Context mContext;

    public AppConfig(Context context) {
        mContext = context;
        mSettings = mContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }

    /**
     * The type of defValue picks the getter, and the stored value comes back with that type, e.g.
     * get("n", 0) returns the stored int or 0. Any other type, or a null default, falls through to
     * the Properties file and returns a String, e.g. get("x", 1.5d) gives "1.5" when the key is
     * absent.
     */
    public static Object get(String key, Object defValue) {
        switch (SAVE_TYPE) {
            case preference:
                // 系统配置文件
                if (defValue instanceof String) {
                    defValue = mSettings != null ? mSettings.getString(key, String.valueOf(defValue)) : String.valueOf(defValue);
                    break;
                }
                if (defValue instanceof Integer) {
                    defValue = mSettings != null ? mSettings.getInt(key, (Integer) defValue) : defValue;
                    break;
                }
                if (defValue instanceof Long) {
                    defValue = mSettings != null ? mSettings.getLong(key, (Long) defValue) : defValue;
                    break;
                }
                if (defValue instanceof Boolean) {
                    defValue = mSettings != null ? mSettings.getBoolean(key, (Boolean) defValue) : defValue;
                    break;
                }
                if (defValue instanceof Float) {
                    defValue = mSettings != null ? mSettings.getFloat(key, (Float) defValue) : defValue;
                    break;
                }
                // 其他类型从配置文件读取
            case file:
                Properties props = getProperties();
                if (props != null){
                	defValue = props.getProperty(key, String.valueOf(defValue));
                }
                break;
        }
        return defValue;
    }

    /**
     * Returns the commit result from putObject, which is false for a null editor or an unsupported
     * value type; nothing is written in those cases.
     */
    public static boolean set(String key, Object value) {
        boolean result = true;
        switch (SAVE_TYPE) {
            case preference:
                result = AppConfig.putObject(key, value, true);
                break;
            case file:
                Properties props = getProperties();
                if (props != null){
                	props.setProperty(key, String.valueOf(value));
                    setProps(props);
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Gives false before the constructor has run, since mSettings is still null.
     */
    public boolean containsKey(String key) {
        boolean result = false;
        switch (SAVE_TYPE) {
            case preference:
                if (mSettings != null)
                    result = mSettings.contains(key);
                break;
            case file:
                Properties props = getProperties();
                if (props != null)
                    result = props.containsKey(key);
                break;
        }
        return result;
    }

    /**
     * With an editor it wipes all preferences and returns true whatever commit reports; without
     * one it falls through, empties the Properties file and also returns true.
     */
    public boolean clear() {
        boolean result = true;
        switch (SAVE_TYPE) {
            case preference:
                if (mEditor != null) {
                    mEditor.clear();
                    mEditor.commit();
                    break;
                }
                // 没有Editor时清空配置文件
            case file:
                Properties props = getProperties();
                if (props != null) {
                    props.clear();
                    setProps(props);
                    break;
                }
            default:
                result = false;
                break;
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    private static boolean putObject(String key, Object value, boolean isCommit) {
        boolean result = false;
        if (mEditor != null) {
            if (value instanceof String) {
                mEditor.putString(key, String.valueOf(value));
                result = mEditor.commit();
            } else if (value instanceof Integer) {
                mEditor.putInt(key, Integer.valueOf(String.valueOf(value)));
                result = mEditor.commit();
            } else if (value instanceof Long) {
                mEditor.putLong(key, Long.valueOf(String.valueOf(value)));
                result = mEditor.commit();
            } else if (value instanceof Boolean) {
                mEditor.putBoolean(key, Boolean.valueOf(String.valueOf(value)));
                result = mEditor.commit();
            } else if (value instanceof Float) {
                mEditor.putFloat(key, Float.valueOf(String.valueOf(value)));
                result = mEditor.commit();
            }else{
            	return false;
            }
        }
        return result;
    }

    public SharedPreferences getSharedPreferences() {
        return mSettings;
    }

    /**
     * 获取Properties
     */
    public static Properties getProperties() {
        // Reads the whole appconfig file from the app-private appconfig directory. A missing file
        // or any error, including a null context, is swallowed and yields an empty Properties, so
        // the result is never null.
        FileInputStream fis = null;
        Properties props = new Properties(); // 声明一个Properties
        try {
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
            props.load(fis); // 加载输入流
        } catch (Exception e) {
        } finally {
            try {
            	if(fis != null)
            		fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    /**
     * 保存Properties
     */
    public static void setProps(Properties p) {
        // Overwrites the whole file with the given properties; a write failure is only printed, so
        // callers cannot tell that it failed.
        FileOutputStream fos = null;
        try {
            File conf = new File(mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
            fos = new FileOutputStream(conf);
            p.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	if(fos != null)
            		fos.close();
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("unused")
    protected void set(Properties ps) {
        Properties props = getProperties();
        props.putAll(ps);
        setProps(props);
    }

    @SuppressWarnings("unused")
    protected void remove(String... key) {
        Properties props = getProperties();
        for (String k : key)
            props.remove(k);
        setProps(props);
    }
}
