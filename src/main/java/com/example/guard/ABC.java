/*
 * Holds one shared set of app-wide configuration keys, fetches it, and builds the device and app
 * parameters for outgoing requests, plus a reversible text scrambling around Base64. getMobKey
 * first applies any map that F.read returns for D.FILE_keysDic, then starts six DataRequest calls
 * that report back through finishedBlock. finishedBlock copies the first new non-empty map into
 * publicParamDicM, cancels the other requests, bumps a counter and derives server, server_bk,
 * fadInterval, nadReShow and noAdControllerReg before notifying delegate. getPubReqDic reads those
 * fields plus persisted identifiers, and base64_en and base64_de undo each other.
 */
package com.example.guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ABC implements DataRequest.DataRequestDelegate {
    /**
     * Created on the first call to shared() and reused afterwards.
     */
    private static ABC abc;
    /**
     * Static, so it is only filled once shared() has run the constructor, for example "app_1.2".
     */
    public static String VID;
    /**
     * Changed in place with clear and putAll rather than replaced, so finishedBlock can detect the
     * same instance by reference.
     */
    public Map publicParamDicM = new HashMap();
    public String adID;
    public String openID;
    public String identifier;
    public String version;
    public String server_bk = "api-host.example";
    /**
     * Default host; finishedBlock overwrites it when an "IP" pattern matches the app label.
     */
    public String server = "api-host.example";
    public double fadInterval;
    public double nadReShow;

    public static ABC shared() {
        if (abc == null) abc = new ABC();
        return abc;
    }

    private ABC() {
        try {
			PackageInfo packageInfo = D.rootApp.getPackageManager().getPackageInfo(D.rootApp.getPackageName(), 0);

			// The greedy pattern strips everything up to the last dot, so a package named
			// com.example.app gives "app".
			identifier = packageInfo.packageName.replaceAll(".*\\.", "");
			version = packageInfo.versionName;
			VID = String.format("%s_%s", identifier, packageInfo.versionName);
		} catch (Exception e) {
            F.log(e.getLocalizedMessage());
		}
    }

    public String noAdControllerReg;
    public String token;

    /**
     * All six are assigned together in getMobKeyInner, so checking only the first for null is
     * enough in unsetAllMobKey.
     */
    private DataRequest getKeysFromMUMUVV;
    private DataRequest getKeysFromMUMUBB;
    private DataRequest getKeysFromAPP828;
    private DataRequest getKeysFromYOU626;
    private DataRequest getKeysFromSHENG626;
    private DataRequest getKeysFromAPP626;
    public ABCDelegate delegate;
    public interface ABCDelegate {
        public void getMobKeyFinished();
    }
    public void getMobKey() {
        getMobKeyInner();
    }
    private void getMobKeyInner() {
		Object fileKeysDic = F.read(D.FILE_keysDic);
		Map map = F.toMap(fileKeysDic);
		// A non-empty saved map is applied at once, so the delegate can be notified once here and
		// again when a network reply arrives.
		if (F.len(map.keySet()) > 0) {
			publicParamDicM.clear();
			publicParamDicM.putAll(map);
			this.finishedBlock(publicParamDicM);
		}

		// Cancels a previous round before the six handles are replaced, so old requests cannot
		// report into the new state.
		this.unsetAllMobKey();
		getKeysFromMUMUVV = new DataRequest(this, false, false);
        getKeysFromMUMUVV.getKeysFromMUMUVV();
        getKeysFromMUMUBB = new DataRequest(this, false, false);
        getKeysFromMUMUBB.getKeysFromMUMUBB();
        getKeysFromAPP828 = new DataRequest(this, false, false);
        getKeysFromAPP828.getKeysFromAPP828();
        getKeysFromYOU626 = new DataRequest(this, false, false);
        getKeysFromYOU626.getKeysFromYOU626();
        getKeysFromSHENG626 = new DataRequest(this, false, false);
        getKeysFromSHENG626.getKeysFromSHENG626();
        getKeysFromAPP626 = new DataRequest(this, false, false);
        getKeysFromAPP626.getKeysFromAPP626();
    }

    private void unsetAllMobKey() {
        if (getKeysFromMUMUVV == null) return;
        getKeysFromMUMUVV.cancel();
        getKeysFromMUMUBB.cancel();
        getKeysFromAPP828.cancel();
        getKeysFromYOU626.cancel();
        getKeysFromSHENG626.cancel();
        getKeysFromAPP626.cancel();
    }

    @Override
    public void finishedBlock(Map paramDicM) {
        finishedBlockInner(paramDicM);
    }
    private void finishedBlockInner(Map paramDicM) {
		if (F.len(paramDicM.keySet()) > 0) {
			// The cached map passed from getMobKeyInner is publicParamDicM itself; that case skips
			// the counter and the write.
			if (paramDicM != publicParamDicM) {
				// The first new reply wins: all six requests are cancelled, including the one that
				// just reported.
				this.unsetAllMobKey();
				int ntime = F.toInt(F.get(publicParamDicM, D.IMEA_ADTIMES));
				publicParamDicM.clear();
				publicParamDicM.putAll(paramDicM);
				// The counter stops at 10000: 9999 becomes 10000, and 10000 stays 10000.
				if (ntime < 10000)
					ntime++;
				F.set(publicParamDicM, D.IMEA_ADTIMES, ntime);

				// Saved so the next getMobKey call can start from this map before any reply
				// arrives.
				F.write(D.FILE_keysDic, publicParamDicM);
			}
		}

        PackageManager packageManager = D.rootApp.getPackageManager();
        String targetAppName = D.rootApp.getApplicationInfo().loadLabel(packageManager).toString();
        Map IPDicM = F.getMap(paramDicM, "IP");
        // Keys are regular expressions matched against the whole app label; if several match, the
        // last one visited in the map's iteration order sets server.
        for (Object key: IPDicM.keySet()) {
            String keyStr = F.toString(key);
            if (targetAppName.matches(keyStr)) {
                server = F.getStr(IPDicM, keyStr);
            }
        }
        // server_bk keeps its previous value when the map has no non-empty entry.
        if (F.len(F.getStr(publicParamDicM, "server_bk")) > 0)
            server_bk = F.getStr(publicParamDicM, "server_bk");

        fadInterval = F.getDouble(publicParamDicM, "fadInterval");
        // Any value below 60, including a missing one read as 0, is raised to 60.
        if (fadInterval < 60) fadInterval = 60;

        nadReShow = F.getDouble(publicParamDicM, "nadReShow");

        noAdControllerReg = F.getStr(publicParamDicM, "noAdControllerReg");

        // Called on every finishedBlock, whether or not the map was new.
        if (delegate != null) delegate.getMobKeyFinished();
    }
    public Map getPubReqDic() {
        return getPubReqDicInner();
    }
    private Map getPubReqDicInner() {
        String bundleDisplayName = "";
        try {
			ApplicationInfo applicationInfo = D.rootApp.getPackageManager()
					.getPackageInfo(D.rootApp.getPackageName(), 0).applicationInfo;
			// If the label lookup throws, the name stays "" and the rest of the map is still
			// built.
			bundleDisplayName = D.rootApp.getResources().getString(applicationInfo.labelRes);
		} catch (Exception e) {
            F.log(e.getLocalizedMessage());
		}

        // adID is cached in the field, and a stored value is read before any new one is made, so
        // it stays the same across launches.
        if (adID == null) {
			SharedPreferences sp = D.rootApp.getSharedPreferences("adID.xml", Context.MODE_PRIVATE);
			adID = sp.getString("adID.key", null);
			if (adID == null) {
				adID = Settings.Secure.getString(D.rootApp.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				// Either case falls back to an md5 of a random UUID, which is then stored.
				if (adID == null || "9774d56d682e549c".equals(adID))
					adID = F.md5(UUID.randomUUID().toString());

				sp.edit().putString("adID.key", adID).apply();
			}
		}

        if (openID == null) {
			SharedPreferences sp = D.rootApp.getSharedPreferences("openID.xml", Context.MODE_PRIVATE);
			openID = sp.getString("openID.key", null);
			if (openID == null) {
				// Unlike adID, openID never uses a system identifier; it is random from the first
				// call on and then persisted.
				openID = F.md5(UUID.randomUUID().toString());
				sp.edit().putString("openID.key", openID).apply();
			}
		}

		// Gives text such as "Pixel,33,13": model, SDK level, release.
		String model = String.format("%s,%s,%s",
				Build.MODEL,
				Build.VERSION.SDK_INT,
				Build.VERSION.RELEASE);

		// Gives text such as "en-US".
		String language = String.format("%s-%s",
				Locale.getDefault().getLanguage(),
				Locale.getDefault().getCountry());

		Map tempDict = new HashMap();

		F.set(tempDict, "adID", adID);

		F.set(tempDict, "openID", openID);

        F.set(tempDict, "PID", D.PID);

		F.set(tempDict, "VID", VID);

		F.set(tempDict, "name", bundleDisplayName);

		F.set(tempDict, "isAndroid", 1);

		F.set(tempDict, "language", language);

		F.set(tempDict, "model", model);

		// Sends the counter that finishedBlock keeps in publicParamDicM.
		F.set(tempDict, "ADTimes", F.getStr(publicParamDicM, D.IMEA_ADTIMES));

		F.set(tempDict, "OSW", D.WIDTH_SCREEN());

		F.set(tempDict, "OSH", D.HEIGHT_SCREEN());

		F.set(tempDict, "OSV", android.os.Build.VERSION.RELEASE);

        F.set(tempDict, "token", token);

        F.set(tempDict, "isDebug", 0);

		return tempDict;
    }
    public static String decompress(byte[] datas) {
        return decompressGuard(datas);
    }
    private static String decompressGuard(byte[] datas) {
        // Null or empty input returns "" before an Inflater is created.
        if (datas == null || datas.length == 0) return "";
        // The default Inflater expects zlib-wrapped data, not raw deflate.
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(datas, 0, datas.length);
        ByteArrayOutputStream o = new ByteArrayOutputStream(datas.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // No output while input or a dictionary is still needed means the stream is
                // truncated; throwing ends the loop.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
                    throw new DataFormatException("incomplete data");
                o.write(buf, 0, i);
            }
            // Only reached on success; after an exception datas still holds the compressed input,
            // and that is what gets returned as text.
            datas = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the Inflater's native memory on both paths.
        decompresser.end();
        return new String(datas);
    }
    public static String base64_de(String base64String) {
        return base64_deInner(base64String);
    }
    private static String base64_deInner(String base64String) {
        // Returns "" for empty input, so the padding digit step below never runs on an empty
        // builder.
        if (base64String == null || base64String.length() == 0) return "";
        char[] base64CharArray = base64String.toCharArray();
        StringBuilder base64builder = new StringBuilder();
        // 字母和数字按区间反序映射，'-' 和 '(' 还原为 '/' 和 '+'
        for (int i = 0; i < base64CharArray.length; ++i) {
            char keyChar = base64CharArray[i];
            char oldChar = keyChar;
            if (oldChar >= 'A' && oldChar <= 'Z') {
                // Each range maps onto itself in reverse: 'A' (65) becomes 155-65=90, 'Z', and the
                // same rule applied again gives back the original, so decoding uses the encoder's
                // formulas.
                keyChar = (char)(155 - oldChar);
            }
            else if (oldChar >= 'a' && oldChar <= 'z') {
                keyChar = (char)(219 - oldChar);
            }
            else if (oldChar >= '0' && oldChar <= '9') {
                keyChar = (char)(105 - oldChar);
            }
            if (keyChar == '-')
                keyChar = '/';
            else if (keyChar == '(')
                keyChar = '+';
            base64builder.append(keyChar);
        }

        // 末尾数字表示需要补回的 = 号个数
        if (base64builder.length() > 0) {
            // After the mapping, the last character is the count of '=' that base64_en removed; it
            // must be a digit or parseDouble throws.
            String countChar = base64builder.substring(base64builder.length() - 1, base64builder.length());
            int padCount = (int)Double.parseDouble(countChar);
            base64builder.deleteCharAt(base64builder.length() - 1);
            for (int i = 0; i < padCount; ++i)
                base64builder.append("=");
        }

        // Tracing "BDR8": the mapping gives "YWI1", the trailing 1 becomes one '=', and "YWI="
        // decodes to "ab".
        byte[] temp = Base64.decode(base64builder.toString(), Base64.DEFAULT);
        return new String(temp);
    }
    public static String base64_en(String string) {
        return base64_enInner(string);
    }
    private static String base64_enInner(String string) {
        if (string == null || string.length() == 0) return "";
        // Base64.DEFAULT breaks long output into lines, so the newlines are removed before the
        // padding is counted.
        String base64String = Base64.encodeToString(string.getBytes(), Base64.DEFAULT).replace("\n", "");
        StringBuilder paddedBuilder = new StringBuilder(base64String);
        int padCount = 0;
        // Standard Base64 ends with at most two '=', so padCount is 0, 1 or 2.
        while (paddedBuilder.substring(paddedBuilder.length() - 1, paddedBuilder.length()).equals("=")) {
            paddedBuilder.deleteCharAt(paddedBuilder.length() - 1);
            padCount++;
        }

        // 去掉末尾的 = 号，并在末尾记下去掉的个数
        base64String = paddedBuilder.append(String.format("%s", padCount)).toString();

        StringBuilder base64boost = new StringBuilder();
        char[] base64CharArray = base64String.toCharArray();
        // 字母和数字按区间反序映射，'/' 和 '+' 替换为 '-' 和 '('
        for (int i = 0; i < base64CharArray.length; ++i) {
            char keyChar = base64CharArray[i];
            char oldChar = keyChar;
            if (oldChar >= 'A' && oldChar <= 'Z') {
                // The count digit is mapped too: 0, 1 and 2 are written as '9', '8' and '7'.
                keyChar = (char)(155 - oldChar);
            }
            else if (oldChar >= 'a' && oldChar <= 'z') {
                keyChar = (char)(219 - oldChar);
            }
            else if (oldChar >= '0' && oldChar <= '9') {
                keyChar = (char)(105 - oldChar);
            }

            // Applied after the mapping, which leaves '/' and '+' unchanged; base64_de reverses
            // these swaps after its own mapping.
            if (keyChar == '/')
                keyChar = '-';
            else if (keyChar == '+')
                keyChar = '(';

            base64boost.append(keyChar);
        }
        return base64boost.toString();
    }
}
