/*
 * Turns JSON text from server responses into maps and model objects, and builds the image loader's
 * configuration. Each parser takes the raw response string and returns null for an empty string.
 * Some first require "result" to read "true". Each then goes into "data", then into an array or a
 * nested object, and reads every field with getString. A JSONException in the outer try is
 * printed, and the method returns the items built so far, or null for the single-item parsers.
 * initConfig calls initOptions so loads get its display options by default; there is no shared
 * state.
 */
package com.landedor.xue.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.landedor.xue.model.CenterMsg;
import com.landedor.xue.model.CircleAnswerItem;
import com.landedor.xue.model.CircleQuestionItem;
import com.landedor.xue.model.Comment;
import com.landedor.xue.model.RankItem;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so its methods can be called in any order from any
 * caller.
 */
public class Utils {

	
	/**
	 * Copies each top-level key into a new HashMap, keeping values as org.json returns them, so
	 * nested objects stay JSONObject or JSONArray rather than becoming maps. For
	 * {"a":1,"b":{"c":2}} the map holds a number under "a" and a JSONObject under "b". Returns
	 * null if the text does not parse as a JSON object.
	 */
	public static Map<String, Object> getMap(String json) { //json字串转化为Map<>
				JSONObject  jsonobj;
				Map<String, Object> map;
				try {
					 jsonobj  = new JSONObject(json);
					 Iterator<?> it = jsonobj.keys();
					 map = new HashMap<String, Object>();
					while(it.hasNext()){
						
						  // keys() gives a raw Iterator, so each key is cast back to String here.
						  String key = (String)it.next();
						  Object value = jsonobj.get(key);
						  
						  map.put(key,value );
					}
				}  catch (JSONException e) {
					e.printStackTrace(); return null;
				}
				return map;
	}
	/**
	 * Each element is turned back into text and parsed again by getMap. If an element is not an
	 * object, getJSONObject throws, the catch swallows it, and the list holds only the elements
	 * before it.
	 */
	public static List<Map<String, Object>> getList(JSONArray jsonarray ) {  //JSONarray转化为List<Map<>>
		List< Map<String, Object>> list = null;
		try {
			list = new ArrayList<Map<String, Object>>();
			for(int i=0;i<jsonarray.length();i++){
				Map<String,Object> temp = getMap(jsonarray.getJSONObject(i).toString());
				list.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();;
		}
		return list;
	}
	@SuppressLint("NewApi")
	public static ImageLoaderConfiguration initConfig(Context context) {
		// The disc cache lives in the directory that StorageUtils picks as this app's cache.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(480, 800)
		.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(context))
		.imageDecoder(new BaseImageDecoder())
		.defaultDisplayImageOptions(initOptions())
		.enableLogging()
		.build();
		return config;
	}
	
	/**
	 * ARGB_8888 costs 4 bytes per pixel, so one 480x800 image takes 480 * 800 * 4 = 1,536,000
	 * bytes. The 2 MB memory cache set in initConfig therefore holds only about one full-size
	 * image.
	 */
	public static DisplayImageOptions initOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		return options;
	}
	
	/**
	 * Expects {"data":[ ... ]}. json must not be null, since equals is called on it outside the
	 * try. An empty string gives null, while a response with no entries gives an empty list, so
	 * callers must handle both.
	 */
	public static List<CircleQuestionItem> getQuestionList(String json) {
		List<CircleQuestionItem> list = new ArrayList<CircleQuestionItem>();
	
		if (json.equals("")) {
			return null;
		}
		try {
			JSONObject jsonobj = new JSONObject(json);
			// getString on an array value yields its JSON text, which the next line parses back
			// into a JSONArray.
			String data = jsonobj.getString("data");
			JSONArray jsonarray = new JSONArray(data);   //list
			
			for(int i=0;i<jsonarray.length();i++ ){
				JSONObject temp = jsonarray.getJSONObject(i);
				// getString throws if a required key is missing, and the catch lies outside the
				// loop. So one entry without a required field ends the parse, and only the entries
				// before it are returned.
				String id = temp.getString("id");
				// Entries whose id is the empty string are skipped without creating an item.
				if(id.equals("") || id.equals(null)) {
					continue;
				}
				String subjectId = temp.getString("subject_id");
				String courseId = temp.getString("course_id");
				String course = temp.getString("course");
				String uid = temp.getString("uid");
				String nickname = temp.getString("nickname");
				String content = temp.getString("content");
				String record = temp.getString("record");
				String image = temp.getString("image");
				// The zero-length default matters because "".split(",") would give one empty
				// element. With "a.jpg,b.jpg" the result is two paths.
				String[] images = new String[0];
				if (!image.equals("")) {
					images = image.split(",");
				}
				String hitCount = temp.getString("hit_count");
				String attentionCount = temp.getString("attention_count");
				String answerCount = temp.getString("answer_count");
				String comeFrom = temp.getString("come_from");
				String emerg = temp.getString("emerg"); 
				String schoolId = temp.getString("school_id");
				String school = temp.getString("school");
				String grade = temp.getString("grade");
				String clazz = temp.getString("class");
				String status = temp.getString("status");
				String unread = temp.getString("unread");
				String lastAnswerTime = temp.getString("last_answer_time");
				String createTime = temp.getString("create_time");
				// Both times default to "0" and are optional. If "tctime" is present but "acttime"
				// is missing, tcTime gets the value, the exception skips the second read, and
				// actTime stays "0".
				String tcTime = "0";
				String actTime = "0";
				try {
					tcTime = temp.getString("tctime");
					actTime = temp.getString("acttime");
				} catch (JSONException e) {
					Log.i("zuoye", e.getMessage() + "because is not \"myattention\" or \"myanswer\"  api ?");
				}
				String avatar = temp.getString("avatar");
				// The same "attention_count" value is also passed as followCount.
				String followCount = temp.getString("attention_count");
				// These two flags are optional. A missing or non-boolean value logs an error and
				// leaves them false, so the entry is still added.
				boolean attendStatus = false;
				try {
					attendStatus = temp.getBoolean("attendStatus");
				} catch (JSONException e) {
					Log.e("zuoye", "error: no value for attendStatus in JSONObject");
				}
				boolean is_closed = false;
				try {
					is_closed = temp.getBoolean("is_closed");
				} catch (JSONException e) {
					Log.e("zuoye", "error: no value for is_closed in JSONObject");
				}
				
				list.add(new CircleQuestionItem(id, subjectId, courseId, course, uid, nickname, 
						content, record, images, hitCount, attentionCount, answerCount, 
						comeFrom, emerg, schoolId, school, grade, clazz, 
						status, unread, lastAnswerTime, createTime, tcTime, actTime, avatar, followCount, attendStatus, is_closed));
				
		         
			}
		}  catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		return list;
		
	}
	
	
	/**
	 * Requires "result" to read "true", either the boolean or the string, because getString turns
	 * both into "true". The answers are read from data.alist. Empty input or any other result
	 * gives null.
	 */
	public static List<CircleAnswerItem> getAnswerList(String json) {
		
		List<CircleAnswerItem> list = new ArrayList<CircleAnswerItem>();
		
		if (json.equals("")) {
			return null;
		}
		try {
			JSONObject jsonobj = new JSONObject(json);
			String result = jsonobj.getString("result");
			if (!result.equals("true")) {
				return null;
			}
			
			// The raw text is parsed again from scratch, and only the "data" object inside it is
			// kept.
			jsonobj = new JSONObject(json);
			jsonobj = jsonobj.getJSONObject("data");
			JSONArray jsonarray = jsonobj.getJSONArray("alist");
			
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject temp = jsonarray.getJSONObject(i);
				String id = temp.getString("id");
				String questionId = temp.getString("question_id");
				String subjectId = temp.getString("subject_id");
				String courseId = temp.getString("course_id");
				String qLastAnswerTime = temp.getString("q_last_answer_time");
				String qCreateTime = temp.getString("q_create_time");
				String uid = temp.getString("uid");
				String nickname = temp.getString("nickname");
				String content = temp.getString("content");
				String record = temp.getString("record");
				String image = temp.getString("image");
				
				// An empty "image" keeps the zero-length array, just as in getQuestionList.
				String[] images = new String[0];
				if (!image.equals("")) {
					images = image.split(",");
				}
				
				String commentCount = temp.getString("comment_count");
				String flowerCount = temp.getString("flower_count");
				String eggCount = temp.getString("egg_count");
				String comeFrom = temp.getString("come_from");
				String status = temp.getString("status");
				String ip = temp.getString("ip");
				String createTime = temp.getString("create_time");
				String avatar = temp.getString("avatar");
				
				CircleAnswerItem item = new CircleAnswerItem(id, questionId, 
						subjectId, courseId, qLastAnswerTime, qCreateTime,
						uid, nickname, content, record, images, commentCount, 
						flowerCount, eggCount, comeFrom, status, ip, createTime, avatar);
				
				// Logs each parsed item using its toString.
				Log.i("zuoye", "item = " + item);
				
				list.add(item);
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads one question from data.qinfo with the same field rules as getQuestionList, but without
	 * checking "result". item is assigned only after every required field has been read, so any
	 * missing field makes the method return null.
	 */
	public static CircleQuestionItem getCircleQuestionItem(String json) {
		if (json.equals("")) {
			return null;
		}
		CircleQuestionItem item =null;
	
		try {
			JSONObject jsonobj = new JSONObject(json);
			jsonobj = jsonobj.getJSONObject("data");
			jsonobj = jsonobj.getJSONObject("qinfo");
			
			String id = jsonobj.getString("id");
			String subjectId = jsonobj.getString("subject_id");
			String courseId = jsonobj.getString("course_id");
			String course = jsonobj.getString("course");
			String uid = jsonobj.getString("uid");
			String nickname = jsonobj.getString("nickname");
			String content = jsonobj.getString("content");
			String record = jsonobj.getString("record");
			String image = jsonobj.getString("image");
			String[] images = new String[0];
			if (!image.equals("")) {
				images = image.split(",");
			}
			String hitCount = jsonobj.getString("hit_count");
			String attentionCount = jsonobj.getString("attention_count");
			String answerCount = jsonobj.getString("answer_count");
			String comeFrom = jsonobj.getString("come_from");
			String emerg = jsonobj.getString("emerg");
			String schoolId = jsonobj.getString("school_id");
			String school = jsonobj.getString("school");
			String grade = jsonobj.getString("grade");
			String clazz = jsonobj.getString("class");
			String status = jsonobj.getString("status");
			String unread = jsonobj.getString("unread");
			String lastAnswerTime = jsonobj.getString("last_answer_time");
			String createTime = jsonobj.getString("create_time");
			String tcTime = "0";
			String actTime = "0";
			// As in the list parser, the times default to "0", and acttime is read only if tctime
			// exists.
			try {
				tcTime = jsonobj.getString("tctime");
				actTime = jsonobj.getString("acttime");
			} catch (JSONException e) {
				Log.i("zuoye", e.getMessage() + "because is not \"myattention\" or \"myanswer\"  api ?");
			}
			String avatar = jsonobj.getString("avatar");
			String followCount = jsonobj.getString("attention_count");
			
			
			boolean attendStatus = false;

			try {
				attendStatus = jsonobj.getBoolean("attendStatus");
			} catch (JSONException e) {
				Log.e("zuoye", "error: no value for attendStatus in JSONObject");
			}
			boolean is_closed = false;
			try {
				is_closed = jsonobj.getBoolean("is_closed");
			} catch (JSONException e) {
				Log.e("zuoye", "error: no value for is_closed in JSONObject");
			}
	
			
			item = new CircleQuestionItem(id, subjectId, courseId, course, uid, nickname, 
					content, record, images, hitCount, attentionCount, answerCount, 
					comeFrom, emerg, schoolId, school, grade, clazz, 
					status, unread, lastAnswerTime, createTime, tcTime,actTime, avatar, followCount, attendStatus, is_closed);
	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Builds one message per element of the "data" array from its "id" and "content". A missing
	 * field ends the loop, and the earlier messages are kept.
	 */
	public static List<CenterMsg> getCenterMsgList(String json) {
		List<CenterMsg> list = new ArrayList<CenterMsg>();
		
		if (json.equals("")) {
			return null;
		}
		try {
			JSONObject jsonobj = new JSONObject(json);
			String data = jsonobj.getString("data");
			JSONArray jsonarray = new JSONArray(data);
			
			for (int i = 0; i < jsonarray.length(); i++) {
				// jsonobj is reused for each array element; the outer object is no longer needed
				// once the array has been parsed.
				jsonobj = jsonarray.getJSONObject(i);
				String content = jsonobj.getString("content");
				String id = jsonobj.getString("id");
				CenterMsg item = new CenterMsg(id, content);
				list.add(item);
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads one answer from data.ainfo with the same fields as the entries in getAnswerList. It
	 * does not check "result", and it returns null if the text is empty or any required field is
	 * missing.
	 */
	public static CircleAnswerItem getAnswerItem(String json) {
		if (json.equals("")) {
			return null;
		}
		CircleAnswerItem item = null;
		try {
			JSONObject jsonobj = new JSONObject(json);
			jsonobj = jsonobj.getJSONObject("data");
			jsonobj = jsonobj.getJSONObject("ainfo");
			String id = jsonobj.getString("id");
			String questionId = jsonobj.getString("question_id");
			String subjectId = jsonobj.getString("subject_id");
			String courseId = jsonobj.getString("course_id");
			String qLastAnswerTime = jsonobj.getString("q_last_answer_time");
			String qCreateTime = jsonobj.getString("q_create_time");
			String uid = jsonobj.getString("uid");
			String nickname = jsonobj.getString("nickname");
			String content = jsonobj.getString("content");
			String record = jsonobj.getString("record");
			String image = jsonobj.getString("image");
			
			// The split gives one path per comma-separated entry; an empty string gives no paths.
			String[] images = new String[0];
			if (!image.equals("")) {
				images = image.split(",");
			}
			
			String commentCount = jsonobj.getString("comment_count");
			String flowerCount = jsonobj.getString("flower_count");
			String eggCount = jsonobj.getString("egg_count");
			String comeFrom = jsonobj.getString("come_from");
			String status = jsonobj.getString("status");
			String ip = jsonobj.getString("ip");
			String createTime = jsonobj.getString("create_time");
			String avatar = jsonobj.getString("avatar");
			
			item = new CircleAnswerItem(id, questionId, 
					subjectId, courseId, qLastAnswerTime, qCreateTime,
					uid, nickname, content, record, images, commentCount, 
					flowerCount, eggCount, comeFrom, status, ip, createTime, avatar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Has the same "result" gate as getAnswerList and reads comments from data.clist. That value
	 * is read as text and parsed back into an array.
	 */
	public static List<Comment> getCommentList(String json) {
		
		List<Comment> list = new ArrayList<Comment>();
		
		if (json.equals("")) {
			return null;
		}
		try {
			JSONObject jsonobj = new JSONObject(json);
			String result = jsonobj.getString("result");
			if (!result.equals("true")) {
				return null;
			}
			
			jsonobj = new JSONObject(json);
			jsonobj = jsonobj.getJSONObject("data");
			String data = jsonobj.getString("clist");
			JSONArray jsonarray = new JSONArray(data);
			
			// Each comment needs all thirteen fields. The first element missing one stops the
			// loop, and the comments before it are returned.
			for (int i = 0; i < jsonarray.length(); i++) {
				jsonobj = jsonarray.getJSONObject(i);
				String id = jsonobj.getString("id");
				String answerId = jsonobj.getString("answer_id");
				String questionId = jsonobj.getString("question_id");
				String subjectId = jsonobj.getString("subject_id");
				String uid = jsonobj.getString("uid");
				String nickname = jsonobj.getString("nickname");
				String content = jsonobj.getString("content");
				String record = jsonobj.getString("record");
				String comeFrom = jsonobj.getString("come_from");
				String status = jsonobj.getString("status");
				String ip = jsonobj.getString("ip");
				String createTime = jsonobj.getString("create_time");
				String avatar = jsonobj.getString("avatar");
				
				Comment item = new Comment(id, answerId, questionId, 
						subjectId, uid, nickname, content, 
						record, comeFrom, status, ip, createTime, avatar);
				list.add(item);
			}
			
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Has the same "result" gate and reads entries from data.rank. Empty input or a result other
	 * than "true" gives null. A parse failure gives the entries read so far.
	 */
	public static List<RankItem> getRankItems(String json) {
		List<RankItem> list = new ArrayList<RankItem>();
		if (json.equals("")) {
			return null;
		}
		try {
			JSONObject jsonobj = new JSONObject(json);
			String result = jsonobj.getString("result");
			if (!result.equals("true")) {
				return null;
			}
			
			jsonobj = new JSONObject(json);
			jsonobj = jsonobj.getJSONObject("data");
			String data = jsonobj.getString("rank");
			JSONArray jsonarray = new JSONArray(data);
			
			for (int i = 0; i < jsonarray.length(); i++) {
				jsonobj = jsonarray.getJSONObject(i);
				String uid = jsonobj.getString("uid");
				String cnt = jsonobj.getString("cnt");
				String nickname = jsonobj.getString("nickname");
				String school = jsonobj.getString("school");
				String grade = jsonobj.getString("grade");
				String clazz = jsonobj.getString("class");
				String areas = jsonobj.getString("areas");
				String avatar = jsonobj.getString("avatar");
				
				// The ninth constructor argument is always the empty string here, since the
				// response supplies no value for it.
				RankItem item = new RankItem(uid, cnt, nickname, school, 
						grade, clazz, areas, avatar, "");
				
				list.add(item);
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
