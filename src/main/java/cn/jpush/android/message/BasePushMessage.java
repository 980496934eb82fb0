/*
 * Abstract push message whose public fields are filled from JSON and whose static helpers download
 * its assets and open it. parseJson reads the top-level fields and the display-rule fields, then
 * collects asset URLs from a nested object, then passes a content object to the subclass's parse.
 * The three download helpers fetch bytes over HTTP and store each file under a per-message
 * directory from StorageDirs. They refuse any path that resolves outside that directory and report
 * failures through ServiceInterface with numeric codes. JSON keys and intent names are read by
 * index from STRINGS.
 */
package cn.jpush.android.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.AppConfig;
import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.device.DigestUtil;
import cn.jpush.android.device.FileUtils;
import cn.jpush.android.device.HttpUtil;
import cn.jpush.android.device.Logger;
import cn.jpush.android.device.StorageDirs;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.ui.PushActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class of push messages parsed from JSON.
 */

public abstract class BasePushMessage implements Serializable {

	/**
	 * Holds 32 entries, filled once by the static block below and then read by index in parseJson,
	 * openMessage and the download helpers.
	 */
	private static final String[] STRINGS;
	
	/**
	 * Serves as the key for the per-message download directory and as the id in every status
	 * report.
	 */
	public String messageId;
	public String channel;
	public String fallbackUrl;
	public boolean enabled;
	
	public boolean loaded;
	public boolean resourcesCached;
	public int retryCount;
	public int sequence;
	public int level;
	/**
	 * Only read in parseJson: when set, a blank fallbackUrl is replaced by
	 * AppConfig.defaultFallbackUrl instead of failing, and together with loaded it skips content
	 * parsing.
	 */
	public boolean mandatory;
	public int showType;
	public String url;
	
	public int flag;
	public String soundName;	
	public String sound;
	public String content;
	public String title;
	
	public String shareUrl;
	public String subtitle;
	public String imageUrl;
	public String originalText;
	public int priority;
	public int dismissTime;
	public int flags; 
	
	public boolean assetCached = false;
	public boolean downloadAssets = false;
	/** Asset URLs to download */
	public List assetUrls = null;
	
	/**
	 * Values 1 and 3 count as in-app type, 2 as silent, and 3 also as notification; the text
	 * getters cast this object according to this value.
	 */
	public int msgType;
	/** Local paths of downloaded assets */
	public ArrayList localAssetPaths = null;
	public String packageName;
	public List items;
	
	/** 2 opens the message in PushActivity */
 	public int displayMode = -1;
 	public int intervalSeconds;
	public boolean shown = false;
	public boolean hasRead = false;
	public boolean displaying = false;
	public boolean dismissed = false;
	public int showLimit;
	public int downloadState = -1;
	public String actionUrl;
	/** Raw JSON of the extras object */
	public String rawJson;
	/**
	 * parseJson reads this with an empty default, and when it is not blank it rewrites shareUrl.
	 */
	public String tag = "";
	/**
	 * isDownload treats a non-null value as a downloaded file, but only for in-app types.
	 */
	public String filePath;
	public boolean resourceDir;
	public boolean redispatch;
	public boolean skipDownload;
	public boolean reportOnStart;
	public int notifyState;
	public int notifyType;
	public int popupWidth;
	public int popupHeight;
	public int retryState;
	public int showCount;

	static {
		// obfuscated string table, decoded with a rotating XOR key
		String[] encoded = {
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "" };
		// Positions 0 and 2 share one key, while positions 1, 3 and 4 each have their own; each
		// result is interned and stored at the same index, so STRINGS has as many entries as the
		// encoded array.
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int index = 0;
			while (index < chars.length) {
				int key;
				switch (index % 5) {
				case 1:
					key = 97;
					break;
				case 3:
					key = 43;
					break;
				case 4:
					key = 55;
					break;
				default:
					key = 49;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			}
			decoded[n] = new String(chars).intern();
		}
		STRINGS = decoded;
	}

	public abstract void show(Context context);

	/**
	 * Downloads the message's asset URLs to local files.
	 * 
	 * @param context
	 * @param message
	 * @return the message if all resources were downloaded, otherwise null.
	 */
	public static BasePushMessage preloadResources(Context context,BasePushMessage message) {
		// The first failure clears suc and breaks the loop, so later URLs are never tried, and an
		// absent or empty asset list also counts as failure. For example, with three URLs where
		// the second fetch returns null: the first file is saved, code 1020 is reported for the
		// second URL, the third is skipped, then 1014 is reported and null is returned.
		// localAssetPaths keeps any paths that were already written.
		boolean suc = true;
		String outFile = "";
		if (null == message.assetUrls || 0 >= message.assetUrls.size()) {
			Logger.onCancelled();
			suc = false;
		} else {
			// A fresh list is created on each call, so paths from an earlier attempt are
			// discarded.
			message.localAssetPaths = new ArrayList();
			for (String url : (List<String>) message.assetUrls) {
				if (!DigestUtil.isBlank(url)) {
					byte[] stream = HttpUtil.fetchBytes(url, 5, 5000L, 4);

					if (stream != null) {
						try {
							outFile = url.substring(url.lastIndexOf("") + 1);
							String subDir = StorageDirs.getSubDir(context, message.messageId);
							outFile = subDir + outFile;
							// URL-List to Local-List
							if (isWithinDir(subDir, outFile) && FileUtils.writeBytes(outFile, stream, context)) {
								message.localAssetPaths.add(outFile);
								new StringBuilder(STRINGS[1]).append(outFile).toString();
								Logger.onRequestStart();
							} else {
								Logger.onCancelled();
								suc = false;
								break;
							}
						} catch (IOException e) {
							suc = false;
							Logger.onNetworkError();
							break;
						}
					} else {
						new StringBuilder(STRINGS[31]).append(url).toString();
						Logger.onStreamClosed();
						ServiceInterface.reportMessageResult(message.messageId, 1020, DeviceHelper.buildDeviceJson(context, url), context);
						suc = false;
						break;
					}
				} else {
					Logger.onCancelled();
					suc = false;
					break;
				}
			}
		}
		// return the result
		if (suc) {
			Logger.onIdle();
			return message;
		} else {
			Logger.onStreamClosed();
			ServiceInterface.reportMessageStatus(message.messageId, 1014, context);
			return null;
		}
	}

	/**
	 * Download resource file and return its saved path;
	 * 
	 * @param urlPath
	 * @return file path if things go well, an empty string otherwise.
	 */
	static String downloadResource(String urlPath, String messageId,String fileName,Context context) {
		// Fetches only when MessageDispatcher.isValidUrl accepts the URL, context is non-null, and
		// messageId and fileName are non-empty; otherwise it returns "". The caller supplies the
		// saved name. Only a failed fetch is reported, with code 1020; a path outside the
		// directory, a failed write and an IOException all just return "".
		new StringBuilder(STRINGS[0]).append(urlPath).toString();
		Logger.onRequestStart();

		if (MessageDispatcher.isValidUrl(urlPath) && context != null && !TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(fileName)) {
			byte[] stream = HttpUtil.fetchBytes(urlPath, 5, 5000L, 4);
			String outFile = "";
			if (stream != null) {
				try {
					String subDir = StorageDirs.getSubDir(context, messageId);
					outFile = subDir + fileName;
					if (!isWithinDir(subDir, outFile)) {
						Logger.onFinished();
						return "";
					}
					if (!FileUtils.writeBytes(outFile, stream, context)) {
						return "";
					}
					new StringBuilder(STRINGS[1]).append(outFile).toString();
					Logger.onRequestStart();
					return outFile;
				} catch (IOException e) {
					Logger.onFinished();
				}
			} else {
				ServiceInterface.reportMessageResult(messageId, 1020, DeviceHelper.buildDeviceJson(context, urlPath), context);
			}
		}
		return "";
	}

	/**
	 * Download resource file and save to disk
	 * 
	 * @param resNames
	 * @return false if any resource could not be downloaded.
	 */
	static boolean downloadResources(ArrayList resNames, Context context,String path, String messageId) {
		// Unlike preloadResources, a failure on one name clears suc and moves on to the next, so
		// every name gets one attempt. Each URL is path and resName concatenated directly: a path
		// ending in a slash plus "a.png" fetches that file and saves it as the message directory
		// plus "a.png".
		new StringBuilder(STRINGS[2]).append(path).toString();
		Logger.onRequestStart();
		boolean suc = true;
		if (MessageDispatcher.isValidUrl(path) && context != null && resNames.size() > 0 && !TextUtils.isEmpty(messageId)) {
			for (String resName : (ArrayList<String>) resNames) {
				String urlPath = path + resName;
				byte[] stream = HttpUtil.fetchBytes(urlPath, 5, 5000L, 4);
				String outFile = "";
				if (stream != null) {
					try {
						String subDir = StorageDirs.getSubDir(context, messageId);
						outFile = subDir + resName;
						if (!isWithinDir(subDir, outFile)) {
							Logger.onCancelled();
							suc = false;
							continue;
						}
						if (!FileUtils.writeBytes(outFile, stream, context)) {
							suc = false;
							continue;
						}
						new StringBuilder(STRINGS[1]).append(outFile).toString();
						Logger.onRequestStart();
					} catch (IOException e) {
						Logger.onNetworkError();
						suc = false;
					}
				} else {
					ServiceInterface.reportMessageResult(messageId, 1020, DeviceHelper.buildDeviceJson(context, urlPath), context);
					suc = false;
				}
			}
		}
		return suc;
	}
	
	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links, and requires the
	 * target to start with the base plus a separator. Base /d/m with target /d/m/../x.png becomes
	 * /d/x.png and is rejected, while /d/m/a.png passes. The added separator also stops a sibling
	 * such as /d/m2/a.png from matching the prefix /d/m. An IOException from canonicalization
	 * propagates.
	 */
	private static boolean isWithinDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * In the non-PushActivity case, when downloaded asset paths exist, the message is broadcast
	 * with an action and category taken from STRINGS. When none exist,
	 * DeviceHelper.createPushIntent builds an intent that is started as an activity. A
	 * DownloadMessage with a non-empty tag returns after the intent is built, without sending it.
	 */
	public static void openMessage(Context context, BasePushMessage msg) {
		if (msg.displayMode == 2) {
			Intent intent = new Intent();
			intent.putExtra(STRINGS[5], msg);
			intent.putExtra(STRINGS[4],
					true);
			intent.setClass(context, PushActivity.class);
			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			boolean start_app = false;
			Intent intent;
			if(msg.localAssetPaths != null && msg.localAssetPaths.size() > 0){
				intent = new Intent();
				intent.putExtra(STRINGS[5], msg);
				intent.setAction(STRINGS[6]);
				intent.addCategory(STRINGS[3]);
			}else{
				intent = DeviceHelper.createPushIntent(context, msg, false);
				start_app = true;
			}
			if(msg instanceof DownloadMessage){
				if(((DownloadMessage) msg).tag.length() > 0){
					return;
				}
			}
			if(!start_app){
				context.sendBroadcast(intent);
			}else{
				context.startActivity(intent);
			}

		}
	}
	
	public final boolean isDownload(){
		return isInAppType() && filePath != null;
	}

	public final String getFilePath(){
		return filePath;
	}

	/**
	 * Type 3 satisfies both this check and isNotification, so notifications are also treated as
	 * in-app type.
	 */
	public final boolean isInAppType(){
		return msgType == 3 || msgType == 1;
	}
	
	public final boolean isSilent(){
		return msgType == 2; 
	}

	public final boolean isNotification(){
		return msgType == 3; 
	}
	
	/**
	 * Casts by msgType: a type 1 or 3 message must be an ActionMessage and a type 2 message a
	 * SilentMessage, or a ClassCastException follows. Any other type gives "".
	 */
	public final String getTitleText(){
		if(isInAppType()) return (((ActionMessage)this).titleText);
		else if(isSilent()) return (((SilentMessage)this).titleText);
		return "";
	}
	
	public final String getContentText(){
		if(isInAppType()) return (((ActionMessage)this).contentText);
		else if(isSilent()) return (((SilentMessage)this).contentText);
		return "";
	}
	
	/**
	 * Returns null for a null or empty body and "" for types other than 1, 2 and 3. A body of
	 * spaces is not empty, so it is trimmed and returned as "".
	 */
	public final String getBodyText(){
		if(isInAppType()){
			if(((ActionMessage)this).bodyText != null && !"".equals(((ActionMessage)this).bodyText))
				return ((ActionMessage)this).bodyText.trim();
			return null;
		}else if(isSilent()){
			if(((SilentMessage)this).bodyText != null && !"".equals(((SilentMessage)this).bodyText))
				return ((SilentMessage)this).bodyText.trim();
			return null;
		}
		return "";
	}
	
	/**
	 * Parses in a fixed order: scalar and display-rule fields, then asset URLs, then the fallback
	 * check, then the subclass's parse, whose result becomes the return value. Status 996 is
	 * reported and false returned when the asset object has no usable array, or when fallbackUrl
	 * is blank and the message is not mandatory. Absent keys fall back to defaults, for example
	 * showType 3, flag 1 and enabled false.
	 */
	public final boolean parseJson(Context context,JSONObject doc) {
		Logger.onRequestStart();
		showType = doc.optInt(STRINGS[7], 3);
		enabled = doc.optInt(STRINGS[17], 0) > 0;
		level = doc.optInt(STRINGS[30], 0);
		flag = doc.optInt(STRINGS[11], 1);
		soundName = doc.optString(STRINGS[23], "");
		fallbackUrl = doc.optString(STRINGS[16], "");
		shareUrl = doc.optString(STRINGS[19], "");
		packageName = doc.optString(STRINGS[8]);
		tag = doc.optString(STRINGS[26], "");
		url = doc.optString(STRINGS[15], "");
		// These fields are assigned only when the display-rule object is present; otherwise they
		// keep their previous values, such as displayMode -1 from its initializer.
		JSONObject showRules = doc.optJSONObject(STRINGS[14]);
		if(showRules != null){
			Logger.onIdle();
			displayMode = showRules.optInt(STRINGS[24], -1);
			showLimit = showRules.optInt(STRINGS[9], -1);
			intervalSeconds = showRules.optInt(STRINGS[22], -1);
			actionUrl = showRules.optString(STRINGS[28]);
			priority = showRules.optInt(STRINGS[29]);
			// The Integer.MIN_VALUE default lets an absent value be told apart from an explicit 0.
			dismissTime = showRules.optInt(STRINGS[18], Integer.MIN_VALUE);
			flags = showRules.optInt(STRINGS[20], 0);
		}
		if(!DigestUtil.isBlank(tag)){
			// replaceAll treats STRINGS[12] as a regular expression, and in the replacement text,
			// which includes the client id, $ and backslash have special meaning.
			shareUrl = shareUrl.replaceAll(STRINGS[12], (STRINGS[21] + ServiceInterface.getClientId(context)));
		}
		JSONObject channelJson = doc.optJSONObject(STRINGS[10]);
		if(channelJson != null){
			Logger.onIdle();
			try {
				rawJson = channelJson.toString();
				// getJSONArray throws when the key is missing or not an array, which fails the
				// whole parse; assetUrls is replaced on every successful read, and resourcesCached
				// defaults to true.
				JSONArray array = channelJson.getJSONArray(STRINGS[25]);
				int asset_size = array.length();
				assetUrls = new LinkedList();
				for (int i = 0 ; i < asset_size ; i ++)
					assetUrls.add(array.getString(i));
				resourcesCached = channelJson.optInt(STRINGS[27], 1) > 0;
			} catch (Exception e) {
				Logger.onNetworkError();
				ServiceInterface.reportMessageStatus(messageId, 996, context);
				return false;
			}
		}
		
		if(DigestUtil.isBlank(fallbackUrl)){
			if(!mandatory){
				Logger.onRequestEmpty();
				ServiceInterface.reportMessageStatus(messageId, 996, context);
				return false;
			}else{
				Logger.onRequestEmpty();
				fallbackUrl = AppConfig.defaultFallbackUrl;
			}
		}
		
		if (mandatory && loaded) {
			return true;
		}
		// A null content object fails the parse without a status report from this method.
		JSONObject details = MessageDispatcher.getContentJson(context, messageId, doc, STRINGS[13]);
		if(details == null){
			return false;
		}
		return parse(context,details);
	}

	/**
	 * Callback method to allow derived class updates them-self.
	 * 
	 * @param doc
	 */
	protected abstract boolean parse(Context context,JSONObject doc);

}
