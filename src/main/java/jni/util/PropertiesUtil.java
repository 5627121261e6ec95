/*
 * Loads Java properties from a class-path resource and reads single keys from the
 * client.properties resource. Failures are logged and turned into empty properties or the default
 * value.
 */
package jni.util;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 关于Properties属性文件加载
 * 
 */
public class PropertiesUtil {

    private static PropertiesUtil instance = null;
    private static final String LOGTAG = "PropertiesUtil";

    /**
     * Lazily creates the shared instance on first call.
     */
    public static PropertiesUtil getInstance() {
		if (instance == null) {
			instance = new PropertiesUtil();
		}
		return instance;
    }

    /**
     * 获取Properties属性值
     * @param filePath	文件路径
     * @return
     */
    public Properties getProperties(String filePath) {
        Properties prop = new Properties();
        try {
            // A missing resource surfaces as a FileNotFoundException and is logged, leaving an
            // empty Properties.
            InputStream in = getClass().getResourceAsStream(filePath);
            if (in == null) {
                throw new FileNotFoundException(filePath);
            }
            prop.load(in);
        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, "getProperties 文件未找到:" + e.getMessage());
        } catch (IOException e1) {
            Log.e(LOGTAG, "getProperties IOException:" + e1.getMessage());
        }
        return prop;
    }

    /**
     * 根据指定key获取属性值
     * @param key	key
     * @param defaultValue	默认值
     * @return	key对应属性值
     */
    public String getValue(String key, String defaultValue) {
		String result = defaultValue;
		try {
		    // The resource is read again on every lookup. Since the name has no leading slash,
		    // Class.getResourceAsStream resolves it relative to this class's package, jni/util.
		    Properties prop = getProperties("client.properties");
		    // A missing file yields empty properties, so the default is returned.
		    result = prop.getProperty(key, defaultValue);
		} catch (Exception e) {
		    Log.e(LOGTAG, "getValue Exception:" + e.getMessage());
		}
		return result;
    }
}
